/*
 * Queues formatted log lines and writes them to a file on a background thread, and zips and
 * uploads the cache folder on request. addLog queues only when LogConfig holds a builder with
 * caching on. Its first such call starts CrashThread, which polls the shared queue while
 * writeThreadLive stays true. uploadLog clears that flag so the writer stops at its next check,
 * then starts UploadThread. The next addLog after that starts a fresh writer.
 */
package com.torrono.ott.lib.log;

import android.text.TextUtils;

import com.torrono.ott.lib.log.utils.DirUtil;
import com.torrono.ott.lib.log.utils.FileUtil;
import com.torrono.ott.lib.log.utils.HttpUtil;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogManager {
    private static String mLogLine;
    /*** 临时存放待写入日志行的队列 */
    private static ConcurrentLinkedQueue tempQueue = new ConcurrentLinkedQueue();
    /*** 写线程是否存活 */
    private static volatile boolean writeThreadLive = false;

    /**
     * 当前用户id
     */
    public static String userid;
    /**
     *日志上传链接
     */
    private static String url;
    /**
     * 本地日志存储路径
     */
    public static String path;


    public static void setUserid(String userid) {
        LogManager.userid = userid;
    }

    public static void setPath(String path){
        LogManager.path = path;
    }

    public static void setUrl(String url) {
        LogManager.url = url;
    }
    /**
     * 增加日志。按照级别、日志tag和日志内容将日志放入queue
     * @param level
     * @param tag
     * @param msg
     */
    public static synchronized void addLog(String level,String tag,String msg){
        // Since addLog is synchronized, the check-and-set in cacheLog runs for one caller at a
        // time when reached from here.
        if(LogConfig.getBuilder()!=null && LogConfig.getBuilder().getCache()){
            cacheLog();
            StringBuilder sb = new StringBuilder("");
            // No separator is placed between tag and message: level E, tag T and message oops give
            // "E/Toops" plus a newline.
            sb.append(level).append("/").append(tag).append(msg).append("\n");
            mLogLine = sb.toString();
            tempQueue.add(mLogLine);
        }

    }

    public static void cacheLog(){
        if (!writeThreadLive){
            writeThreadLive = true;
            new CrashThread().start();
        }
    }

    public static void uploadLog(){
        // Lines still queued when the writer stops stay in the queue until a later addLog starts a
        // new writer.
        writeThreadLive=false;
        new UploadThread().start();
    }

    /**
     * 上传日志压缩文件
     */
    public static class UploadThread extends Thread{
        @Override
        public void run() {
            // The zip is written into the cache folder as <prefix>.zip, and srcFiles lists that
            // same folder.
            String zippath = FileUtil.getRootDir(LogConfig.getCtx())+LogConfig.getBuilder().getCachePath()+ File.separator+
                    LogConfig.getBuilder().getPrefix()+".zip";

            Printer.println("压缩路径："+zippath);

            File file = new File(zippath);
            Collection<File> srcFiles = DirUtil.listFiles(
                    FileUtil.getRootDir(LogConfig.getCtx())+LogConfig.getBuilder().getCachePath());
            if(srcFiles!=null){
                Printer.println("压缩目标文件start");
                for (File bf : srcFiles) {
                    Printer.println(bf.getPath());
                }
                Printer.println("压缩目标文件end");
                //zip压缩日志文件
                FileUtil.zipFile(srcFiles,file);
                //上传
                Printer.println("");
                Printer.println("开始上传文件");
                // Only the builder URL is tested for emptiness; once it passes, a non-empty url
                // from setUrl is used in its place.
                if(!TextUtils.isEmpty(LogConfig.getBuilder().getUpLoadUrl())){
                    HttpUtil.postUploadZipFile(!TextUtils.isEmpty(url)?url:LogConfig.getBuilder().getUpLoadUrl(),file);
                }else {
                    Printer.println(" >>> 日志上传地址为空");
                }
            }
        }
    }

    /***
     * 写入文件的线程
     */
    public static class CrashThread extends Thread {
        @Override
        public void run() {
            // The path is fixed when the thread starts: root dir, cache path, separator, prefix
            // and suffix, e.g. <cachePath>/<prefix>.log under the root.
            String filepath = FileUtil.getRootDir(LogConfig.getCtx())+LogConfig.getBuilder().getCachePath()+File.separator+
                    LogConfig.getBuilder().getPrefix()+LogConfig.getBuilder().getSuffix();
            Printer.println("本地化文件名："+filepath);
            try {
                while (writeThreadLive) {
                    // 从队列里取出日志行写入文件
                    if (!tempQueue.isEmpty()) {
                        // One line is written per pass with a 10 ms sleep, so the writer drains at
                        // most about 100 lines a second.
                        FileUtil.recordStringLog(filepath, tempQueue.poll() + "");
                    }
                    sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
