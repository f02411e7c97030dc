/*
 * Keeps the context and Builder as process-wide static state that LogManager reads while writing
 * and uploading logs. init must run before any line can be cached, since LogManager.addLog queues
 * nothing while the builder is null.
 */
package com.torrono.ott.lib.log;

import android.content.Context;

import com.torrono.ott.lib.log.utils.FileUtil;

public class LogConfig {

    private static Context ctx;
    /**
     * 日志模块参数传递
     */
    private static Builder builder;

    /**
     * 日志级别
     */
    public static final int VERBOSE = 0x01;
    public static final int INFO = 0x02;
    public static final int WARN = 0x03;
    public static final int ERROR = 0x04;
    public static final int DEBUG = 0x05;


    public static void init(Context ctxInit,Builder builderInit){
        // Both arguments must be non-null; otherwise init does nothing and earlier state stays.
        if(ctxInit!=null && builderInit!=null){
            ctx = ctxInit;
            builder = builderInit;
            //构建全局异常捕获和处理机制
            CrashHandler.getInstance(ctx);

            String[] logConfig = {"LutongCache","",""};
            // With caching on, the cache folder is created, files older than cacheDay days are
            // removed and the card size is checked before any writing starts.
            if(builder.getCache()){
                //sd卡上创建文件夹
                FileUtil.crSdFile(ctx,builder.getCachePath());
                //按缓存保留天数删除日志存储目录下的文件
                FileUtil.delFile(builder.getCacheDay());
                //判断sd卡上的日志文件是否超标
                FileUtil.sdCardSize(ctx);
            }
        }
    }

    public static Context getCtx() {
        return ctx;
    }

    public static Builder getBuilder() {
        return builder;
    }
}
