/*
 * Stand-in for DroidPlugin's client-side PluginManager (the plugin framework, shipped renamed
 * under com.dralerio.droidplugin; no registry serves it). DroidPlugin runs plugin apks inside
 * the app; this stand-in keeps only the bookkeeping of that. Its plugin service is itself, so it
 * is always connected. Installing an apk keeps its package name and version, read with the
 * PackageManager's archive info; deleting drops them. Plugins are not run here: a plugin's
 * launch Intent is only sent, and stopping one has nothing to stop. DroidPlugin's other half,
 * its hook that shows installed plugins through the app's own PackageManager, is the host's
 * part: standin.Device.Plugins on the test side asks this class.
 */
package com.dralerio.droidplugin.pm;

import android.app.ActivityThread;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private final Map<String, PackageInfo> installed = new ConcurrentHashMap<>();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /** True once bound to the plugin service, which is this stand-in itself. */
    public boolean isConnected() {
        return true;
    }

    /** Starts binding the plugin service; this stand-in is always bound. */
    public void connectToService() {
    }

    public List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        return new ArrayList<>(installed.values());
    }

    /** @return null when no such plugin is installed */
    public PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        return installed.get(packageName);
    }

    /** @return 1 when installed, -1 when the file is no apk */
    public int installPackage(String filepath, int flags) throws RemoteException {
        PackageInfo info = ActivityThread.currentApplication().getPackageManager().getPackageArchiveInfo(filepath, 0);
        if (info == null) return -1;
        installed.put(info.packageName, info);
        return 1;
    }

    public void deletePackage(String packageName, int flags) throws RemoteException {
        installed.remove(packageName);
    }

    /** forceStopPackage: no plugin process runs here, so there is nothing to stop. */
    public void c(String packageName) throws RemoteException {
    }
}
