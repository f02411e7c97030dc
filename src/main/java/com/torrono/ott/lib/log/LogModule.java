/*
 * Exposes log configuration and upload to JavaScript in a WebView through @JavascriptInterface
 * methods. setLogConfig parses JSON into a Builder and passes it to LogConfig.init. uploadLog
 * overwrites the stored builder's upload URL and starts LogManager.uploadLog.
 */
package com.torrono.ott.lib.log;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

/**
 * @description: 日志模块
 */

public class LogModule {
    public static final String MARK = "LogModule";
    private final String TAG = getClass().getName();
    private static LogModule mInstance;
    private Context ctx;
    public LogModule(Context ctx){
        this.ctx = ctx;
    }

    /**
     * The context from the first call is kept; later calls return the same instance and ignore
     * their context.
     */
    public static LogModule getInstance(Context ctx){
        if(mInstance==null){
            synchronized (LogModule.class){
                if(mInstance==null){
                    mInstance = new LogModule(ctx);
                }
            }
        }
        return mInstance;
    }

    private Builder builder;
    @JavascriptInterface
    @Deprecated
    public void setLogConfig(String logConfigJson){  //无回调接口，传入日志模块配置参数
        if(!TextUtils.isEmpty(logConfigJson)){
            try {
                //解析配置
                builder = new Gson().fromJson(logConfigJson,Builder.class);
                //初始化配置
                LogConfig.init(ctx,builder);
            }catch (Exception e){
                // Gson parse errors land here and are only logged.
                LTLog.e(TAG," >>> "+e.getMessage());
            }
        }else {
            LTLog.w(TAG," >>> logConfigJson is null");
        }
    }

    @JavascriptInterface
    public void uploadLog(String upLoadUrl){
        // Needs setLogConfig or LogConfig.init to have run first; a non-empty url set through
        // LogManager.setUrl still takes precedence when the upload runs.
        if(LogConfig.getBuilder()!=null && !TextUtils.isEmpty(upLoadUrl)){
            LogConfig.getBuilder().setUpLoadUrl(upLoadUrl);
            LogManager.uploadLog();
        }else {
            LTLog.w(TAG," >>> builder is null or upLoadUrl is null");
        }
    }


}
