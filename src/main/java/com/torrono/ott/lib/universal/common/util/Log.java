/*
 * Wraps android.util.Log so a message is written only when BaseConfig.IS_DEBUG is true and both
 * tag and message are non-null; otherwise each call does nothing.
 */
package com.torrono.ott.lib.universal.common.util;

import com.torrono.ott.lib.universal.common.config.BaseConfig;

public class Log
{
    /**
     * All four levels use the same gate; only the android.util.Log method called differs.
     */
    public static void i(String tag, String msg)
    {
        if (BaseConfig.IS_DEBUG && tag != null && msg != null)
        {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg)
    {
        if (BaseConfig.IS_DEBUG && tag != null && msg != null)
        {
            android.util.Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg)
    {
        if (BaseConfig.IS_DEBUG && tag != null && msg != null)
        {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        if (BaseConfig.IS_DEBUG && tag != null && msg != null)
        {
            android.util.Log.e(tag, msg);
        }
    }
}
