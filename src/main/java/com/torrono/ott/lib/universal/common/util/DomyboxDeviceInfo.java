/*
 * Reads a serial and a device code from a content provider, and stores a usable device code in
 * default SharedPreferences under the key the caller passes. When the serial is empty or equals
 * DEFAULT_SN, it falls back to a device library and writes that library's code from a background
 * thread. initDeviceCode must run first, because it sets the static context and device that the
 * thread reads. A code is stored only when it is non-empty and not "ERROR" in any letter case.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravazo.devicesinfo.devices.Device;
import com.dravazo.devicesinfo.devices.DeviceFactory;

public class DomyboxDeviceInfo {

    public static final String DEFAULT_SN = "DMA11111120111111";
    private static Context mCon;
    private static Device mDevice;

    public static void initDeviceCode(Context context, String uuidKey) {
        mCon = context;

        String sn = null;
        ContentResolver contentResolver = mCon.getContentResolver();
        Cursor cursor = null;
        try {
            String internalUri = "content://DravaZoAuthoritiesDataProvider/TABLE_DEVICE_INFO";
            // Only the first row is read. Any exception while querying or reading leaves sn null,
            // which triggers the library fallback below.
            cursor = contentResolver.query(Uri.parse(internalUri), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                sn = cursor.getString(cursor.getColumnIndex("sn"));
                String deviceCode = cursor.getString(cursor.getColumnIndex("deviceCode"));
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCon).edit();
                if (!TextUtils.isEmpty(deviceCode) && !"ERROR".equalsIgnoreCase(deviceCode)) {
                    editor.putString(uuidKey, deviceCode);
                }
                // Commits even when nothing was put, so an unusable code leaves any earlier stored
                // value unchanged.
                editor.commit();
            }
        } catch (Exception e) {
            // 读取失败时按无序列号处理，改由设备接口获取
            sn = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(sn) || DEFAULT_SN.equals(sn)) {
            mDevice = DeviceFactory.getInstance().getDevice();
            if (mDevice != null) {
                mDevice.initDeviceInfo(mCon);
                // The device is fetched again after initDeviceInfo, and the thread started next
                // reads this static instance.
                mDevice = DeviceFactory.getInstance().getDevice();
                getDeviceCode(uuidKey);
            }
        }
    }


    private static void getDeviceCode(final String uuidKey) {
        // The code is read on a new thread so initDeviceCode returns without waiting. A reader
        // right after initialization may therefore not find the preference yet.
        new Thread() {
            @Override
            public void run() {
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mCon).edit();
                    String deviceCode = mDevice.getDeviceCode();
                    if (!TextUtils.isEmpty(deviceCode) && !"ERROR".equalsIgnoreCase(deviceCode)) {
                        editor.putString(uuidKey, deviceCode);
                    }
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
