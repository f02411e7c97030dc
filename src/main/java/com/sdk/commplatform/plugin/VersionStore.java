/*
 * Reads and writes encoded values in the private "epay" shared preferences: the last static
 * version and the downloaded SDK file hash. A null context reads as "", and a save with a null
 * context is skipped.
 */
package com.sdk.commplatform.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本号存储
 */
public class VersionStore {

    /**
     * Reassigned on every call with a context, so it only holds the last instance fetched.
     */
    private static SharedPreferences preferences;

    /**
     * 获得上一个静态版本号
     * @param context 上下文
     */
    public static String getStaticVersion(Context context) {
        if (context != null) {
            preferences = context.getSharedPreferences("epay",
                    Context.MODE_PRIVATE);
            return preferences.getString("staticVersion", "");
        }
        return "";
    }

    /**
     * 存储静态版本号
     * @param context 上下文
     * @param value 静态库版本
     */
    public static void saveStaticVersion(Context context, String value) {
        if (context != null) {
            preferences = context
                    .getSharedPreferences("epay", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("staticVersion", value);
            // commit writes synchronously, so the new version is stored before loadSdk goes on to
            // delete the download.
            editor.commit();
        }
    }

    public static String getSdkFileHash(Context context) {
        String result = "";
        if (context != null) {
            preferences = context
                    .getSharedPreferences("epay", Context.MODE_PRIVATE);
            // Stored encoded and encrypted. DynamicLoader decodes and decrypts it before comparing
            // it with the file's SHA-256.
            result = preferences.getString("sdkfilehash", "");
        }
        return result;
    }





}
