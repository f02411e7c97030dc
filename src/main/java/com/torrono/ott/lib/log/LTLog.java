/*
 * Static log calls that tag each message with the calling class, method and line, then print it
 * and pass it to LogManager. Each of i, d, e and w finds its caller's stack frame and builds the
 * tag. It then gives Printer.showlog a level number and gives LogManager.addLog a one-letter
 * level, and addLog keeps the line only when caching is on.
 */
package com.torrono.ott.lib.log;

import android.text.TextUtils;

import com.torrono.ott.lib.log.utils.DateUtil;

public class LTLog {

    public static String TAG_MEDIA = "LutongModuleMedia";
    public static String TAG_VOICE = "LutongModuleVoice";
    public static String TAG_PAY = "LutongModulePay";
    public static String TAG_IM = "LutongModuleIM";
    public static String TAG_COMMON = "LutongModuleCommon";
    public static String TAG_KARAOK = "LutongModuleKaraok";
    public static String TAG_HARDWARE = "LutongModuleHardware";
    public static String TAG_JS = "weexjs";

    /**
     * 输出info级别的日志
     *
     * @param tag     日志标签
     * @param message 日志内容
     */
    public static void i(String tag, String message) {
        StackTraceElement caller = getCallerStackTraceElement();
        String logTag = generateTag(tag, caller);

        // Level numbers follow LogConfig: 2 is INFO here, 5 DEBUG in d, 4 ERROR in e and 3 WARN in
        // w.
        Printer.showlog(2, logTag, message);
        LogManager.addLog("I",logTag,message);
    }

    /**
     * 输出debug级别的日志
     *
     * @param tag     日志标签
     * @param message 日志内容
     */
    public static void d(String tag, String message) {
        StackTraceElement caller = getCallerStackTraceElement();
        String logTag = generateTag(tag, caller);

        Printer.showlog(5, logTag, message);
        LogManager.addLog("D",logTag,message);
    }


    /**
     * 输出error级别的日志
     *
     * @param tag     日志标签
     * @param message 日志内容
     */
    public static void e(String tag, String message) {
        StackTraceElement caller = getCallerStackTraceElement();
        String logTag = generateTag(tag, caller);

        Printer.showlog(4, logTag, message);
        LogManager.addLog("E",logTag,message);
    }

    public static void w(String tag, String message) {
        StackTraceElement caller = getCallerStackTraceElement();
        String logTag = generateTag(tag, caller);

        Printer.showlog(3, logTag, message);
        LogManager.addLog("W",logTag,message);
    }

    /**
     * 生成自定义logtag
     * @param tagStr
     * @param caller
     * @return
     */
    private static String generateTag(String tagStr, StackTraceElement caller) {
        String callerClazzName = caller.getClassName();
        // Keeps the simple name after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole name is kept.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String tag = String.format("%s.%s(Line:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
        tag = TextUtils.isEmpty(tagStr) ? tag : tagStr + " " + DateUtil.getCurTime(DateUtil.FORMAT_YYYY_MM_DD_HH_MM_SS) + " [ " + tag + " ]";
        return tag;
    }

    /**
     * 获取调用者的name
     *
     * @return
     */
    private static StackTraceElement getCallerStackTraceElement() {
        // Index 4 assumes a fixed call depth: this helper must be called directly from i, d, e or
        // w, and they directly from the code to be named, or the tag names another frame.
        return Thread.currentThread().getStackTrace()[4];
    }
}
