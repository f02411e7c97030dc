/*
 * Stand-in for the obfuscated name of the Xiaomi statistics SDK's MiStatInterface
 * (vendor, not served by any registry); it hands on to the MiStatInterface stand-in.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class b_2 {
    public static void a(Context context, String appId, String appKey, String channel) {
        MiStatInterface.initialize(context, appId, appKey, channel);
    }

    public static void a(Context context, String page) {
        MiStatInterface.recordPageStart(context, page);
    }

    public static void a() {
        MiStatInterface.recordPageEnd();
    }
}
