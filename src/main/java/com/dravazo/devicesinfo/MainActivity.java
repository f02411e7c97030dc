/*
 * Identifies the current device and logs its details. onCreate gets a Device from DeviceFactory
 * and reads its identifiers before and after initDeviceInfo. If no Device is available, it instead
 * reads the first row of the TABLE_DEVICE_INFO content provider and logs each column. Otherwise it
 * reads every property and starts a background thread to fetch the device code. That thread stores
 * the code in deviceCode and signals the UI-thread handler with message 1000, which logs the code
 * and shows it in a toast. Key releases are also logged.
 */
package com.dravazo.devicesinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dravazo.devicesinfo.devices.Device;
import com.dravazo.devicesinfo.devices.DeviceFactory;
import com.torrono.lib.app.R;

import java.util.Locale;

public class MainActivity extends Activity {
    protected static final String TAG = "MainActivity";
    /**
     * Written by the worker thread in getDeviceCode and read by the handler once message 1000
     * arrives; it stays empty until then.
     */
    private String deviceCode = "";
    private Device device;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1000 is the only what value sent, and it is sent by getDeviceCode's worker only
                // after deviceCode has been assigned.
                case 1000: {
                    Log.i("DeviceInfo", "-----" + deviceCode);
                    Toast.makeText(MainActivity.this,
                            "deviceCode: " + deviceCode, 1000).show();
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        // getDevice may return null, so each use below is guarded.
        device = DeviceFactory.getInstance().getDevice();
        if (device != null) {
            // The getters run before and after initDeviceInfo, so the logged hardware versions
            // show the effect of initialisation.
            test(device);
            Log.i("test", "1 deviceversion--" + device.getHardwareVersion());
            device.initDeviceInfo(this);
            test(device);
            Log.i("test", "2 deviceversion--" + device.getHardwareVersion());
        }
        // The device is fetched again, and the branch chosen below depends only on this second
        // result.
        device = DeviceFactory.getInstance().getDevice();
        if (device != null) {
            test(device);
            Log.i("test", "3 deviceversion--" + device.getHardwareVersion());
        }
        Locale locale=Locale.getDefault();
        Log.i("MainActivity", "language--------------------->"+locale.getLanguage());
        Log.i("MainActivity", "country--------------------->"+locale.getCountry());
        // With no Device available, the same fields are read from a content provider under the
        // DravaZoAuthoritiesDataProvider authority.
        if (device == null) {
            Cursor mCursor = null;
            String TABLE_DEVICE_INFO = "TABLE_DEVICE_INFO";
            Uri uri = Uri.parse("content://"
                    + "DravaZoAuthoritiesDataProvider" + "/" + TABLE_DEVICE_INFO);
            try {
                mCursor = getContentResolver().query(uri, null, null, null,
                        null);
                // Only the first row is logged; a null or empty cursor logs nothing.
                if (mCursor != null && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    Log.d(TAG, "---deviceName:" + mCursor.getString(mCursor.getColumnIndex("deviceName") ) );
                    Log.d(TAG, "---hardwareVersion:" + mCursor.getString(mCursor.getColumnIndex("hardwareVersion") ) );
                    Log.d(TAG, "---softwareVersion:" + mCursor.getString(mCursor.getColumnIndex("softwareVersion") ) );
                    Log.d(TAG, "---wlanMac:" + mCursor.getString(mCursor.getColumnIndex("wlanMac") ) );
                    Log.d(TAG, "---mac:" + mCursor.getString(mCursor.getColumnIndex("mac") ) );
                    Log.d(TAG, "---sn:" + mCursor.getString(mCursor.getColumnIndex("sn") ) );
                    Log.d(TAG, "---model:" + mCursor.getString(mCursor.getColumnIndex("model") ) );
                    Log.d(TAG, "--androidId:" + mCursor.getString(mCursor.getColumnIndex("androidId") ) );
                    Log.d(TAG, "---versionCode:" + mCursor.getString(mCursor.getColumnIndex("versionCode") ) );
                    Log.d(TAG, "--deviceCode:" + mCursor.getString(mCursor.getColumnIndex("deviceCode") ) );

                }

            } catch (Exception e) {
                // Any exception from the query or the column reads lands here; the cursor is still
                // closed in finally.
                Log.i("MainActivity", "Get deviceInfo error !");
            } finally {
                // Closing in finally releases the cursor on both the success path and the error
                // path.
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        } else {
            device.initDeviceInfo(this);
            device.getSN();
            String sn = device.getSN();
            String model = device.getModel();
            String mac = device.getMac();
            String softwareVersion = device.getSoftwareVersion();
            int versionCode = device.getVersionCode();
            String deviceName = device.getDeviceName();
            String androidId = device.getAndroidId(this);
            String hardwareVersion = device.getHardwareVersion();
            String wlanMac = device.getWlanMac();
            // The device code arrives later through the handler, so it is not part of the log line
            // below.
            getDeviceCode(device);

            Log.i("MainActivity", "------------------->mac : " + mac
                    + ", sn : " + sn + ",model: " + model
                    + " , softwareVersion : " + softwareVersion
                    + ", versionCode: " + versionCode + ", deviceName: "
                    + deviceName + ", androidId : " + androidId
                    + " , hardwareVersion : " + hardwareVersion
                    + " , wlanMac : " + wlanMac);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases are logged, and every event still goes to super so default key
        // handling is kept.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Log.i("test", "event keycode=" + event.getKeyCode());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Calls the getters only for their side effects; in DeviceRTK, for example, these getters fill
     * cached fields on their first successful call.
     */
    private void test(Device device) {
        device.getMac();
        device.getSN();
        device.getModel();
        device.getAndroidId(MainActivity.this);
        device.getWlanMac();
    }

    protected void getDeviceCode(final Device device) {
        // The lookup runs off the UI thread. If it throws, the stack trace is printed, no message
        // is sent and no toast appears.
        new Thread() {
            public void run() {
                try {
                    deviceCode = device.getDeviceCode();
                    handler.sendEmptyMessage(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
