/*
 * Connects a plugin app to the host app's bound service and exposes the host's package and process
 * operations as plain method calls. initHostService must run first: it stores the Context and
 * binds, and the ServiceConnection then stores the IHostService proxy and registers mCallback so
 * the host can push events back. Every wrapper reads the proxy once into a local and, when unbound
 * or on RemoteException, skips the call or returns a default (false, null or -110). Plugin
 * activity lifecycle events arriving on mCallback are parsed from JSON, tracked in mOnTopPlugin on
 * resume, and forwarded to the one registered IPluginActivityLifeCallback.
 */
package com.torrono.ott.lib.log.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torrono.ott.base.common.IHostCallback;
import com.torrono.ott.base.common.IHostService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主服务帮助类
 * <p>实例化一个ServiceConnection来获取服务端内容
 * <p>通过Binder的disconnected来实现插件和宿主的断开检测
 */
public class HostServiceHelper {

    private static final String TAG = "wtf";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HostServiceHelper INSTANCE = null;
    private Context mContext;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; wrappers treat null as not
     * connected.
     */
    private IHostService mHostService;

    /**
     * Codes compared against msgType in onCallback; the four package codes are matched but take no
     * action, and the nine activity codes from 0x1005 to 0x100D are dispatched to
     * callbackPluginActivityLifeCircle.
     */
    public static final int MSG_TYPE_PACKAGE_INSTALL_SUCCESS = 0x1001;
    public static final int MSG_TYPE_PACKAGE_INSTALL_FAILURE = 0x1002;
    public static final int MSG_TYPE_PACKAGE_DOWNLOAD_FAILURE = 0x1003;
    public static final int MSG_TYPE_PACKAGE_DOWNLOAD_PROGRESS = 0x1004;

    public static final int MSG_TYPE_PLUGIN_ACTIVITY_CREATE = 0x1005;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_START = 0x1006;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_RESUME = 0x1007;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_PAUSE = 0x1008;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_STOP = 0x1009;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_DESTROY = 0x100A;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_NEW_INTENT = 0x100B;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_RESTART = 0x100C;
    public static final int MSG_TYPE_PLUGIN_ACTIVITY_USER_LEAVING = 0x100D;

