/*
 * Stand-in for the Mirono SDK's com.mirono.tvutils.SharedPrefs (vendor library, not served): a
 * singleton over the SharedPreferences file "mirono".
 */
package com.mirono.tvutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static final SharedPrefs instance = new SharedPrefs();
    private SharedPreferences prefs;

    public static SharedPrefs getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("mirono", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
