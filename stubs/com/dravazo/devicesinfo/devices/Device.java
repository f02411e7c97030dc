/*
 * Stand-in for the Domybox device-info SDK's Device (vendor code, no registry serves it).
 * A box model's subclass reads the real values; this base knows no device code.
 */
package com.dravazo.devicesinfo.devices;

import android.content.Context;

public abstract class Device {
    protected Context mContext;

    public void initDeviceInfo(Context context) {
        mContext = context;
    }

    public String getDeviceCode() {
        return null;
    }
}
