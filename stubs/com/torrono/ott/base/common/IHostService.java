/*
 * Stand-in: com.torrono.ott.base.common.IHostService is the AIDL interface of the plugin host
 * app's HostService (another app, not in this tree). Written AIDL-style by hand, with only the
 * members HostServiceHelper uses. asInterface hands back a Stub living in this process (e.g. a
 * test's host service); a binder of another process gives null, since the host's transaction
 * codes are not known here.
 */
package com.torrono.ott.base.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IHostService extends IInterface {

    void registerPluginCallback(IHostCallback callback) throws RemoteException;

    void unregisterPluginCallback(IHostCallback callback) throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isPluginPackage(String packageName) throws RemoteException;

    boolean checkPluginExisted(String packageName) throws RemoteException;

    void killBackgroundProcesses(String packageName) throws RemoteException;

    void forceStopPackage(String packageName) throws RemoteException;

    boolean killApplicationProcess(String packageName) throws RemoteException;

    int installPackage(String packageFilePath, int installFlags) throws RemoteException;

    List<String> getPackageNameByPid(int pid) throws RemoteException;

    String getProcessNameByPid(int pid) throws RemoteException;

    void deletePackage(String packageName, int deleteFlag) throws RemoteException;

    void exitApk() throws RemoteException;

    void startActivity(String pkgName, String className, String action, String extras) throws RemoteException;

    void downloadAndInstallPackage(String pkgName) throws RemoteException;

    void startPackage(String pkgName) throws RemoteException;

    void startPackageWithExtras(String pkgName, String extras) throws RemoteException;

    abstract class Stub extends Binder implements IHostService {
        private static final String DESCRIPTOR = "com.torrono.ott.base.common.IHostService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHostService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IHostService ? (IHostService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
