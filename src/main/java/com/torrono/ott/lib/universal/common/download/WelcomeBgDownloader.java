/*
 * Fetches a welcome-screen background image in an AsyncTask and caches it with its display window.
 * doInBackground posts a JSON channel code to params[0]+params[2] and reads the reply's image path
 * and start and end times. It then downloads the image from a base derived from params[1] by
 * getUrl into the app cache. It records the file path, an MD5 key of the image path and both times
 * as epoch milliseconds in the "welcome_bg_cache" preferences. When the key matches the stored
 * one, nothing is downloaded or rewritten, and every failure is logged and leaves the preferences
 * unchanged.
 */
package com.torrono.ott.lib.universal.common.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torrono.ott.lib.universal.common.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeBgDownloader extends AsyncTask<String, Void, Void> {

    private Context mCon;

    public WelcomeBgDownloader(Context context) {
        this.mCon = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[3] (channel code) is read below, so four parameters are required
        if (mCon == null || params.length < 4) {
            return null;
        }
        try {
            // The request URL is params[0] followed directly by params[2], with no separator
            // added.
            URL url = new URL(params[0] + params[2]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            JSONObject json = new JSONObject();
            json.put("channelCode", params[3]);
            String content = json.toString();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", "" + content.getBytes("utf-8").length);
            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
            out.write(content);
            out.flush();
            out.close();
            InputStream is = conn.getInputStream();
            byte[] buf = new byte[1024];
            int len;
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try {
                while ((len = is.read(buf)) != -1) {
                    response.write(buf, 0, len);
                }
            } finally {
                is.close();
            }
            try {
                json = new JSONObject(response.toString());
                // optInt yields 0 when "code" is missing or not a number, so such a reply is
                // treated as success.
                if (json.optInt("code") != 0) {
                    return null;
                }
                String img = json.optString("startImage");
                String beginTime = json.optString("startTime");
                String endTime = json.optString("endTime");
                // All three fields must be present and non-empty; otherwise nothing is cached.
                if (TextUtils.isEmpty(img) || TextUtils.isEmpty(beginTime)
                        || TextUtils.isEmpty(endTime)) {
                    return null;
                }
                // The MD5 of the server-side image path serves both as the cache key compared
                // below and as the file name, so a new path gives a new file, while the same path
                // skips the download.
                img = AppUtil.getMD5(img);
                SharedPreferences sp = mCon
                        .getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE);
                if (!img.equals(sp.getString("img", ""))) {
                    File dir = new File(mCon.getCacheDir() + "/wlecome_bg/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File imgFile = new File(dir, img);
                    FileOutputStream fos = new FileOutputStream(imgFile);
                    HttpURLConnection conn2 = null;
                    try {
                        // The image URL is the base from getUrl(params[1]) plus the raw startImage
                        // value, not its MD5.
                        url = new URL(getUrl(params[1]) + json.optString("startImage"));
                        conn2 = (HttpURLConnection) url.openConnection();
                        is = conn2.getInputStream();
                        buf = new byte[1024];
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        is.close();
                    } catch (IOException e) {
                        fos.close();
                        imgFile.delete();
                        throw e;
                    } finally {
                        fos.close();
                        if (conn2 != null) {
                            conn2.disconnect();
                        }
                    }
                    // Preferences are written only after the image is fully saved. Times must
                    // match "yyyy-MM-dd HH:mm:ss"; a ParseException skips commit, so the earlier
                    // entries stay in place.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("img", img);
                        editor.putLong("beginDate", sdf.parse(beginTime).getTime());
                        editor.putLong("endDate", sdf.parse(endTime).getTime());
                        editor.putString("imagePath", imgFile.getAbsolutePath());
                        editor.commit();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the text before the first "login", e.g. "a/b/login/c" gives "a/b/"; a string without
     * "login" comes back unchanged, and a null argument throws NullPointerException.
     */
    public String getUrl(String url) {
        String newUrl;
        if (url.contains("login")) {
            newUrl = url.substring(0, url.indexOf("login"));
        } else {
            newUrl = url;
        }
        return newUrl;
    }
}
