/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it writes the stack trace to
 * the file given to init through FileUtil.addString, then kills the process. A later call to
 * uploadUncaughtLogs posts that file's content with this object as the listener. onHttpResponse
 * then deletes the file when the reply's JSON has code 0. init must run first, because it both
 * sets the save path and registers the handler.
 */
package com.torrono.ott.lib.universal.web.statistic;

import android.os.Environment;

import com.torrono.ott.lib.universal.common.http.HttpController;
import com.torrono.ott.lib.universal.common.http.HttpMessage;
import com.torrono.ott.lib.universal.common.http.IOnResponseListener;
import com.torrono.ott.lib.universal.common.util.FileUtil;
import com.torrono.ott.lib.universal.common.util.HttpMessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类负责捕获异常信息写入日志文件，并提供上传服务器功能
 */
public class CrashHandler implements IOnResponseListener, Thread.UncaughtExceptionHandler{

    /**
     * Created lazily on the first getInstance call and returned on every later call.
     */
    private static CrashHandler mInstance;
    /**
     * The handler that was registered before init replaced it; it is called only when the
     * throwable is null.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mCrashSaveFile;

    private CrashHandler() {
    }


    /**
     * 获取单例实例
     */
    static public CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    /**
     * 传入保存日志的路径初始化
     */
    public void init(String crashSaveFile) {
        // The path is stored before registering, so a crash right after registration already has a
        // save location.
        mCrashSaveFile = crashSaveFile;

        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 读取文件并上传异常
     */
    public void uploadUncaughtLogs(int httpRequestType) {
        try {
            // If the read throws, the trace is printed and nothing is sent; a null content also
            // skips the request.
            String content = FileUtil.getString(mCrashSaveFile);
            if(content != null) {
                HttpController.getInstance().httpPostCustom(httpRequestType, content, null, this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 崩溃处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A non-null throwable never reaches the previous handler, because that branch ends by
        // killing the process.
        if (ex == null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Renders the full stack trace, causes included, into a string through a PrintWriter.
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            String stackTraceAsString = result.toString();
            printWriter.close();

            // 保存错误报告文件
            if (mCrashSaveFile != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                // Saving only happens when init supplied a path and external storage is mounted;
                // otherwise the trace is dropped.
                try {
                    FileUtil.addString(mCrashSaveFile, stackTraceAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //杀死该应用进程
            android.os.Process.killProcess(android.os.Process.myPid());
            // Ends the process at once after the kill request, so execution never continues after
            // the crash.
            System.exit(0);
        }
    }

    /**
     * 发送请求回调，发送成功则删除记录文件
     */
    @Override
    public void onHttpResponse(int httpRequestType, HttpMessage httpMessage) {
        JSONObject json = null;
        try {
            json = HttpMessageUtil.getJson(httpMessage);
            // optInt returns 0 when "code" is absent, so a JSON reply without that key also
            // deletes the file.
            if(json != null && json.optInt("code") == 0) {
                FileUtil.deleteFile(mCrashSaveFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
