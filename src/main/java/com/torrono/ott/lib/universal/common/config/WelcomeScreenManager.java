/*
 * Reads a JSON config on a background task, saves the welcome screen's display window in the
 * "welcome_screen_pref" preferences and keeps a local copy of its image. checkFile reads the
 * "welcome_screen" object, turns startTime and endTime into epoch milliseconds, then calls
 * checkImage. checkImage downloads the image only when the MD5 of its URL differs from the stored
 * "image_key", and it deletes the previous file once the new one is saved. All preference writes
 * go through one editor that is committed at the end, so the times and the image entries are saved
 * together.
 */
package com.torrono.ott.lib.universal.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeScreenManager {

    public static final String WELCOME_SCREEN_PREF = "welcome_screen_pref";

    /**
     * Returns at once and reports nothing back to the caller. A JSON or date parse error skips the
     * commit, so none of the pending edits from this call are saved.
     */
    public static void checkFile(Context context, String json) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jWelcomeScreen = jsonObj.optJSONObject("welcome_screen");
                    SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(WELCOME_SCREEN_PREF, Context.MODE_PRIVATE).edit();

                    // Timestamps must use this exact pattern, and they are read in the device's
                    // default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String startTime = jWelcomeScreen.optString("startTime");
                    String endTime = jWelcomeScreen.optString("endTime");
                    // A missing or empty field leaves the stored value in place; it does not clear
                    // it.
                    if (!TextUtils.isEmpty(startTime)) {
                        long startTimeLong = simpleDateFormat.parse(startTime).getTime();
                        sharedPreferences.putLong("begin_time", startTimeLong);
                    }
                    if (!TextUtils.isEmpty(endTime)) {
                        long endTimeLong = simpleDateFormat.parse(endTime).getTime();
                        sharedPreferences.putLong("end_time", endTimeLong);
                    }
                    String imgUrl = jWelcomeScreen.optString("imgUrl");
                    // A null result means either the URL is unchanged or the download failed, so
                    // the stored key and path change only after a new image has been saved.
                    String filePath = checkImage(context, imgUrl);
                    if (!TextUtils.isEmpty(filePath)) {
                        // The key is hashed from the same URL checkImage used, so it matches the
                        // name of the file just written.
                        sharedPreferences.putString("image_key", AppUtil.getMD5(imgUrl));
                        sharedPreferences.putString("image_path", filePath);
                    }
                    // commit() writes synchronously, which is acceptable because this runs on the
                    // AsyncTask's worker thread.
                    sharedPreferences.commit();
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns the absolute path of a newly downloaded image, or null when nothing new was saved. A
     * URL whose hash is already stored as image_key is not fetched again.
     */
    private static String checkImage(Context context, String imgUrl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(WELCOME_SCREEN_PREF, Context.MODE_PRIVATE);
        String key = AppUtil.getMD5(imgUrl);
        String newFilePath = null;
        // The MD5 is also used as the file name inside the welcome image directory.
        if (key != null && !key.equals(sharedPreferences.getString("image_key", null))) {
            String oldFilePath = sharedPreferences.getString("image_path", null);
            newFilePath = download(imgUrl, BaseConfig.WELCOME_IMAGE_DIR, key);
            // The old image is removed only after the new download succeeds, so a failed fetch
            // keeps the previous image and its stored path.
            if (newFilePath != null && !TextUtils.isEmpty(oldFilePath)) {
                File file = new File(oldFilePath);
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        return newFilePath;
    }

    /**
     * Writes the body of urlStr to path/fileName and returns the file's absolute path. It returns
     * null on an empty URL or directory and on any I/O failure.
     */
    private static String download(String urlStr, String path, String fileName) {
        String savePath = null;
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(path)) {
            return savePath;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            fos = new FileOutputStream(file);

            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Two-second connect and read limits keep a slow image host from holding the
            // background task for long.
            conn.setConnectTimeout(2 * 1000); // 超时时间
            conn.setReadTimeout(2 * 1000); // 读取时间
            @SuppressWarnings("unused")
            long countLen = conn.getContentLength();
            is = conn.getInputStream();
            byte[] bs = new byte[1024];// 1K的数据缓冲

            int len = 0;
            // Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = is.read(bs)) != -1) {
                fos.write(bs, 0, len);
            }

            // The streams are closed here on success; the finally block closes them again quietly
            // and also covers the failure paths.
            fos.flush();
            fos.close();
            is.close();

            savePath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(fos);
            FileUtil.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return savePath;
    }
}
