/*
 * Downloads a URL to dir/fileName on a new thread for each call. Every callback runs on that same
 * thread. The file is written while the data arrives and is deleted again on any I/O error.
 */
package com.torrono.ott.lib.log.http;

import com.torrono.ott.lib.log.http.callback.DownloadFileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具类
 */
public class HttpUtils {

    /**
     * 在后台线程下载url到dir/fileName；回调也在该线程：onProgress(0-100)，完成onFinish(文件路径)，
     * 失败onError(删除未下完的文件)
     */
    public static void downloadFile(final String url, final String dir, final String fileName,
                                    final DownloadFileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, fileName);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // The connect times out after 10 s and each read after 30 s; either timeout
                    // raises an IOException, which takes the error path.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    int code = conn.getResponseCode();
                    // Any status other than 200 becomes an IOException, so it is handled by the
                    // same delete-and-onError path as a network failure.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    file.getParentFile().mkdirs();
                    // getContentLength returns -1 when the server sends no length; progress then
                    // stays 0 and is reported only once.
                    long total = conn.getContentLength();
                    long done = 0;
                    int lastProgress = -1;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            // Example: with total = 20000, progress after 8192 bytes is 8192 * 100
                            // / 20000 = 40. Because done is a long, done * 100 cannot overflow an
                            // int for files over about 21 MB.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Only changed values are reported, giving one call per distinct
                            // percentage rather than one per chunk read.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                callback.onProgress(progress);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // onFinish runs only after both streams are closed, so the file on disk is
                    // complete.
                    callback.onFinish(file.getPath());
                } catch (IOException e) {
                    // The partial or empty file is removed before onError is called.
                    file.delete();
                    callback.onError(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
