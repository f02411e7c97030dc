/*
 * Uploads one zip file in a multipart form POST and only prints the outcome. It runs on the
 * calling thread, which blocks until the response code arrives. Any I/O failure, including a
 * missing zip, is printed and not rethrown, so the caller cannot tell success from failure.
 */
package com.torrono.ott.lib.log.utils;

import com.torrono.ott.lib.log.Printer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 日志上传
 */
public class HttpUtil {

    /**
     * 以multipart/form-data(字段名file)同步上传压缩后的日志文件，结果只打印
     */
    public static void postUploadZipFile(String url, File zipFile) {
        // A random UUID used as the boundary makes it very unlikely that the zip bytes contain the
        // delimiter line.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // The body is one part: the opening boundary, the part headers and a blank line, the
            // raw file bytes, then the closing boundary with two trailing dashes.
            dos.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + zipFile.getName() + "\"\r\n"
                    + "Content-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(zipFile);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    dos.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
            dos.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            dos.close();

            // Reading the response code waits for the server's reply; the response body itself is
            // never read.
            Printer.println("日志上传结果：" + conn.getResponseCode());
        } catch (IOException e) {
            Printer.println("日志上传失败：" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
