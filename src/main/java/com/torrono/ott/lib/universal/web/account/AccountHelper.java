/*
 * Keeps a UUID and a device code for JavaScript in a WebView, storing each in two places: an
 * app-private SharedPreferences group and a JSON text file on external storage in a folder named
 * after the package. Reads check preferences first, then fall back to the file, and copy any value
 * found there back into preferences. Writes update preferences and then rewrite the whole file
 * with both keys, taking the other key from preferences. The device code can also come from other
 * apps' content providers, and one shared instance serves every caller.
 */
package com.torrono.ott.lib.universal.web.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.universal.common.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHelper {

    private static final String TAG = AccountHelper.class.getSimpleName();

    /**
     * Used as the SharedPreferences group name; KEY_UUID and KEY_DEVICECODE serve as both
     * preference keys and JSON field names in the file.
     */
    public static final String KEY_ACCOUNT = "ACOUNT";
    public static final String KEY_UUID = "UUID";
    public static final String KEY_DEVICECODE = "DEVICECODE";

    /**
     * Stored at the external storage root, inside a folder named by the context's package.
     */
    public static final String FILE_ACOUNT = "LTACCOUNT.txt";

    private static AccountHelper mInstance;

    private Context mContext;

    private AccountHelper(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static AccountHelper getInstance(Context context) {
        if (null == mInstance) {
            synchronized (AccountHelper.class) {
                if (null == mInstance) {
                    mInstance = new AccountHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Queried in array order, so an authority listed earlier takes priority when several apps hold
     * a code.
     */
    private String[] packageNames = {"com.torrono.kalaok2", "com.torrono.ott.health", "com.torrono.ott.ggly"
            , "com.torrono.ott.mxly", "com.torrono.ott.ysj", "com.torrono.ott.erge", "com.torrono.ott.lama"
            , "com.torrono.ott.mcsj", "com.torrono.ott.qzly", "com.torrono.ott.affiche", "com.torrono.ott.ahdj"
            , "com.torrono.ott.sxdj"};

    /**
     * An empty preference counts as missing. Example: preferences empty, file holds
     * {"UUID":"a1","DEVICECODE":""}, so "a1" is returned and saved to preferences, and the next
     * call skips the disk. Malformed JSON is logged and yields "", so callers never get null.
     */
    @JavascriptInterface
    public String getUUID() {
        Log.d(TAG, ">>> getUUID()");
        SharedPreferences shared = mContext.getSharedPreferences(KEY_ACCOUNT, Context.MODE_PRIVATE);
        String uuid = shared.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            String json = getFromDisk(mContext);
            if (TextUtils.isEmpty(json)) {
                uuid = "";
            } else {
                try {
                    uuid = new JSONObject(json).optString(KEY_UUID, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(uuid)) {
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString(KEY_UUID, uuid);
                    editor.commit();
                } else {
                    uuid = "";
                }
            }
        }
        return uuid;
    }

    //设备码存储位置：
    //1. 应用本地变量
    //2. 外部存储目录下LTACCOUNT.txt文件
    //3. 其他应用的contentProvider获取。如果都获取不到，则设备码为空
    @JavascriptInterface
    public String getDeviceCode() {
        Log.d(TAG, ">>> getDeviceCode()");

        // Covers the first two sources; other apps are only asked when both are empty.
        String deviceCode = getDeviceCodeFromLocal();

        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = getDeviceCodeFromOtherApps();

            //save to disk
            if (!TextUtils.isEmpty(deviceCode)) {
                SharedPreferences shared = mContext.getSharedPreferences(KEY_ACCOUNT, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString(KEY_DEVICECODE, deviceCode);
                editor.commit();

                // The file always carries both fields, so the current UUID must be written with
                // the new code or the rewrite would drop it.
                String uuid = shared.getString(KEY_UUID, "");

                JSONObject obj = new JSONObject();
                try {
                    obj.put(KEY_UUID, uuid);
                    obj.put(KEY_DEVICECODE, deviceCode);
                    saveToDisk(mContext, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceCode;
    }

    /**
     * Same preference-then-file lookup as getUUID, applied to the device code. It never asks other
     * apps and is not exposed to JavaScript.
     */
    public String getDeviceCodeFromLocal() {
        SharedPreferences shared = mContext.getSharedPreferences(KEY_ACCOUNT, Context.MODE_PRIVATE);
        String deviceCode = shared.getString(KEY_DEVICECODE, "");
        if (TextUtils.isEmpty(deviceCode)) {
            String json = getFromDisk(mContext);
            if (TextUtils.isEmpty(json)) {
                deviceCode = "";
            } else {
                try {
                    deviceCode = new JSONObject(json).optString(KEY_DEVICECODE, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(deviceCode)) {
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString(KEY_DEVICECODE, deviceCode);
                    editor.commit();
                } else {
                    deviceCode = "";
                }
            }
        }
        return deviceCode;
    }

    @JavascriptInterface
    public void setUUID(String uuid) {
        Log.d(TAG, ">>> setUUID()");
        SharedPreferences shared = mContext.getSharedPreferences(KEY_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(KEY_UUID, uuid);
        editor.commit();

        String deviceCode = shared.getString(KEY_DEVICECODE, "");

        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_UUID, uuid);
            obj.put(KEY_DEVICECODE, deviceCode);
            saveToDisk(mContext, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public int setDeviceCode(String deviceCode) {
        Log.d(TAG, ">>> setDeviceCode()");
        int result = 0;

        // getDeviceCode may query other apps and persist their code, so a code held by another app
        // also blocks this one.
        if (TextUtils.isEmpty(getDeviceCode())) {
            SharedPreferences shared = mContext.getSharedPreferences(KEY_ACCOUNT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString(KEY_DEVICECODE, deviceCode);
            editor.commit();

            String uuid = shared.getString(KEY_UUID, "");

            JSONObject obj = new JSONObject();
            try {
                obj.put(KEY_UUID, uuid);
                obj.put(KEY_DEVICECODE, deviceCode);
                saveToDisk(mContext, obj.toString());

                result = 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns "" when storage is not mounted, the file is absent or reading fails, so the JSON
     * parsers in the callers are skipped.
     */
    private String getFromDisk(Context context) {
        String real_json = "";
        //判断是否加载了SD卡
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //The ACOUNT File Name
            String json_filename = getPackageName(context) + File.separator + FILE_ACOUNT;
            //The ACOUNT File SD Path
            String json_file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + json_filename;
            File json_file = new File(json_file_path);
            if (json_file.exists()) {
                InputStream json_is = null;
                ByteArrayOutputStream json_boas = null;
                try {
                    json_is = new FileInputStream(json_file);
                    json_boas = new ByteArrayOutputStream();
                    // Bytes are gathered in 1024-byte chunks and decoded once at the end with the
                    // platform default charset.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = json_is.read(buffer)) != -1) {
                        json_boas.write(buffer, 0, len);
                    }
                    json_boas.close();
                    json_is.close();
                    real_json = json_boas.toString();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return real_json;
    }

    /**
     * Returns false when storage is not mounted, or when the folder or file is missing and cannot
     * be created.
     */
    private boolean saveToDisk(Context context, String content) {
        boolean bRet = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //The ACOUNT File Path
            String json_path = Environment.getExternalStorageDirectory().getAbsolutePath();
            //The ACOUNT File SD FileName
            String json_filename = getPackageName(context) + File.separator + FILE_ACOUNT;
            //The ACOUNT File SD Path
            String json_file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + json_filename;
            File json_file = new File(json_file_path);
            if (!json_file.exists()) {
                try {
                    File dir = new File(json_path + File.separator + getPackageName(context));
                    // && binds tighter than ||, so this aborts when the folder is missing and
                    // mkdir fails, or when createNewFile fails. Example: the folder already
                    // exists, so only createNewFile decides. mkdir creates just one level below
                    // the storage root.
                    if (!dir.exists() && !dir.mkdir() || !json_file.createNewFile()) {
                        return bRet;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return bRet;
                }
            }
            //write the json file
            try {
                // Opening without append truncates the file, so it holds only the latest JSON.
                OutputStream os = new FileOutputStream(json_file);
                // Encoded with the default charset, matching how getFromDisk decodes it.
                byte[] bytes = content.getBytes();
                os.write(bytes, 0, bytes.length);
                os.close();
                bRet = true;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * Each app that uses this class gets its own folder, because the name comes from the context
     * passed in.
     */
    private String getPackageName(Context context) {
        return context.getPackageName();
    }

    //按顺序查询各应用的contentProvider，返回第一个非空的设备码；都为空则返回空串
    private String getDeviceCodeFromOtherApps() {
        String deviceCode = "";
        for (String p : packageNames) {
            Cursor cursor = null;
            try {
                Log.d("AccountHelper", "authority = " + p);
                // Each provider is expected to answer at path deviceCode; only the first column of
                // the first row is read.
                Uri uri = Uri.parse("content://" + p + "/deviceCode");
                cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                // A null cursor, as when no provider has this authority, just moves on to the next
                // package.
                if (cursor == null) {
                    continue;
                }
                if (cursor.moveToFirst()) {
                    deviceCode = cursor.getString(0);
                    if (!TextUtils.isEmpty(deviceCode)) {
                        return deviceCode;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached only when no authority gave a non-empty code.
        return "";
    }
}
