/*
 * Stand-in for the Xiaomi statistics SDK (vendor, not served by any registry).
 * It lets the project's calls run and records nothing.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {
    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void recordPageStart(Context context, String page) {
    }

    public static void recordPageEnd() {
    }
}
