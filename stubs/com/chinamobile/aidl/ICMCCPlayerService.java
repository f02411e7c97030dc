/*
 * Stand-in: com.chinamobile.aidl.ICMCCPlayerService is the AIDL interface of the China Mobile
 * set-top box's CMCCPlayerService (a system service of the box ROM, not in this tree). Written
 * AIDL-style by hand, with only the member SysInfo calls. asInterface hands back a Stub living in
 * this process; a binder of another process gives null, since the ROM's transaction codes are
 * not known here.
 */
package com.chinamobile.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICMCCPlayerService extends IInterface {

    String getVersion() throws RemoteException;

    abstract class Stub extends Binder implements ICMCCPlayerService {
        private static final String DESCRIPTOR = "com.chinamobile.aidl.ICMCCPlayerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICMCCPlayerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICMCCPlayerService ? (ICMCCPlayerService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
