/*
 * Makes sure a native library, libxwalkcore.so, is present in the app's private lib directory and
 * loaded, fetching it when a server reports a different version. checkCrosswalkLib first proves
 * the directory is writable, then starts CrosswalkLoader. The loader posts device and app details
 * as JSON and compares the returned version with the one kept in the crosswalk_pref store. If they
 * differ it downloads the file, then loads it with System.load. Every outcome is reported through
 * returnCheckResult, which on failure deletes the library and blanks the stored version so the
 * next check downloads again.
 */
package com.torrono.ott.lib.universal.common.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.universal.common.util.AndroidUtil;
import com.torrono.ott.lib.universal.common.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CrosswalkManager {

    // 用于本地记录版本信息
    public static final String CROSSWALK_PREF_NAME = "crosswalk_pref";

    public static final int MSG_CROSSWALK_CHECK_FINISHED = 16385;

    /**
     * If the lib directory cannot take a test file, false is reported at once on the calling
     * thread. Otherwise the result arrives later from the loader's background thread. execute is
     * called here, so this method belongs on the UI thread as AsyncTask expects.
     */
    public static void checkCrosswalkLib(final Activity aty, final ICrosswalkCheckCallback callback) {

        if (!checkFileSystemWritable(aty)) {
            returnCheckResult(aty, callback, false);
            return;
        }
        new CrosswalkLoader(aty, callback).execute();
    }

    /**
     * Probes writability by creating temp.txt in the private lib directory, which getDir creates
     * when needed; a separator is added when the absolute path lacks one.
     */
    private static boolean checkFileSystemWritable(Context appContext) {
        if (appContext == null) {
            return false;
        }
        File libDir = appContext.getDir("lib", Context.MODE_PRIVATE);
        if (libDir == null) {
            return false;
        }
        String path = libDir.getAbsolutePath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        String testPath = path + "temp.txt";
        return isAbleToCreateFile(testPath);
    }

    /**
     * Success means the file exists after the attempt, so a file left by an earlier probe also
     * counts. The file is only scheduled for deletion at process exit, not removed now.
     */
    private static boolean isAbleToCreateFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            try {
                file.createNewFile();
                if (file.exists()) {
                    file.deleteOnExit();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Tests existence only, not whether the file loads.
     */
    public static boolean isExistCrosswalk(Context context) {
        if (context == null) {
            return false;
        }
        File libFile = context.getDir("lib", Context.MODE_PRIVATE);
        if (libFile == null) {
            return false;
        }
        String path = libFile.getAbsolutePath();
        if (path.endsWith("/")) {
            path = path + "libxwalkcore.so";
        } else {
            path = path + "/libxwalkcore.so";
        }
        File cwFile = new File(path);
        return cwFile.exists();
    }

    /**
     * Same test for a caller-chosen file name inside the lib directory; for example, cwCode
     * libfoo.so checks <lib dir>/libfoo.so.
     */
    public static boolean isExistCrosswalk(Context context, String cwCode) {
        if (context == null) {
            return false;
        }
        File libFile = context.getDir("lib", Context.MODE_PRIVATE);
        if (libFile == null) {
            return false;
        }
        String path = libFile.getAbsolutePath();
        if (path.endsWith("/")) {
            path = path + cwCode;
        } else {
            path = path + "/" + cwCode;
        }
        File cwFile = new File(path);
        return cwFile.exists();
    }

    /**
     * Returns 0 when System.load succeeds, and -1 for a null path or any Throwable, including
     * UnsatisfiedLinkError from a bad or incompatible file.
     */
    private static int loadLib(String path) {
        int status = -1;
        if (path != null) {
            try {
                System.load(path);
                status = 0;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Returns -1 without trying when the file is absent, otherwise the result of loadLib.
     */
    public static int loadCrosswalkLib(Context context) {
        if (context == null) {
            return -1;
        }
        File libFile = context.getDir("lib", Context.MODE_PRIVATE);
        if (libFile == null) {
            return -1;
        }
        String path = libFile.getAbsolutePath();
        if (path.endsWith("/")) {
            path = path + "libxwalkcore.so";
        } else {
            path = path + "/libxwalkcore.so";
        }
        File cwFile = new File(path);
        if (cwFile.exists()) {
            return loadLib(path);
        } else {
            return -1;
        }
    }

    public static int loadCrosswalkLib(Context context, String cwCode) {
        if (context == null) {
            return -1;
        }
        File libFile = context.getDir("lib", Context.MODE_PRIVATE);
        if (libFile == null) {
            return -1;
        }
        String path = libFile.getAbsolutePath();
        if (path.endsWith("/")) {
            path = path + cwCode;
        } else {
            path = path + "/" + cwCode;
        }
        File cwFile = new File(path);
        if (cwFile.exists()) {
            return loadLib(path);
        } else {
            return -1;
        }
    }

    /**
     * Sends the package name, the BaseConfig user and channel codes, and the locally stored
     * library version, which is null before any successful download. App version and Build fields
     * go with them. A JSONException leaves a partly filled object that is still sent. A null
     * return means no usable answer.
     */
    private static JSONObject requestCompatibility(Context appContext) {
        if (appContext == null) {
            return null;
        }

        JSONObject paramsJson = new JSONObject();
        try {
            SharedPreferences crosswalkPref = appContext.getSharedPreferences(CROSSWALK_PREF_NAME,
                    Context.MODE_PRIVATE);
            String currCWVersion = crosswalkPref.getString("version", null);
            paramsJson.put("product_id", appContext.getPackageName());
            paramsJson.put("user_id", BaseConfig.USER_ID);
            paramsJson.put("channel_code", BaseConfig.CHANNEL_CODE);
            paramsJson.put("curr_cw_version", currCWVersion);
            paramsJson.put("apk_version_name", AndroidUtil.getVersionName(appContext));
            paramsJson.put("apk_version_code", AndroidUtil.getVersionCode(appContext));
            paramsJson.put("device_device", Build.DEVICE);
            paramsJson.put("android_sdk_version", Build.VERSION.SDK_INT);
            paramsJson.put("android_release", Build.VERSION.RELEASE);
            paramsJson.put("device_hardware", Build.HARDWARE);
            paramsJson.put("device_manufacturer", Build.MANUFACTURER);
            paramsJson.put("device_brand", Build.BRAND);
            paramsJson.put("device_model", Build.MODEL);
            paramsJson.put("device_os_version", Build.DISPLAY);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("info", "JSON异常，在构建参数，查询crosswalk兼容性时，遇到json异常");
        }

        JSONObject resultJson = postJson(BaseConfig.PLATFORM_SERVER, paramsJson);

        return resultJson;
    }

    /**
     * Posts the body with 2-second connect and read timeouts, reads the whole reply into memory
     * and parses it as a UTF-8 JSON object. A bad URL, an I/O error, an error status that makes
     * getInputStream throw, or a non-JSON reply yields null. The connection, once opened, is
     * disconnected in every case.
     */
    private static JSONObject postJson(String url, JSONObject paramsJson) {
        if (TextUtils.isEmpty(url) || paramsJson == null) {
            return null;
        }
        JSONObject returnJson = null;
        Log.i("postJson", "url post >>>" + url + ",  parma>>>" + paramsJson.toString());
        HttpURLConnection con = null;
        try {
            URL getUrl = new URL(url);
            con = (HttpURLConnection) getUrl.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setConnectTimeout(2000);
            con.setReadTimeout(2000);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Content-Length", "" + paramsJson.toString().getBytes("utf-8").length);

            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
            try {
                out.write(paramsJson.toString());
                out.flush();
            } finally {
                out.close();
            }

            InputStream is = con.getInputStream();
            byte[] buff = new byte[1024];
            int len = -1;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                while ((len = is.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
            } finally {
                is.close();
            }
            Log.i("postJson", "url post >>>" + url + ",  response>>>" + bos.toString("utf-8"));
            returnJson = new JSONObject(bos.toString("utf-8"));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return returnJson;
    }

    /**
     * Streams the URL into path in 1 KB chunks with 10-second timeouts. After each chunk it calls
     * onProgress with the running total and Content-Length, which is -1 when the server omits it.
     * On success it calls onStatusChanged(0) and returns the path; on an I/O error it calls
     * onStatusChanged(-1) and returns null. The listener runs on the caller's thread.
     */
    private static String download(IDownloadListener listener, String urlStr, String path) {

        if (listener == null || TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(path)) {
            return null;
        }

        String resultPath = null;
        long readCount = 0;   // 已下载的总数量

        File desFile = new File(path);
        try {
            // A failure here is only logged; the FileOutputStream below creates or truncates the
            // file itself and throws if it cannot.
            desFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection con = null;
        try {
            fos = new FileOutputStream(desFile);
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(10 * 1000);
            long totalCount = con.getContentLength();
            is = con.getInputStream();
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) != -1) {
                fos.write(buff, 0, len);
                readCount += len;
                listener.onProgress(readCount, totalCount);
            }
            fos.flush();
            fos.close();
            is.close();
            resultPath = desFile.getAbsolutePath();
            // Fires only after the streams are closed, so the load step in the listener sees the
            // complete file.
            listener.onStatusChanged(0);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onStatusChanged(-1);
        } finally {
            FileUtil.closeQuietly(fos);
            FileUtil.closeQuietly(is);
            if (con != null) {
                con.disconnect();
            }
        }

        return resultPath;
    }

    /**
     * Acts only when both callback and context are non-null, so a null callback also skips the
     * cleanup. On failure the stored version becomes empty, which differs from any non-empty
     * remote version and forces a fresh download next time.
     */
    private static void returnCheckResult(Context context, ICrosswalkCheckCallback callback, boolean isUnzipSuccess) {
        if (callback != null && context != null) {
            if (!isUnzipSuccess) {
                clearCrosswalkInfo(context, "libxwalkcore.so");
            }
            callback.onCheckResult(isUnzipSuccess);
        }
    }

    /**
     * Deletes the named file, whether or not it existed, then resets the stored version to an
     * empty string.
     */
    private static void clearCrosswalkInfo(Context context, String name) {
        if (context == null) {
            return;
        }
        File libFile = context.getDir("lib", Context.MODE_PRIVATE);
        if (libFile != null) {
            String path = libFile.getAbsolutePath();
            if (path.endsWith("/")) {
                path = path + name;
            } else {
                path = path + "/" + name;
            }
            File cwFile = new File(path);
            cwFile.delete();
        }
        saveCrosswalkInfo(context, "");
    }

    private static void saveCrosswalkInfo(Context context, String version) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(CROSSWALK_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("version", version);
        editor.commit();
    }


    /**
     * Receives true only when the library was loaded during this check.
     */
    public interface ICrosswalkCheckCallback {
        void onCheckResult(boolean isUnzipSuccess);
    }

    /**
     * Implemented by CrosswalkLoader so download can report progress and its final status back to
     * it.
     */
    private interface IDownloadListener {
        void onProgress(long readCount, long totalCount);

        void onStatusChanged(int status);
    }

    /**
     * Runs the query, the optional download and the load on a worker thread. The progress dialog
     * is built on the UI thread before that starts and dismissed when it ends. remoteCWVersion
     * carries the server's version from doInBackground to onStatusChanged, which stores it after a
     * successful load.
     */
    private static class CrosswalkLoader extends AsyncTask<Void, Integer, Void> implements CrosswalkManager.IDownloadListener {

        private ICrosswalkCheckCallback mCallback;
        private Activity mAty;
        private ProgressDialog dialog;
        private String remoteCWVersion;

        public CrosswalkLoader(Activity context, ICrosswalkCheckCallback callback) {
            mAty = context;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only builds the dialog; it is shown later, through runOnUiThread, and only when a
            // download is needed.
            dialog = new ProgressDialog(mAty, android.R.style.Theme_DeviceDefault_Dialog);
            dialog.setTitle("检测到新版本");
            dialog.setMessage("正在下载程序运行所必需的组件，请稍后...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject resultJson = CrosswalkManager.requestCompatibility(mAty);
            if (resultJson == null) {
                Log.i("info", "向接口查询crosswalk数据失败，返回json为空");
                CrosswalkManager.returnCheckResult(mAty, mCallback, false);
            } else {
                // A missing status counts as -1, so it fails just like any other non-zero value.
                int code = resultJson.optInt("status", -1);
                if (code != 0) {
                    Log.e("info", "向接口查询crosswalk数据失败，json>>>" + resultJson);
                    CrosswalkManager.returnCheckResult(mAty, mCallback, false);
                    return null;
                }
                // An absent or false cw_switch means the server does not enable the library, which
                // is reported as false.
                boolean state = resultJson.optBoolean("cw_switch", false);
                if (state) {
                    SharedPreferences crosswalkPref = mAty.getSharedPreferences(CROSSWALK_PREF_NAME, Context.MODE_PRIVATE);
                    String currCWVersion = crosswalkPref.getString("version", null);
                    remoteCWVersion = resultJson.optString("cw_version", null);
                    // Example: stored 1.2 and remote 1.3 trigger a download. A remote 1.3 equal to
                    // the stored value, or an empty remote version, loads the existing file
                    // instead, which gives false if no file is there.
                    if (!TextUtils.isEmpty(remoteCWVersion) && !remoteCWVersion.equals(currCWVersion)) {
                        // The dialog must be shown on the UI thread, while this method runs on a
                        // worker thread.
                        mAty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                        File libFile = mAty.getDir("lib", Context.MODE_PRIVATE);
                        if (libFile != null) {
                            if (!libFile.exists()) {
                                Log.i("info", "目标文件夹不存在，开始尝试新建：" + libFile.getAbsolutePath());
                                libFile.mkdirs();
                                Log.i("info", "目标文件夹新建成功！");
                            }
                            String path = libFile.getAbsolutePath();
                            if (path.endsWith("/")) {
                                path = path + "libxwalkcore.so";
                            } else {
                                path = path + "/libxwalkcore.so";
                            }
                            File cwFile = new File(path);
                            // The old file goes first; if the download then fails,
                            // returnCheckResult deletes any partial file, so no stale library
                            // remains.
                            cwFile.delete();
                            String remoteUrl = resultJson.optString("cw_url");
                            // The returned path is not needed here: the outcome reaches the
                            // callback through onStatusChanged, which download calls on this same
                            // thread.
                            CrosswalkManager.download(this, remoteUrl, path);
                        }
                    } else {
                        // 远程版本为空或与本地相同，直接loadCrosswalk
                        int loadStatus = CrosswalkManager.loadCrosswalkLib(mAty);
                        CrosswalkManager.returnCheckResult(mAty, mCallback, loadStatus == 0);
                    }
                } else {
                    CrosswalkManager.returnCheckResult(mAty, mCallback, false);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage computed in onProgress, matching the 0 to 100 range set
            // by setMax.
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissing a dialog that was never shown has no effect, which covers the paths that
            // skip the download.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onProgress(long step, long total) {
            // Skips updates when the length is unknown (-1) or zero; for example, 512 of 2048
            // bytes publishes 25. publishProgress is valid here because download runs inside
            // doInBackground.
            if (total > 0) {
                publishProgress((int) (step * 100f / total));
            }
        }

        @Override
        public void onStatusChanged(int status) {
            // The new version is stored only when the fresh file loads with 0, so a file that
            // downloads but fails to load is deleted and fetched again on the next check.
            if (status == 0) {
                int loadLibStatus = CrosswalkManager.loadCrosswalkLib(mAty);
                if (loadLibStatus == 0) {
                    SharedPreferences crosswalkPref = mAty.getSharedPreferences(CROSSWALK_PREF_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = crosswalkPref.edit();
                    editor.putString("version", remoteCWVersion);
                    editor.commit();
                    CrosswalkManager.returnCheckResult(mAty, mCallback, true);
                } else {
                    CrosswalkManager.returnCheckResult(mAty, mCallback, false);
                }
            } else {
                CrosswalkManager.returnCheckResult(mAty, mCallback, false);
            }

        }
    }
}
