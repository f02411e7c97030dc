/*
 * Stand-in for the Dangbei pay SDK's logger (no registry serves the SDK): not part of the app.
 */
package com.dalsaria.dangbeipaysdknew.log;

import android.util.Log;

public class PayLog {
    public static void log(String msg) {
        Log.d("PayLog", msg);
    }
}
