/*
 * Stand-in for the Mirono SDK's com.mirono.tvutils.Logger (vendor library, not served): writes to
 * the Android log.
 */
package com.mirono.tvutils;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.i("Mirono", msg);
    }
}
