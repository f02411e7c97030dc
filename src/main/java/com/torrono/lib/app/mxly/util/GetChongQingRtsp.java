/*
 * Fetches a play URL over HTTP on a background thread, extracts an RTSP address from the JSON
 * reply, and passes that address to JavaScript in a web view. getInstance keeps one instance but
 * overwrites the static URL, cookie, web view and activity on every call, so the next request uses
 * the latest arguments. getRtsp starts the network task and returns at once with the stored
 * mRtspPlayUrl or a placeholder message. The fetched address reaches the page only through the
 * Handler, which escapes it and calls Epg.onHttpGetPlayurlResponse on the UI thread. mRtspPlayUrl
 * changes only through setmRtspPlayUrl.
 */
package com.torrono.lib.app.mxly.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.lib.app.compat.WebCommonUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;

public class GetChongQingRtsp {
    private static GetChongQingRtsp mInstance;
    /**
     * These static fields are read by the network task when it runs, not when getRtsp is called.
     */
    private static String mMoviePlayUrl;
    private static String mCookie;
    private static WebViewApi mMixWebView;
    private static Activity mAct;
    private String mRtspPlayUrl;

    private GetChongQingRtsp(String moviePlayUrl, String cookie, WebViewApi mixWebView, Activity act) {
        mMoviePlayUrl = moviePlayUrl;
        mCookie = cookie;
        mMixWebView = mixWebView;
        mAct = act;
    }

    public static GetChongQingRtsp getInstance(String moviePlayUrl, String cookie, WebViewApi mixWebView, Activity act) {
        if(mInstance==null){
            mInstance = new GetChongQingRtsp(moviePlayUrl, cookie, mixWebView, act);
        }else {
            mMoviePlayUrl = moviePlayUrl;
            mCookie = cookie;
            mMixWebView = mixWebView;
            mAct = act;
        }
        return mInstance;
    }

    public String getRtsp() {
        // Each call starts a new thread, and the value returned below does not come from that
        // thread's request.
        new Thread(networkTask).start();
        return TextUtils.isEmpty(mRtspPlayUrl)?"mRtspPlayUrl还未获取到":mRtspPlayUrl;
    }

    public void setmRtspPlayUrl(String mRtspPlayUrl) {
        this.mRtspPlayUrl = mRtspPlayUrl;
    }

    /**
     * 未在主线程中执行，获取到rtsp。通过Handler并用webview.loadUrl执行
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The address arrives under the key "rtsp" and is an empty string when the request or
            // parsing failed, because networkTask starts from "" and still posts.
            Bundle data = msg.getData();
            String rtsp = data.getString("rtsp");
            Log.i("info", "播放的url-->" + rtsp);

            // The address is escaped before it goes into the single-quoted JS literal, so quotes,
            // backslashes or line breaks cannot end the literal. The status argument is '200' even
            // when the address is empty.
            String jsExecute = "Epg.onHttpGetPlayurlResponse('200','" + escapeJsString(rtsp) + "');";
            Log.i("info", "startLoadUrlEpgMethod" + jsExecute);
            // The script runs on the UI thread, and mAct and mMixWebView are read when the
            // runnable executes.
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = WebCommonUtil.getEpgJs(jsExecute);
                    mMixWebView.evaluateJavascript(url);
                    Log.i("info", "start-->mMixWebView.loadUrl" + url);
                }
            });
        }
    };

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            String debug_rtsp = "";
            try {
                Log.e("zhq", "debug-sent-request-->" + mMoviePlayUrl);
                String result = sendHttpReuqest(mMoviePlayUrl, mCookie);

                Log.e("zhq", "debug-sent-response-->" + result);
                // "requestError" from sendHttpReuqest is non-empty, so it reaches the JSON parse,
                // which throws and leaves debug_rtsp empty.
                if (result != null && result != "") {
                    JSONObject response = new JSONObject(result);
                    String playUrl = response.getString("playUrl");
                    Log.e("zhq", "playUrl-->" + playUrl);
                    String[] l1 = playUrl.split("\\^");
                    Log.e("zhq", "debug-json-len-->" + l1.length);
                    for (int i = 0; i < l1.length; i++) {
                        Log.e("zhq", "debug-json-item-->" + i + "-->" + l1[i]);
                    }
                    //string[4] is rtsp
                    debug_rtsp = l1[4];
                    Log.e("zhq", "debug-rtsp-->" + debug_rtsp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The message is sent even after a failure, so the page gets a callback on every run.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("rtsp", debug_rtsp);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /*
     * 返回请求结果,如果请求失败则返回"requestError"
     */
    public String sendHttpReuqest(String urlPath, String cookie) throws Exception {
        // 用于接收服务端返回的数据
        String result;
        // Exceptions are caught here, so a non-200 status or any connect or read failure returns
        // "requestError" instead of throwing.
        try {
            // 初始化URL
            URL url = new URL(urlPath);
            // 获取连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置请求方式为"GET"
            conn.setRequestMethod("GET");
            // 超时响应时间为5秒
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);
            // The cookie passed to getInstance is sent unchanged as the Cookie header.
            conn.setRequestProperty("Cookie", cookie);
            //client define the data is TEXT/HTML support
            conn.setRequestProperty("Content-type", "text/html");
            //set Accept the response data FORMAT utf-8
            conn.setRequestProperty("Accept-Charset", "utf-8");
            //set require data FORMAT utf-8
            conn.setRequestProperty("contentType", "utf-8");

            // 通过返回码判断请求是否成功【200为成功】
            int code = conn.getResponseCode();
            Log.e("zhq", "http_debug-->code=" + code);

            // 成功连接
            if (code == 200) {
                //update the result
                InputStream is = conn.getInputStream();
                // 设置输入流的字符编码为GBK
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "GBK"));
                String line = null;
                StringBuffer sbf = new StringBuffer();
                // The body is decoded as GBK, and readLine drops line breaks, so the result is the
                // lines joined with nothing between them.
                while ((line = reader.readLine()) != null) {
                    sbf.append(line);
                }
                result = sbf.toString();
                Log.e("zhq", "http_debug-->result=" + result);
                //close the streams
                is.close();
                reader.close();
            } else {
                System.out.println("------------------链接失败-----------------");
                result = "requestError";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "requestError";
        }
        return result;
    }


}
