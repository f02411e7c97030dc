/*
 * Runs external commands and small system queries. execCmd starts a process, passes each output
 * line to a ResultCallback and, when a callback is given, ends with onExecCmdEnd in every case;
 * execCmdInThread runs the same thing on a new thread. pingDnsWithJavaApi resolves a host name on
 * a new thread. getPropFromKeyword runs getprop and parses its bracketed key-value lines into a
 * map.
 */
package com.torrono.ott.lib.universal.common.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandUtil {

    public static final String TAG = CommandUtil.class.getSimpleName();

    /**
     * Receives output one line per call; onExecCmdEnd marks that no more lines follow.
     */
    public static interface ResultCallback {
        public void onResult(String msg);

        public void onExecCmdEnd();
    }

    private CommandUtil() {
    }

    /**
     * 执行cmd命令
     * @param cmd    cmd命令
     * @param p_resultCallback    执行结果回调，不需要可传null
     */
    public static void execCmd(String cmd, ResultCallback p_resultCallback) {
        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        Process process = null;
        BufferedReader successResult = null; //命令执行成功结果reader
        BufferedReader errorResult = null;   //命令执行失败结果reader
        try {
            // Runtime.exec with a single string splits it on whitespace and starts the program
            // directly, without a shell, so pipes, redirects and quotes are not interpreted.
            process = Runtime.getRuntime().exec(cmd);   //执行命令
            // Without a callback, output is not read; the command is still waited for before the
            // process is closed and destroyed in finally.
            if (p_resultCallback != null) {
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                final BufferedReader errReader = errorResult;
                final List<String> errLines = new ArrayList<String>();
                // stderr is drained on its own thread while this thread reads stdout. Otherwise a
                // process that writes a lot to stderr could block on a full pipe while this thread
                // waits for stdout to end.
                Thread errThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            String errLine;
                            while ((errLine = errReader.readLine()) != null) {
                                errLines.add(errLine);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                errThread.start();
                String line;
                while ((line = successResult.readLine()) != null) {      //回调执行成功的结果
                    p_resultCallback.onResult(line);
                }

                // stderr lines are delivered only after stdout reaches its end. Lines from both streams go to
                // the same onResult, so callers cannot tell them apart.
                errThread.join();
                for (String errLine : errLines) {    //回调执行失败的结果
                    p_resultCallback.onResult(errLine);
                }

                // Exit code 0 is only logged; a non-zero code is not reported to the callback.
                if (process.waitFor() == 0) {
                    android.util.Log.d(TAG, "cmd 【" + cmd + "】 exec success");
                }
            } else {
                process.waitFor();
            }

        } catch (Exception e) {
            // Any failure, including an interrupted wait, is only printed; the finally block still
            // runs the cleanup and the end callback.
            e.printStackTrace();
        } finally {
            if (process != null) {
                try {
                    process.getInputStream().close();
                    process.getErrorStream().close();
                    process.getOutputStream().close();
                    if (successResult != null) 
                    {
                        successResult.close();
                    }
                    if (errorResult != null) 
                    {
                        errorResult.close();
                    }
                    process.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Because this is in finally, the end callback runs whether the command succeeded,
            // failed to start or threw.
            if (p_resultCallback != null) {
                p_resultCallback.onExecCmdEnd();
            }
        }
    }

    /**
     * A null callback makes this a no-op, so the command is not run at all.
     */
    public static void execCmdInThread(final String cmd, final ResultCallback callback) {
        if (callback == null)
           return;
        new Thread() {
            @Override
            public void run() {
                super.run();
                execCmd(cmd, callback);
            }
        }.start();
    }

    /**
     * api method ping dns
     * @param dns
     * @param callback 只会回调onResult，onExecCmdEnd回调则不会调到
     */
    public static void pingDnsWithJavaApi(final String dns, final ResultCallback callback) {
        // Resolution errors such as an unknown host are only printed, and then no callback is
        // made.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // getByName yields one address for the name; a literal IP string is returned
                    // as given, without a lookup.
                    InetAddress address = InetAddress.getByName(dns);
                    if (callback != null)
                        callback.onResult(address.getHostAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Returns an empty map when getprop fails or no key matches; with no keywords every key is
     * skipped.
     */
    public static HashMap<String, String> getPropFromKeyword(String... keywords) {
        LineNumberReader reader = null;
        HashMap<String, String> fetchedPropMap = new HashMap<String, String>();
        Process getPropP = null;
        try {
            getPropP = Runtime.getRuntime().exec("getprop");
            InputStream is = getPropP.getInputStream();
            reader = new LineNumberReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line looks like [key]: [value]. The key runs from the second character up to
                // the separator, and the value from after it up to the last character, so [a.b]:
                // [x] gives key a.b and value x. Lines without the separator are skipped.
                int space = line.indexOf("]: [");
                if (space != -1) {
                    String key = line.substring(1, space);
                    String value = line.substring(space + 4, line.length() - 1);
                    for (String keyword : keywords) {
                        // A substring match is enough, so keyword build keeps every key that
                        // contains build. The break stops after the first matching keyword.
                        if (key.contains(keyword)) {
                            fetchedPropMap.put(key, value);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (getPropP != null) {
                getPropP.destroy();
            }
        }
        return fetchedPropMap;
    }
}
