/*
 * Stand-in: com.sharedata.IShareData is the AIDL interface of a Guangdong set-top box service
 * (package cn.gd.snm.snmcm, another app, not in this tree). Written AIDL-style by hand, with only
 * the getters WebInteractor.buildBoxInfo calls. asInterface hands back a Stub living in this
 * process (e.g. a test's service); a binder of another process gives null, since the vendor's
 * transaction codes are not known here.
 */
package com.sharedata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IShareData extends IInterface {

    String getUserId() throws RemoteException;

    String getUserName() throws RemoteException;

    String getToken() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getDeviceName() throws RemoteException;

    String getAppVersion() throws RemoteException;

    String getChannel() throws RemoteException;

    String getRegion() throws RemoteException;

    String getSecret() throws RemoteException;

    String getPlayUrl() throws RemoteException;

    String getCookie() throws RemoteException;

    String getSessionId() throws RemoteException;

    String getPackageName() throws RemoteException;

    String getAccountType() throws RemoteException;

    abstract class Stub extends Binder implements IShareData {
        private static final String DESCRIPTOR = "com.sharedata.IShareData";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShareData asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IShareData ? (IShareData) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
