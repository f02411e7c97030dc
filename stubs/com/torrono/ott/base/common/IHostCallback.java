/*
 * Stand-in: com.torrono.ott.base.common.IHostCallback is the AIDL interface of the plugin host app
 * (its HostService lives in another app and is not in this tree). Written AIDL-style by hand,
 * with only the members HostServiceHelper uses; no cross-process proxy.
 */
package com.torrono.ott.base.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHostCallback extends IInterface {

    void onCallback(int msgType, String json) throws RemoteException;

    abstract class Stub extends Binder implements IHostCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
