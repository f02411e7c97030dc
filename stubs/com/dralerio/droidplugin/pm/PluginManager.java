/*
 * Stand-in for DroidPlugin's client-side PluginManager (the plugin framework, shipped renamed
 * under com.dralerio.droidplugin; no registry serves it). The real class talks to the
 * framework's PluginManagerService, which is not part of this app, so this client never
 * connects and answers as DroidPlugin's does while unconnected: no installed plugins (null),
 * install fails (-1), delete and stop do nothing.
 */
package com.dralerio.droidplugin.pm;

import android.content.pm.PackageInfo;
import android.os.RemoteException;

import java.util.List;

public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /** True once bound to the plugin service; there is none to bind here. */
    public boolean isConnected() {
        return false;
    }

    /** Starts binding the plugin service; with no service in this app nothing connects. */
    public void connectToService() {
    }

    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        return null;
    }

    /** @return 1 when installed */
    public int installPackage(String filepath, int flags) throws RemoteException {
        return -1;
    }

    public void deletePackage(String packageName, int flags) throws RemoteException {
    }

    /** forceStopPackage */
    public void c(String packageName) throws RemoteException {
    }
}
