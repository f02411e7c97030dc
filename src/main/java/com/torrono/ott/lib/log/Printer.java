/*
 * Writes module log output: showlog sends a tagged message to android.util.Log at a level picked
 * by an integer code, println echoes to standard output, and input2File appends text to a file on
 * a pool thread. showlog and println read LogConfig.getBuilder() on each call, so a change to its
 * switches applies to the next message.
 */
package com.torrono.ott.lib.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Printer {

    /**
     * Created lazily by input2File on first use and then reused; the pool holds five threads.
     */
    public static ExecutorService sExecutor;

    public static void showlog(final int level, final String tag, String msg) {
        String tmpMsg = String.format("xm %s", msg);
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            System.out.println(" >>> LTLog tag or messge is null");
            return;
        }

        // Nothing is logged when no builder is set or its master switch is off, whatever the
        // level.
        if (LogConfig.getBuilder() == null || !LogConfig.getBuilder().getMasterSwitch()) {
            return;
        }

        // Level codes: 4 goes to Log.e and 3 to Log.w in any mode, while 5 (Log.d) and 2 (Log.i)
        // are written only when debug mode is on; any other code is dropped. The text is prefixed,
        // so "hi" is logged as "xm hi".
        switch (level) {
            case 4:
                Log.e(tag, tmpMsg);
                break;
            case 3:
                Log.w(tag, tmpMsg);
                break;
            case 5:
                if (LogConfig.getBuilder().getLogDebugMode()) {
                    Log.d(tag, tmpMsg);
                }
                break;
            case 2:
                if (LogConfig.getBuilder().getLogDebugMode()) {
                    Log.i(tag, tmpMsg);
                }
                break;
            default:
                break;
        }

    }

    public static String exceptionToString(Exception e) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(bao));
        return bao.toString();
    }


    public static void println(String msg) {
        boolean mDebug = LogConfig.getBuilder().getLogDebugMode();
        if (mDebug) {
            System.out.println("lutong [moudle.log] >>> " + msg);
        }
    }

    /**
     * 写文件操作
     */
    static boolean input2File(final String input, final String filePath) {
        if (sExecutor == null) {
            sExecutor = Executors.newScheduledThreadPool(5);
        }
        Future<Boolean> future = sExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = false;
                BufferedWriter bw = null;
                try {
                    // Opens in append mode, so each call adds to the end of the file and does not
                    // truncate it; result stays false if opening or writing throws.
                    bw = new BufferedWriter(new FileWriter(filePath, true));
                    bw.write(input);
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }
        });
        boolean result = false;
        try {
            // get() blocks the calling thread until the write finishes, so the method is
            // synchronous despite the pool; interruption or a task failure yields false.
            result = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }
}