    /**
     * Binder stub handed to the host in registerPluginCallback; the host calls onCallback with a
     * message code and a JSON payload, and unknown codes are ignored.
     */
    private IHostCallback mCallback = new IHostCallback.Stub() {
        @Override
        public void onCallback(int msgType, String jsonStr) throws RemoteException {
            switch (msgType) {
                case MSG_TYPE_PACKAGE_INSTALL_SUCCESS:
                    break;

                case MSG_TYPE_PACKAGE_INSTALL_FAILURE:
                    break;

                case MSG_TYPE_PACKAGE_DOWNLOAD_FAILURE:
                    break;

                case MSG_TYPE_PACKAGE_DOWNLOAD_PROGRESS:
                    break;

                case MSG_TYPE_PLUGIN_ACTIVITY_CREATE:
                case MSG_TYPE_PLUGIN_ACTIVITY_START:
                case MSG_TYPE_PLUGIN_ACTIVITY_RESUME:
                case MSG_TYPE_PLUGIN_ACTIVITY_PAUSE:
                case MSG_TYPE_PLUGIN_ACTIVITY_STOP:
                case MSG_TYPE_PLUGIN_ACTIVITY_DESTROY:
                case MSG_TYPE_PLUGIN_ACTIVITY_NEW_INTENT:
                case MSG_TYPE_PLUGIN_ACTIVITY_RESTART:
                case MSG_TYPE_PLUGIN_ACTIVITY_USER_LEAVING:
                    callbackPluginActivityLifeCircle(msgType, jsonStr);
                    break;

                default:
                    break;
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in an IHostService proxy; the field is set before
            // registering so wrappers can use the service even if registration throws.
            mHostService = IHostService.Stub.asInterface(service);
            Log.i(TAG, "host service connected!");

            try {
                // Hands mCallback to the host; lifecycle messages reach
                // callbackPluginActivityLifeCircle only through this registered stub.
                mHostService.registerPluginCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "host service disconnected!");

            // Unregistering is attempted on the old proxy and a RemoteException is only printed,
            // so the cleanup below still runs.
            try {
                if (mHostService != null) {
                    mHostService.unregisterPluginCallback(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Cleared before rebinding so wrappers called in the gap return their defaults instead
            // of calling the lost proxy.
            mHostService = null;

            // Binds again at once; the new proxy comes back through onServiceConnected once the
            // host service is available.
            connectHost();
        }
    };

    /**
     * Package name of the plugin last reported resumed by the host; initHostService sets it to
     * this app's own package name, and otherwise it changes only on
     * MSG_TYPE_PLUGIN_ACTIVITY_RESUME.
     */
    private String mOnTopPlugin;

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static HostServiceHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (HostServiceHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HostServiceHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private so getInstance is the only way to obtain the helper.
     */
    private HostServiceHelper() {
    	
    }

    /**
     * Must be called before any wrapper does useful work, since connectHost and releaseHostService
     * do nothing while mContext is null. Calling it again binds with the new context and resets
     * mOnTopPlugin.
     */
    public void initHostService(Context context) {
        mContext = context;
        mOnTopPlugin = mContext.getPackageName();

        connectHost();
    }

    private void connectHost() {
        if (mContext != null) {
            // 插件包名去掉 ".plugin" 后缀即为宿主包名
            Intent service = new Intent();
            String pkgName = mContext.getPackageName();
            // For example "a.b.plugin" becomes "a.b" by cutting at the last dot; a name without
            // the suffix is used as is, so the service is looked up in this app's own package.
            if (pkgName.endsWith(".plugin")) {
                pkgName = pkgName.substring(0, pkgName.lastIndexOf("."));
            }
            service.setComponent(new ComponentName(pkgName, "com.torrono.ott.base.common.service.HostService"));
            // BIND_AUTO_CREATE starts the host service if it is not running; the connection result
            // arrives later through mServiceConnection, so mHostService may still be null when
            // this returns.
            mContext.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);

            Log.i(TAG, "start connecting host service!");
        }
    }

    public void releaseHostService() {
        if (mContext != null) {
            // Unbinds the same ServiceConnection that connectHost bound; with no context it does
            // nothing.
            mContext.unbindService(mServiceConnection);

            Log.i(TAG, "release host service connection!");
        }
    }

    public boolean isConnected() {
        boolean connected = false;
        // Each wrapper copies the field to a local first, so a disconnect that sets mHostService
        // to null between the check and the call cannot cause a NullPointerException.
        IHostService hostService = mHostService;

        if (hostService != null) {
            try {
                // Reports the host's own answer, so a bound proxy can still return false.
                connected = hostService.isConnected();
                Log.i(TAG, "host service isConnected:" + connected);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return connected;
    }

    public boolean isPluginPackage(String packageName) {
        boolean isPlugin = false;

        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                isPlugin = hostService.isPluginPackage(packageName);
                Log.i(TAG, "isPluginPackage:" + isPlugin);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return isPlugin;
    }

    public boolean checkPluginExisted(String packageName) {
        boolean isExisted = false;

        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                isExisted = hostService.checkPluginExisted(packageName);
                Log.i(TAG, "checkPluginExisted:" + isExisted);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return isExisted;
    }

    /**
     * Void wrappers like this one give the caller no sign of failure: with no connection the
     * request is skipped and a RemoteException is only printed.
     */
    public void killBackgroundProcesses(String packageName) {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.killBackgroundProcesses(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void forceStopPackage(String packageName) {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.forceStopPackage(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean killApplicationProcess(String packageName) {
        boolean res = false;
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                res = hostService.killApplicationProcess(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return res;
    }


    public int installPackage(String packageFilePath, int installFlags) {
        // 未连接宿主服务时返回的失败状态码
        int status = -110;

        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                // A RemoteException also leaves status at -110, the same value returned when
                // unbound.
                status = hostService.installPackage(packageFilePath, installFlags);
                Log.i(TAG, "installPackage:" + status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    public List<String> getPackageNameByPid(int pid) {
        List<String> packageName = null;

        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                packageName = hostService.getPackageNameByPid(pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Returns null, not an empty list, when unbound or when the remote call throws.
        return packageName;
    }

    public String getProcessNameByPid(int pid) {
        String processName = null;
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                processName = hostService.getProcessNameByPid(pid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Likewise null when unbound or on RemoteException.
        return processName;
    }

    public void deletePackage(String packageName, int deleteFlag) {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.deletePackage(packageName, deleteFlag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void exitApk() {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.exitApk();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void startActivity(String pkgName, String className, String action, String extras) {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.startActivity(pkgName, className, action, extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void downloadAndInstallPackage(String pkgName) {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.downloadAndInstallPackage(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拉起对应包名的 APP
     *
     * @param pkgName 包名
     */
    public void startPackage(String pkgName) {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.startPackage(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void startPackageWithExtras(String pkgName, String extras) {
        IHostService hostService = mHostService;
        if (hostService != null) {
            try {
                hostService.startPackageWithExtras(pkgName, extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns this app's own package name until the first resume message arrives, and null before
     * initHostService.
     */
    public String getOnTopPlugin() {
        return mOnTopPlugin;
    }

    /**
     * Implemented by the app to observe activity lifecycle events the host reports for plugins;
     * each method receives the package name and component name taken from the JSON payload, empty
     * when missing.
     */
    public interface IPluginActivityLifeCallback {
        void onPluginActivityCreated(String pkgName, String className);

        void onPluginActivityStart(String pkgName, String className);

        void onPluginActivityResume(String pkgName, String className);

        void onPluginActivityPause(String pkgName, String className);

        void onPluginActivityStop(String pkgName, String className);

        void onPluginActivityDestroy(String pkgName, String className);

        void onPluginActivityNewIntent(String pkgName, String className);

        void onPluginActivityRestart(String pkgName, String className);

        void onPluginUserLeaving(String pkgName, String className);
    }

    private IPluginActivityLifeCallback mPluginActivityLifeCallback;

    /**
     * One listener is kept: a new registration replaces the previous one and null turns dispatch
     * off, while logging and mOnTopPlugin tracking continue.
     */
    public void registerPluginActivityLifeCallback(IPluginActivityLifeCallback callback) {
        mPluginActivityLifeCallback = callback;
    }

    /**
     * The host sends one message type per call, so exactly one of the blocks below matches. If
     * building JSONObject throws JSONException, no callback fires.
     */
    private void callbackPluginActivityLifeCircle(int msgType, String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString falls back to an empty string for a missing key, so {"packageName":"a.b"}
            // yields componentName ""; a non-string value is converted to its string form.
            String pkgName = json.optString("packageName", "");
            String activityClsName = json.optString("componentName", "");
            // Each block logs first, so events show in logcat whether or not a listener is set.
            if (MSG_TYPE_PLUGIN_ACTIVITY_CREATE == msgType) {
                Log.i(TAG, "onCreate:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityCreated(pkgName, activityClsName);
                }
            }
            if (MSG_TYPE_PLUGIN_ACTIVITY_START == msgType) {
                Log.i(TAG, "onStart:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityStart(pkgName, activityClsName);
                }
            }
            if (MSG_TYPE_PLUGIN_ACTIVITY_RESUME == msgType) {
                Log.i(TAG, "onResume:" + pkgName);

                // Updated before the listener check, so getOnTopPlugin follows resumes even when
                // no listener is registered.
                mOnTopPlugin = pkgName;
                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityResume(pkgName, activityClsName);
                }
            }
            if (MSG_TYPE_PLUGIN_ACTIVITY_PAUSE == msgType) {
                Log.i(TAG, "onPause:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityPause(pkgName, activityClsName);
                }
            }
            if (MSG_TYPE_PLUGIN_ACTIVITY_STOP == msgType) {
                Log.i(TAG, "onStop:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityStop(pkgName, activityClsName);
                }
            }
            if (MSG_TYPE_PLUGIN_ACTIVITY_DESTROY == msgType) {
                Log.i(TAG, "onDestroy:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityDestroy(pkgName, activityClsName);
                }
            }
            if (MSG_TYPE_PLUGIN_ACTIVITY_NEW_INTENT == msgType) {
                Log.i(TAG, "onNewIntent:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityNewIntent(pkgName, activityClsName);
                }
            }

            if (MSG_TYPE_PLUGIN_ACTIVITY_RESTART == msgType) {
                Log.i(TAG, "onRestart:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginActivityRestart(pkgName, activityClsName);
                }
            }

            if (MSG_TYPE_PLUGIN_ACTIVITY_USER_LEAVING == msgType) {
                Log.i(TAG, "onUserLeaving:" + pkgName);

                if (mPluginActivityLifeCallback != null) {
                    mPluginActivityLifeCallback.onPluginUserLeaving(pkgName, activityClsName);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
