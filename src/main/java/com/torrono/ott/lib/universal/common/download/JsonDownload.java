/*
 * Fetches text from a URL on a new background thread per call, by GET or POST, and hands the UTF-8
 * decoded body to an IJsonDownloadCallback. The public methods carry @JavascriptInterface, so a
 * WebView page bound to this object can call them. Request headers and both timeouts live in
 * static fields, so values set through any instance apply to later requests from every instance.
 * Headers set by setRequestProperty are applied only on the GET path, before connecting. Success
 * and failure callbacks run on the worker thread, except the empty-URL failure, which runs on the
 * caller's thread.
 */
package com.torrono.ott.lib.universal.common.download;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.universal.common.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

public class JsonDownload {

    private IJsonDownloadCallback mJsonDownloadCallback;
    /**
     * Shared by all instances. Keys are added or overwritten by setRequestProperty, and no method
     * in this class removes them, so a header stays on every later GET. Access is synchronized on
     * the map itself.
     */
    private static HashMap<String,String> propertyMap = new HashMap();
    /**
     * Milliseconds, read when each request thread configures its connection; because the field is
     * static, the last setter call from any instance wins.
     */
    private static int CONNECT_TIMEOUT = 5000;
    private static int READ_TIMEOUT = 5000;

    /**
     * 初始下载构造函数
     *
     * @param mCallback
     */
    public JsonDownload(IJsonDownloadCallback mCallback) {
        this.mJsonDownloadCallback = mCallback;
    }

    /**
     * 请求头键值对
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void setRequestProperty(String key, String value) {
        // A repeated key replaces the earlier value, because HashMap.put overwrites.
        if (propertyMap != null){
            synchronized (propertyMap) {
                propertyMap.put(key, value);
            }
        }
    }

    /**
     * 遍历通过requestProperty方法设置的键值对
     * @param propertyMap
     * @param connection
     */
    @JavascriptInterface
    public void setGetRequestProperty(HashMap<String,String> propertyMap, HttpURLConnection connection){
        // Copies each header onto the connection, so it must run before connect();
        // HttpURLConnection rejects request properties once connected. Locking the same map as
        // setRequestProperty keeps iteration from meeting a concurrent put.
        if (propertyMap != null && propertyMap.size() > 0) {
            synchronized (propertyMap) {
                for (String key : propertyMap.keySet()) {
                    connection.setRequestProperty(key, propertyMap.get(key));
                }
            }
        }
    }


    /**
     * 设置url连接超时
     * @param timeout
     */
    @JavascriptInterface
    public void setConnectTimeout(int timeout){
        // Assigns the static field, so the change also affects requests from other instances that
        // have not yet configured their connection.
        this.CONNECT_TIMEOUT = timeout;
    }


    /**
     * 设置读取数据超时
     * @param timeout
     */
    @JavascriptInterface
    public void setReadTimeout(int timeout){
        this.READ_TIMEOUT = timeout;
    }



    /**
     * Called from finally so the stream and connection are released on both success and failure;
     * either argument may be null when an early step threw.
     */
    private static void closeQuietly(BufferedInputStream bis, HttpURLConnection connection) {
        FileUtil.closeQuietly(bis);
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Post下载json路径
     * @param path
     */
    @JavascriptInterface
    public void postDownloadJson(final String path) {
        // An empty or null path is reported synchronously, without starting a thread.
        if(TextUtils.isEmpty(path)) {
            mJsonDownloadCallback.jsonDownloadException("url is empty");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    BufferedInputStream bis = null;
                    try {
                        // No request body is written and no headers from propertyMap are set;
                        // getInputStream below both sends the request and reads the response.
                        URL postUrl = new URL(path);
                        connection = (HttpURLConnection) postUrl.openConnection();
                        //3、设置请求方式
                        connection.setRequestMethod("POST");
                        //3、设置请求读取时间
                        connection.setConnectTimeout(CONNECT_TIMEOUT);
                        connection.setReadTimeout(READ_TIMEOUT);
                        //4、设置是否可以输出
                        connection.setDoOutput(true);
                        //5、设置是否可以输入
                        connection.setDoInput(true);

                        // An HTTP error status makes getInputStream throw an IOException, which
                        // reaches the catch below and becomes a jsonDownloadException.
                        bis = new BufferedInputStream(connection.getInputStream());
                        //声明一个内存输出流
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buff = new byte[1024];
                        int len;
                        // Reads in 1 KB chunks until end of stream and keeps the whole body in
                        // memory before decoding, so a multi-byte UTF-8 character split across two
                        // chunks still decodes correctly.
                        while((len = bis.read(buff))!=-1) {
                            bos.write(buff, 0, len);
                            bos.flush();
                        }
                        bos.close();
                        String content = bos.toString("utf-8");

                        mJsonDownloadCallback.jsonPostDownloadResponse(content);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mJsonDownloadCallback.jsonDownloadException("message:" + e.getMessage());
                    } finally {
                        closeQuietly(bis, connection);
                    }
                }
            }).start();
        }
    }



    /**
     * Get下载json路径
     * @param url
     */
    @JavascriptInterface
    public void getDownloadJson(final String url) {
        if(TextUtils.isEmpty(url)) {
            mJsonDownloadCallback.jsonDownloadException("url is empty");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    BufferedInputStream bis = null;
                    try {
                        URL getUrl = new URL(url);
                        //t通过openConnection 连接
                        connection = (HttpURLConnection) getUrl.openConnection();

                        connection.setConnectTimeout(CONNECT_TIMEOUT);
                        connection.setReadTimeout(READ_TIMEOUT);

                        // The static map is read inside the thread, so headers added after
                        // getDownloadJson returns but before this line runs are included.
                        setGetRequestProperty(propertyMap,connection);

                        //设置请求方式为 “GET”
                        connection.setRequestMethod("GET");

                        //等同于 connection.connect() 连接网络
                        //调用这个方法后可以立即访问参数，如果不调用该方法，在访问参数时（如调用getResponseCode()）后调用 connection.connect() 方法
                        connection.connect();

                        //创建读取流
                        bis = new BufferedInputStream(connection.getInputStream());

                        //声明一个内存输出流
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buff = new byte[1024];
                        int len;
                        while((len = bis.read(buff))!=-1) {
                            bos.write(buff, 0, len);
                            bos.flush();
                        }
                        bos.close();
                        String content = bos.toString("utf-8");

                        mJsonDownloadCallback.jsonGetDownloadResponse(content);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        mJsonDownloadCallback.jsonDownloadException("message:" + e.getMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        mJsonDownloadCallback.jsonDownloadException("message:" + e.getMessage());
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                        mJsonDownloadCallback.jsonDownloadException("message:" + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        mJsonDownloadCallback.jsonDownloadException("message:" + e.getMessage());
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        mJsonDownloadCallback.jsonDownloadException("message:" + e.getMessage());
                    } finally {
                        closeQuietly(bis, connection);
                    }
                }
            }).start();

        }
    }

}
