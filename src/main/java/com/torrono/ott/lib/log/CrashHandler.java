/*
 * Installs itself as the process-wide uncaught exception handler the first time getInstance runs,
 * keeping the previous default handler. Later calls return the same instance and ignore their
 * context. On a crash it writes the thread name and stack trace to the file named by LogConfig's
 * builder when caching is on, then passes the exception on.
 */
package com.torrono.ott.lib.log;

import android.content.Context;

import com.torrono.ott.lib.log.utils.DateUtil;
import com.torrono.ott.lib.log.utils.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常捕获：未捕获的异常在开启缓存时写入当天的日志文件，然后交给之前的处理器(系统默认处理)
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler mInstance;
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context ctx) {
        mContext = ctx;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is read before it is replaced, so it can still be called after the
        // log has been written.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new CrashHandler(ctx);
        }
        return mInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Builder builder = LogConfig.getBuilder();
        if (builder != null && builder.getCache()) {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // 直接写文件：进程随后结束，写线程里的队列来不及写
            FileUtil.recordStringLog(FileUtil.getRootDir(mContext) + builder.getCachePath() + File.separator
                    + builder.getPrefix() + builder.getSuffix(),
                    "E/CrashHandler " + DateUtil.getCurTime(DateUtil.FORMAT_YYYY_MM_DD_HH_MM_SS)
                            + " [ " + thread.getName() + " ]" + trace);
        }
        // Passing the exception on lets the previous handler, normally the platform's, finish the
        // crash; when there is none, the trace is only printed.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
