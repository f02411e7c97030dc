/*
 * Captures the current logcat buffer as one string. getLog runs "logcat -d", reads its output line
 * by line, and after each line runs "logcat -c" to clear the buffer. It returns whatever was read,
 * even if a step throws.
 */
package com.torrono.ott.lib.universal.common.util.playcheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Logcat {

    /**
     * 日志收集类
     */
    public static class LuTongLog{
        public static String getLog(){
            System.out.println("--------func start--------");
            StringBuffer sb = new StringBuffer();
            Process process = null;
            BufferedReader bufferedReader = null;
            try {
                //创建命令
                ArrayList<String> loglist = new ArrayList<String>();
                loglist.add("logcat");
                loglist.add("-d");
                ArrayList<String> clearlog = new ArrayList<String>();
                clearlog.add("logcat");
                clearlog.add("-c");

                //输出抓取日志
                process = Runtime.getRuntime().exec(loglist.toArray(new String[loglist.size()]));
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    //输出之后，再清除输出之后的日志，避免积淀
                    Process clearProcess = Runtime.getRuntime().exec(clearlog.toArray(new String[clearlog.size()]));
                    clearProcess.waitFor();
                    clearProcess.destroy();
                    // Each line is prefixed with a carriage return rather than followed by a
                    // newline.
                    sb.append("\r");
                    sb.append(str);
                }
                bufferedReader.close();
                // The loop only ends when str is null, so this marker is appended whenever reading
                // finishes without an exception.
                if(str == null){
                    sb.append("--   str is null  --");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {
                    }
                }
                // Destroys the dump process even after an exception; the text built so far is
                // still returned.
                if (process != null) {
                    process.destroy();
                }
            }
            System.out.println("--   function over  --");
            return sb.toString();
        }
    }
}
