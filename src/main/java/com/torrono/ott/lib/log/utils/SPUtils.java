/*
 * Thin SharedPreferences wrappers. Each call opens the named private preferences file, and each
 * write commits synchronously, blocking until it is stored.
 */
package com.torrono.ott.lib.log.utils;

import android.content.Context;

/**
 * SharedPreferences 工具类: each call names the preferences file (spName) it works on.
 */
public class SPUtils {

    public static String getString(Context context, String spName, String key, String defValue) {
        // Returns defValue when the key is absent from that file.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String spName, String key) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * 清空指定文件中的所有记录
     */
    public static void removeAllSPData(Context context, String spName) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
