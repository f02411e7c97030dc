/*
 * Exposes a speed string read from a bound local NetSpeedService through a singleton created on
 * first request. The constructor binds the service, and when the system delivers the connection,
 * MyServiceConnection stores the component name and binder and reads the speed. getUtilNetSpeed
 * re-runs that callback with the stored binder to refresh the value, so it returns null until the
 * first connection has arrived. unBindService releases the binding and clears the singleton, so
 * the next getInstance binds again.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torrono.ott.lib.universal.common.service.NetSpeedService;

public class NetSpeedUtil {
    private MyServiceConnection conn;
    private NetSpeedService.MyBinder myBinder;
    private Context mCon = null;
    private String utilNetSpeed;

    /**
     * Built from the first Context passed to getInstance; later contexts are ignored until
     * unBindService clears it.
     */
    private static NetSpeedUtil mInstance;

    private ComponentName mComponentName;
    private IBinder mIbinder;

    private NetSpeedUtil(Context context) {
        this.mCon = context;
        conn = new MyServiceConnection();
        mCon.bindService(new Intent(mCon, NetSpeedService.class), conn, Context.BIND_AUTO_CREATE);
    }

    public static NetSpeedUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetSpeedUtil(context);
        }
        return mInstance;
    }

    /**
     * Once unBindService has cleared conn, this returns a fixed message meaning "failed to get
     * current network speed" instead of a reading.
     */
    public String getUtilNetSpeed() {
        if (conn != null) {
            conn.onServiceConnected(mComponentName, mIbinder);
        } else {
            return "获取当前网速失败";
        }
        return utilNetSpeed;
    }


    public void unBindService() {
        if (mCon != null && conn != null) {
            mCon.unbindService(conn);
            conn = null;
            mInstance = null;
        }
    }

    /**
     * Reuses the existing connection object if there is one, otherwise creates a new one; it does
     * not set mInstance again.
     */
    public void bindService() {
        if (mCon != null) {
            if (conn != null) {
                mCon.bindService(new Intent(mCon, NetSpeedService.class), conn, Context.BIND_AUTO_CREATE);
            } else {
                conn = new MyServiceConnection();
                mCon.bindService(new Intent(mCon, NetSpeedService.class), conn, Context.BIND_AUTO_CREATE);
            }
        }
    }

    public class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mComponentName = name;
            mIbinder = service;
            // A null binder casts to null, so utilNetSpeed keeps its previous value.
            myBinder = (NetSpeedService.MyBinder) service;
            if (myBinder != null) {
                utilNetSpeed = myBinder.getnetspeed();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
