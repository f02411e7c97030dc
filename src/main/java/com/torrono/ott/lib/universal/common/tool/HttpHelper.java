/*
 * The four public methods only build headers and a body and pass them to request. request opens an
 * HttpURLConnection with a connect timeout and a read timeout, writes the body as UTF-8 when it is
 * not null, and reads the whole reply as UTF-8 text. Callers cannot tell a failure from an empty
 * 200 reply, since both return the empty string.
 */
package com.torrono.ott.lib.universal.common.tool;

import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.universal.common.config.BaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking HTTP calls of the app's API server. Each returns the reply's body, or "" when the
 * request fails or the server answers other than 200; none throws.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * Milliseconds, used for the connect and for each read, so one stalled call can hold its
     * thread for 10 s or more.
     */
    private static final int TIMEOUT = 10000;

    /** POST of the params as an url-encoded form. */
    public static String sendPostForm(String url, Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Example: {a: "x y", b: null} gives a=x+y&b=, with the pairs in the map's
                // iteration order.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // An encoding failure returns before any request is made.
            return "";
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        return request("POST", url, headers, form.toString());
    }

    /** POST of a JSON text, with the API token (BaseConfig.apiToken) as Authorization once there is one. */
    public static String sendPostJSON(String url, String json) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        // The token is read on each call; a null or empty token sends no Authorization header.
        if (!TextUtils.isEmpty(BaseConfig.apiToken)) {
            headers.put("Authorization", BaseConfig.apiToken);
        }
        // A null json sends the POST with no body.
        return request("POST", url, headers, json);
    }

    public static String sendGetForm(String url) {
        // A null body means nothing is written, so any query must already be in the url.
        return request("GET", url, new HashMap<String, String>(), null);
    }

    /** POST of the JSON body with the given headers. */
    public static String doPost(String url, Map<String, String> headers, JSONObject body) {
        // A null body becomes "", so the POST still opens an output stream and writes zero bytes.
        return request("POST", url, headers, body == null ? "" : body.toString());
    }

    private static String request(String method, String url, Map<String, String> headers, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any other status, including 201 or 204, yields "" and the error body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, method + " " + url + " -> " + conn.getResponseCode());
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, method + " " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns and the exception path.
                conn.disconnect();
            }
        }
    }
}
