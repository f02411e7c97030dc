/*
 * Wraps one SharedPreferences file, named by FILLNAME, with typed put and get helpers that pick
 * the accessor from the runtime type of the value or default, plus getAll, remove and clear. Each
 * method returns early on a null Context, and writes use synchronous commit.
 */
package com.torrono.ott.lib.universal.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SpUtil {

    /**
     * Not final and read on every call, so assigning it sends all later reads and writes to
     * another preferences file.
     */
    public static String FILLNAME = "config";

    /**
     * 根据传值的类型自动存放，指定存放的文件
     */
    public static void put(Context context, String key, Object object) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Only String, Integer, Boolean, Float and Long are stored; any other type or null skips
        // the put, though commit still runs.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }

    /**
     * 根据传入的初值，获取对应的values
     */
    public static Object get(Context context, String key, Object initial) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE);
        Object value = null;
        // The default's type picks the getter; for example, initial 0 reads an int. A null or
        // unsupported default returns null, and reading a key stored under another type throws
        // ClassCastException.
        if (initial instanceof String) {
            value = sp.getString(key, (String) initial);
        } else if (initial instanceof Integer) {
            value = sp.getInt(key, (Integer) initial);
        } else if (initial instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) initial);
        } else if (initial instanceof Float) {
            value = sp.getFloat(key, (Float) initial);
        } else if (initial instanceof Long) {
            value = sp.getLong(key, (Long) initial);
        }
        return value;
    }

    /**
     * 获取到所有的记录
     */
    public static Map<String, ?> getAll(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE);
        // The map comes straight from SharedPreferences and should be treated as read-only.
        return sp.getAll();
    }

    /**
     * 删除指定key
     */
    public static void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清空记录
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(FILLNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
