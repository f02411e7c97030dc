/*
 * Lets a WebView page drive the device through @JavascriptInterface methods. It covers volume,
 * storage paths, downloads, CA-card and set-top-box identifiers, preferences, files, installed
 * apps, log upload and ping/traceroute diagnostics. Each instance holds the host Activity, a
 * channel code and an IBasicWebInteractorCallback. Results that arrive later (download progress
 * and status, network broadcasts, ping and traceroute output) go through private helpers that post
 * to the UI thread and then call the callback. init() registers the network and CA broadcast
 * receivers for one channel code and release() removes them; the two boolean flags stop a receiver
 * from being registered or unregistered twice. Many methods branch on a channel code, either
 * mChannelCode or the global BaseConfig.CHANNEL_CODE, and reach vendor classes by reflection,
 * returning null or 0 when a lookup fails.
 */
package com.torrono.ott.lib.universal.web.interactor;

import android.app.Activity;
import android.app.DevInfoManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telritec.sdp.hn.client.HnPgtClient;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.log.LogManager;
import com.torrono.ott.lib.log.LogModule;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.download.DownloadController;
import com.torrono.ott.lib.universal.common.http.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.universal.common.http.IOnProgressChangeListener;
import com.torrono.ott.lib.universal.common.service.NetSpeedService;
import com.torrono.ott.lib.universal.common.tool.WebActivityHelper;
import com.torrono.ott.lib.universal.common.util.AndroidUtil;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.CommandUtil;
import com.torrono.ott.lib.universal.common.util.DeviceIdUtil;
import com.torrono.ott.lib.universal.common.util.FileUtil;
import com.torrono.ott.lib.universal.common.util.NetSpeedUtil;
import com.torrono.ott.lib.universal.common.util.TracerouteContainer;
import com.torrono.ott.lib.universal.common.util.TracerouteWithPingUtil;
import com.torrono.ott.lib.universal.common.util.UsbPathUtil;
import com.torrono.ott.lib.universal.web.whitelist.WhiteFilter;
import com.sdk.commplatform.PluginManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础JS交互类
 */
public class BasicWebInteractor {

    /**
     * Host activity, used as the Context for nearly every call; several methods return an error
     * code such as -1, 0 or "" when it is null instead of touching the device.
     */
    private Activity mActivity;
    /**
     * Channel code passed to the constructor and compared case-insensitively in getCAInfo,
     * getAreaID, getIpAddr, getSTBId, init and release; exitAPK and getDeviceInfo test
     * BaseConfig.CHANNEL_CODE instead.
     */
    private String mChannelCode;
    /**
     * Receiver of every event pushed back to the page; each forwarding runnable checks it for null
     * on the UI thread, so a null callback silently drops events.
     */
    private IBasicWebInteractorCallback mInteractorCallback;

    /**
     * 是否已经注册了网络状态改变监听广播，防止多次注册，重复监听
     */
    private boolean mIsRegistNetReceiver;
    /**
     * 是否已经注册了CA状态改变监听广播，防止多次注册，重复监听
     */
    private boolean mIsRegistCAReceiver;
    /**
     * 安徽合肥监听到的CA插拔状态
     */
    private String mCAStatus;

    /**
     * 下载监听
     */
    private IOnProgressChangeListener mDownloadProgressListener = new IOnProgressChangeListener() {
        // Progress carries only position and total, with no URL, and this one listener object is
        // handed to every startDownload call.
        @Override
        public void onProgressChange(final long position, final long total) {
            // Progress callbacks come from DownloadController and are re-posted to the UI thread
            // before they reach the page.
            jsOnDownloadProgressChanged(position, total);
        }
    };
    /**
     * Shared by all downloads like the progress listener, but this event carries the URL, so the
     * page can tell which download changed state.
     */
    private IOnDownLoadStatusChangeListener mDownloadStatusListener = new IOnDownLoadStatusChangeListener() {
        @Override
        public void onDownloadStatusChange(final String url, final int status) {
            // Status codes pass through unchanged; their meaning is defined by DownloadController.
            jsOnDownloadStatusChangedListener(url, status);
        }
    };

    /**
     * 网路状态广播监听
     */
    private BroadcastReceiver mNetStatusChangeReceiver = new BroadcastReceiver() {

        // Registered only through registNetStatusChangeReceiver, for the Wi-Fi state and
        // connectivity actions.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras, or with any other action, are ignored.
            if (intent != null && intent.getExtras() != null
                    && (intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION || intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The link state comes from an "ethernet_state" extra; if that extra is missing or
                // is not a Boolean, no event is sent at all.
                Object netState = intent.getExtras().get("ethernet_state");
                if (netState != null && netState instanceof Boolean) {
                    if ((Boolean) intent.getExtras().get("ethernet_state")) {// 网络连接
                        // 1 means connected and 0 disconnected, as delivered to
                        // onNetStatusChanged.
                        jsOnNetStatusChanged(1);
                    } else {// 网络断开连接
                        jsOnNetStatusChanged(0);
                    }
                }
            }
        }
    };

    /**
     * 监听CA状态改变广播
     */
    private BroadcastReceiver mCASatausChangeReceiver = new BroadcastReceiver() {

        // Only updates mCAStatus; nothing is pushed to the page, which has to poll getCAStatus to
        // see the change.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "cn.ccdt.provider.notification.cas.scardStatusChanged".equalsIgnoreCase(intent.getAction())) {
                String status = intent.getStringExtra("status");
                // "ready" and "removed" are matched ignoring case and "reversed" exactly; any
                // other status leaves the previous value in place.
                if ("ready".equalsIgnoreCase(status)) {
                    mCAStatus = "ready";
                } else if ("removed".equalsIgnoreCase(status)) {
                    mCAStatus = "removed";
                } else if ("reversed".equals(status)) {
                    mCAStatus = "reversed";
                }
            }
        }
    };

    /**
     * Starts an activity in this app's own package by class name; an unknown class makes
     * startActivity throw, and that exception is not caught here.
     */
    @JavascriptInterface
    public void gotoActivity(String classname) {
        Intent intent = new Intent();
        intent.setClassName(mActivity, classname);
        mActivity.startActivity(intent);
    }

    /**
     * The no-argument overload starts nothing; it only finishes the host activity, and does
     * nothing when there is none.
     */
    @JavascriptInterface
    public void gotoActivity() {
        if (mActivity != null)
            mActivity.finish();
    }

    /**
     * Only stores references; no receivers are registered until init() is called.
     */
    public BasicWebInteractor(Activity activity, String channelCode, IBasicWebInteractorCallback callback) {
        mActivity = activity;
        mChannelCode = channelCode;
        mInteractorCallback = callback;
    }

    /**
     * 退出APK
     */
    @JavascriptInterface
    public void exitAPK() {

        if (mActivity == null) return;

        // Tests the global BaseConfig.CHANNEL_CODE, not mChannelCode. For this one channel the app
        // sends the user to the home screen and finishes the activity, and the process stays
        // alive. Every other channel also kills its own process.
        if ("topway".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            // 回到机顶盒主页面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else {
            mActivity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }

    @JavascriptInterface
    public int getScreenWidth() {
        return AndroidUtil.getScreenWidth(mActivity, true);
    }

    @JavascriptInterface
    public int getScreenHeight() {
        return AndroidUtil.getScreenHeight(mActivity, true);
    }

    @JavascriptInterface
    public String getApkVersionName() {
        return AndroidUtil.getVersionName(mActivity);
    }

    @JavascriptInterface
    public int getApkVersionCode() {
        return AndroidUtil.getVersionCode(mActivity);
    }

    @JavascriptInterface
    public String getApkPackageName() {
        return mActivity.getPackageName();
    }

    @JavascriptInterface
    public String getChannelCode() {
        // Returns "" rather than the stored channel code when no activity is attached.
        return mActivity != null ? mChannelCode : "";
    }

    /**
     * Moves the music stream one platform step up and shows the system volume UI; returns 0 on
     * success and -1 without an activity.
     */
    @JavascriptInterface
    public int upSystemVolume() {

        if (mActivity != null) {
            AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Mirror of upSystemVolume: one platform step down, with the same 0 / -1 return codes.
     */
    @JavascriptInterface
    public int downSystemVolume() {

        if (mActivity != null) {
            AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Raises the music stream by 3 steps and clamps at the maximum. With a maximum of 15: current
     * 13 gives 16 >= 15, so the volume is set to 15; current 10 gives 13.
     */
    @JavascriptInterface
    public int upMusicVolume() {

        if (mActivity != null) {
            AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (streamVolume + 3 >= streamMaxVolume) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, AudioManager.FLAG_SHOW_UI);
            } else {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume + 3, AudioManager.FLAG_SHOW_UI);
            }
        } else {
            return -1;
        }

        return 0;
    }

    @JavascriptInterface
    public int downMusicVolume() {

        // Lowers the music stream by 3 and clamps at 0. Current 2 gives -1 <= 0, so the volume is
        // set to 0; current 7 gives 4.
        if (mActivity != null) {
            AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (streamVolume - 3 <= 0) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            } else {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume - 3, AudioManager.FLAG_SHOW_UI);
            }
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * JavaScript bridge calls arrive on a WebView background thread, so the flag is posted to the
     * UI thread before the callback sees it.
     */
    @JavascriptInterface
    public void setIsHandleAllKeyByEPG(final boolean flag) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInteractorCallback != null) {
                        mInteractorCallback.onSetIsHandleAllKeyByEPG(flag);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void setNeedInterceptKeyEvent(boolean needInterceptKeyEvent) {
        // Writes a static flag in BaseConfig, so it affects every reader in the process, not just
        // this interactor.
        BaseConfig.NEED_INTERCEPT_KEY_EVENT = needInterceptKeyEvent;
    }

    @JavascriptInterface
    public void reloadHomePage() {
        // Without a network a short toast is shown and the callback is never reached.
        if (!WebActivityHelper.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "无网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInteractorCallback != null) {
                        mInteractorCallback.onReloadHomePage();
                    }
                }
            });
        }
    }

    /**
     * Tries candidate directories in this order: public Downloads, external storage root, app
     * external cache, the data directory plus "/data/" (created if missing), then "mnt/sdcard/".
     * Returns the first one that exists with a trailing "/", or "" if none does.
     */
    @JavascriptInterface
    public String getDownloadCacheDir() {

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!dir.exists())
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!dir.exists() && mActivity != null && mActivity.getExternalCacheDir() != null)
            dir = new File(mActivity.getExternalCacheDir().getAbsolutePath());
        if (!dir.exists())
            dir = new File(Environment.getDataDirectory() + "/data/");
        // mkdir is tried only at this point, when dir holds the data-directory candidate, because
        // each earlier missing candidate has already been replaced.
        if (!dir.exists())
            dir.mkdir();
        if (!dir.exists())
            dir = new File("mnt/sdcard/");
        if (!dir.exists())
            return "";

        return dir.getAbsolutePath() + "/";
    }

    /**
     * Repeats the directory chain of getDownloadCacheDir and appends fileName unchecked, so a
     * change to one chain must be made in both. Example: ".../Download/" plus "a.apk" gives
     * ".../Download/a.apk"; with no usable directory it returns "" with no name.
     */
    @JavascriptInterface
    public String getDownloadCachePath(String fileName) {

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists())
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (!dir.exists() && mActivity != null && mActivity.getExternalCacheDir() != null)
            dir = new File(mActivity.getExternalCacheDir().getAbsolutePath());
        if (!dir.exists())
            dir = new File(Environment.getDataDirectory() + "/data/");
        if (!dir.exists())
            dir.mkdir();
        if (!dir.exists())
            dir = new File("mnt/sdcard/");
        if (!dir.exists())
            return "";

        return dir.getAbsolutePath() + "/" + fileName;
    }

    @JavascriptInterface
    public String getAvailableStorageList() {

        // A null or empty list gives "[]"; otherwise the result is a JSON array of path strings,
        // for example ["/mnt/usb/sda1"].
        ArrayList<String> storageList = UsbPathUtil.getAvailableStorageList(mActivity);
        if (storageList == null || storageList.size() <= 0)
            return "[]";

        JSONArray array = new JSONArray(storageList);

        return array.toString();
    }

    @JavascriptInterface
    public String getAvailableExtendStorageList() {
        // Same shape as getAvailableStorageList, but built from the extended-storage list.
        ArrayList<String> storageList = UsbPathUtil.getAvailableExtendStorageList(mActivity);
        if (storageList == null || storageList.size() <= 0)
            return "[]";

        JSONArray array = new JSONArray(storageList);
        return array.toString();
    }

    @JavascriptInterface
    public String getRelocatedPlayUrl(String playUrl, String playDataUrl) {
        return AndroidUtil.getRelocatedPlayUrl(playUrl, playDataUrl);
    }

    @Deprecated
    public void loadSoundFromAsset(String assetPath, String keyCode) {

    }

    /**
     * 下载指定的url
     */
    @JavascriptInterface
    public int startDownload(String localPath, String url) {

        // Return code 0 only means the download was handed to the controller; completion and
        // failure are reported later through mDownloadStatusListener.
        if (localPath == null || url == null)
            return -1;

        String fileName = localPath;

        // 拼装文件名
        if (localPath.endsWith(File.separator)) {
            int pos = url.lastIndexOf('/');
            if (pos == -1)
                return -1;

            fileName += url.substring(pos + 1);
        }

        // 创建文件
        File localFile = new File(fileName);
        // Missing parent directories are created; if that fails the method returns -1 before
        // anything is downloaded.
        if (!localFile.getParentFile().exists() && !localFile.getParentFile().mkdirs())
            return -1;
        // Pre-creates an empty target file; an IOException is only logged, and the existence check
        // below turns it into -1.
        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!localFile.exists())
            return -1;

        // Passes the two shared listeners, so every event for this URL comes back through
        // jsOnDownloadProgressChanged and jsOnDownloadStatusChangedListener.
        DownloadController.getInstance().startDownload(url, fileName, 0,
                0, 0, null, mDownloadProgressListener,
                mDownloadStatusListener);

        return 0;
    }

    @JavascriptInterface
    public void stopDownload(String url) {
        DownloadController.getInstance().stopDownload(url);
    }

    @JavascriptInterface
    public void stopAllDownload() {
        DownloadController.getInstance().stopAllDownload();
    }

    @JavascriptInterface
    public void cancelDownload(String url) {
        DownloadController.getInstance().cancelDownload(url);
    }

    @JavascriptInterface
    public void cancleAllDownload() {
        // Pages call this method under the name cancleAllDownload, so renaming it breaks those
        // callers; it delegates to the controller's cancelAllDownload.
        DownloadController.getInstance().cancelAllDownload();
    }

    /**
     * Progress may come from a download thread; the event is posted to the UI thread and dropped
     * if no activity is attached.
     */
    private void jsOnDownloadProgressChanged(final long position, final long total) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInteractorCallback != null) {
                        mInteractorCallback.onDownloadProgressChanged(position, total);
                    }
                }
            });
        }
    }

    /**
     * Same hop to the UI thread as the progress helper; status and URL are forwarded unchanged.
     */
    private void jsOnDownloadStatusChangedListener(final String url, final int what) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInteractorCallback != null) {
                        mInteractorCallback.onDownloadStatusChangedListener(url, what);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public String getCAStatus() {
        // null until registCASatausChangeReceiver seeds it or a broadcast updates it; after that
        // it is "ready", "removed" or "reversed".
        return mCAStatus;
    }

    @JavascriptInterface
    public String getCAInfo() {
        // Only three channel codes are handled; any other channel, and any reflection failure,
        // returns null.
        String caInfo = null;
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {

            try {
                // Calls the hidden android.os.SystemProperties.get(key, default) by reflection;
                // the default "0" for an unset property is what registCASatausChangeReceiver
                // treats as "no card".
                Class<?> classType = Class.forName("android.os.SystemProperties");
                Method getInt = classType.getMethod("get", new Class[]{String.class, String.class});
                caInfo = (String) getInt.invoke(classType, new Object[]{"persist.sys.IpOta.ScardSn", "0"});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if ("topway".equalsIgnoreCase(mChannelCode)) {
            try {
                // Creates the vendor CA object, calls getCaInfo, and reads the public field
                // userSerialNumber from the returned object; any exception leaves caInfo null.
                Class clazz = Class.forName("org.dtvmx.ca.udrmca.UDRMCASystem");
                Object caObj = clazz.newInstance();
                Method method = clazz.getMethod("getCaInfo");

                Object obj = null;
                obj = method.invoke(caObj);
                clazz = Class.forName("org.dtvmx.ca.udrmca.UDRMCaInfo");
                Field field = clazz.getField("userSerialNumber");
                caInfo = (String) field.get(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("guoan_beijing".equalsIgnoreCase(mChannelCode)) {
            try {
                // Gets the manager from the static getCAManager, then the card from getCardInfo,
                // then its serial number and card id, and packs them as {"SerialNumber":...,
                // "CardId":...}.
                Class<?> classType = Class.forName("org.ngb.toolkit.ca.CAManager");
                Method getCAManagger = classType.getMethod("getCAManager");
                Object caManager = getCAManagger.invoke(null);
                Class<?> cardType = Class.forName("org.ngb.toolkit.ca.CACard");
                Method getCardInfo = classType.getMethod("getCardInfo");
                Object cardInfo = getCardInfo.invoke(caManager);
                Method getSerialNumber = cardType.getMethod("getSerialNumber");
                Method getCardId = cardType.getMethod("getCardId");
                String serialNumber = (String) getSerialNumber.invoke(cardInfo);
                String cardId = (String) getCardId.invoke(cardInfo);
                JSONObject json = new JSONObject();
                json.put("SerialNumber", serialNumber);
                json.put("CardId", cardId);
                caInfo = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return caInfo;
    }

    @JavascriptInterface
    public int getAreaID() {
        // Starts at 0 and stays 0 for other channels and on any failure, so the caller cannot tell
        // these apart from a real area id of 0.
        int areaID = 0;
        if ("topway".equalsIgnoreCase(mChannelCode)) {
            try {
                Class clazz = Class.forName("org.dtvmx.ca.udrmca.UDRMCASystem");
                Object caObj = clazz.newInstance();
                Method method = clazz.getMethod("getOTAInfo");

                Object obj = null;
                obj = method.invoke(caObj);
                clazz = Class.forName("org.dtvmx.ca.udrmca.UDRMCaOTAInfo");
                Field field = clazz.getField("nAreaId");
                // The field value is cast to Integer; a missing field or a value of another type
                // throws, and the catch leaves areaID at 0.
                areaID = (Integer) (field.get(obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return areaID;
    }

    /**
     * 获取IP地址
     */
    @JavascriptInterface
    public String getIpAddr() {
        String ipAddr = null;
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            try {
                Class<?> classType = Class.forName("android.os.SystemProperties");
                Method getInt = classType.getMethod("get", new Class[]{String.class, String.class});
                ipAddr = (String) getInt.invoke(classType, new Object[]{"dhcp.eth0.ipaddress", "0.0.0.0"});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return ipAddr;
    }

    /**
     * 获取机顶盒的ID
     */
    @JavascriptInterface
    public String getSTBId() {
        // Same reflective property read as getIpAddr; the result is null for other channels and
        // "0" when the property is unset.
        String stbId = null;
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            try {
                Class<?> classType = Class.forName("android.os.SystemProperties");
                Method getInt = classType.getMethod("get", new Class[]{String.class, String.class});
                stbId = (String) getInt.invoke(classType, new Object[]{"persist.sys.IpOta.Sn", "0"});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return stbId;
    }

    @JavascriptInterface
    public void registNetStatusChangeReceiver() {

        // The flag is set before the registration is posted, so a second call made before the
        // runnable runs is still ignored.
        if (mActivity != null && !mIsRegistNetReceiver) {
            mIsRegistNetReceiver = true;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    mActivity.registerReceiver(mNetStatusChangeReceiver, intentFilter);
                }
            });
        }
    }

    @JavascriptInterface
    public void unRegistNetStatusChangeReceiver() {

        // Clears the flag first and unregisters on the UI thread; a call while not registered does
        // nothing.
        if (mActivity != null && mIsRegistNetReceiver) {
            mIsRegistNetReceiver = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.unregisterReceiver(mNetStatusChangeReceiver);
                }
            });
        }
    }

    /**
     * 注册CA插拔广播接收器
     */
    @JavascriptInterface
    public void registCASatausChangeReceiver() {
        // The broadcast only reports changes, so the status is seeded first: a null or "0"
        // getCAInfo result gives "removed", anything else "ready". Channels that getCAInfo does
        // not handle always start at "removed".
        if (mActivity != null && !mIsRegistCAReceiver) {
            String caInfo = getCAInfo();
            if (caInfo == null || caInfo.equals("0")) {
                mCAStatus = "removed";
            } else {
                mCAStatus = "ready";
            }
            mIsRegistCAReceiver = true;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("cn.ccdt.provider.notification.cas.scardStatusChanged");
                    mActivity.registerReceiver(mCASatausChangeReceiver, intentFilter);
                }
            });
        }

    }

    /**
     * 解除注册CA插拔广播接收器
     */
    @JavascriptInterface
    public void unRegistCASatausChangeReceiver() {
        if (mActivity != null && mIsRegistCAReceiver) {
            mIsRegistCAReceiver = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.unregisterReceiver(mCASatausChangeReceiver);
                }
            });
        }

    }

    /**
     * Bridges receiver callbacks to the page; events are lost when the activity or the callback is
     * null.
     */
    private void jsOnNetStatusChanged(final int flag) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInteractorCallback != null) {
                        mInteractorCallback.onNetStatusChanged(flag);
                    }
                }
            });
        }
    }

    /**
     * js注冊按键监听
     */
    @JavascriptInterface
    public void setKeyListener(String data) {
        // Hands the raw string to WebKeyEventUtil; its format is defined there.
        WebKeyEventUtil.processJsMethod(data);
    }

    @JavascriptInterface
    public String getOrderResult() {
        // The static result is read before reset() runs; swapping these two lines would return
        // whatever reset leaves behind.
        String orderResult = WebKeyEventUtil.ORDER_RESULT_CONTENT;
        WebKeyEventUtil.reset();
        return orderResult;
    }

    /**
     * 初始化
     *
     * @return int
     */
    public int init() {

        // Returns -1 without an activity, and 0 otherwise, including for channels that register
        // nothing.
        if (mActivity == null) {
            return -1;
        }

        // 目前这两个广播只是安徽合肥需要
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            // Network must be registered before CA: the CA step also calls getCAInfo to seed
            // mCAStatus.
            registNetStatusChangeReceiver();
            registCASatausChangeReceiver();
        }

        return 0;
    }

    /**
     * 销毁
     */
    public void release() {
        // Call this before the activity goes away; receivers still registered on a destroyed
        // activity are reported by Android as leaked.
        if (mActivity != null && "anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            unRegistNetStatusChangeReceiver();
            unRegistCASatausChangeReceiver();
        }
    }

    /**
     * 获取有权限设备列表
     */
    @JavascriptInterface
    public String getDiskList() {
        // Uses the same source as getAvailableExtendStorageList but returns null, not "[]", when
        // nothing is found.
        List<String> paths = UsbPathUtil.getAvailableExtendStorageList(mActivity);
        if (paths == null || paths.size() == 0) {
            return null;
        }
        JSONArray diskList = new JSONArray();
        Iterator<String> iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            diskList.put(path);
        }
        return diskList.toString();
    }

    /**
     * 获取文件名
     *
     * @param dirPath 目录名
     */
    @JavascriptInterface
    public String getFileNameList(String dirPath) {
        // Returns null if the directory is missing or cannot be listed. Otherwise it returns a
        // JSON array of {"name","path","isDir"} for the direct children only, in the order
        // listFiles gives, which the platform does not define.
        String fileList = null;
        File dirs = new File(dirPath);
        if (dirs.exists()) {
            File[] files = dirs.listFiles();
            if (files != null) {
                JSONArray jsonarr = new JSONArray();
                for (int j = 0; j < files.length; j++) {
                    File currentFile = files[j];
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", currentFile.getName());
                        json.put("path", currentFile.getAbsolutePath());
                        json.put("isDir", currentFile.isDirectory());
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    jsonarr.put(json);
                }

                fileList = jsonarr.toString();
            }
        }
        return fileList;
    }

    /**
     * 获取文件
     *
     * @param path 文件名
     */
    @JavascriptInterface
    public String getFile(String path) {
        String filejson = null;
        File file = new File(path);
        // A missing path or a directory yields null.
        if (file.exists() && !file.isDirectory()) {
            JSONObject json = new JSONObject();
            try {
                json.put("file", file);
                filejson = json.toString();
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }


        return filejson;
    }

    /**
     * 获取无线 Mac
     */
    @JavascriptInterface
    public String getWifiMacAddr() {
        return AndroidUtil.getWifiMacAddr(mActivity);
    }

    /**
     * 获取以太 Mac
     */
    @JavascriptInterface
    public String getEthernetMacAddr() {
        return AndroidUtil.getEthernetMacAddr();
    }

    /**
     * 打开设置
     */
    @JavascriptInterface
    public int openSetting() {
        // Launches a fixed settings activity through startApp, so it returns -1 when that package
        // is not installed.
        return startApp("com.android.settingsEx", "com.android.settingsEx.MainActivity");
    }

    /**
     * 删除webview缓存
     */
    @JavascriptInterface
    public void clearWebViewCache() {
        // Only the "webviewCache" subfolders under the cache and files directories are removed;
        // other WebView data is kept.
        File fileDir = new File(mActivity.getFilesDir().getAbsolutePath() + "/webviewCache");
        File cacheDir = new File(mActivity.getCacheDir().getAbsolutePath() + "/webviewCache");
        if (cacheDir.exists()) {
            deleteFile(cacheDir);
        }
        if (fileDir.exists()) {
            deleteFile(fileDir);
        }
    }

    /**
     * Deletes depth-first, children before the folder, because File.delete fails on a non-empty
     * directory. This private overload is separate from the JavaScript-exposed deleteFile(String),
     * which goes through FileUtil.
     */
    private void deleteFile(File fileDir) {
        if (!fileDir.exists()) {
            return;
        }
        if (fileDir.isDirectory()) {
            File files[] = fileDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
        fileDir.delete();
    }

    /**
     * 判断是否安装
     *
     * @param uri 包名
     * @return boolean
     */
    @JavascriptInterface
    public boolean isInstall(String uri) {
        try {
            // Scans every installed package and compares names exactly; any exception, including a
            // null activity, gives false.
            final PackageManager pm = mActivity.getPackageManager();
            List<PackageInfo> installPackages = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : installPackages) {
                String name = packageInfo.packageName;
                if (name.equals(uri)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 安装apk
     *
     * @param apkPath apk路径
     * @return int
     */
    @JavascriptInterface
    public int installApk(String apkPath) {
        File apk = new File(apkPath);
        // Returns -1 if the file is missing, is not a regular file, cannot be read, or there is no
        // activity.
        if (!apk.exists() || !apk.isFile() || !apk.canRead() || mActivity == null) {
            return -1;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // 0 only means the installer screen was launched; whether the user completes the
            // install is not reported.
            mActivity.startActivity(intent);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 启动应用
     *
     * @param pckName 包名
     * @param clsName 启动activity
     * @return int
     */
    @JavascriptInterface
    public int startApp(String pckName, String clsName) {
        // Any failure, including an unknown component or a null activity, is caught and returned
        // as -1.
        try {
            Intent intent = new Intent();
            intent.setClassName(pckName, clsName);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    @JavascriptInterface
    public String getUnicomLoginUin() {
        return PluginManager.getInstance().getInitMessage();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        // Fills a JSON object with build constants and both MAC addresses, then adds extra groups
        // depending on BaseConfig.CHANNEL_CODE.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("display", Build.DISPLAY);
            deviceInfo.put("sdkVersion", Build.VERSION.SDK_INT);
            deviceInfo.put("release", Build.VERSION.RELEASE);
            deviceInfo.put("hardware", Build.HARDWARE);
            deviceInfo.put("manufacture", Build.MANUFACTURER);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("localMAC", getEthernetMacAddr());
            deviceInfo.put("wifiMAC", getWifiMacAddr());
            deviceInfo.put("board", Build.BOARD);
            deviceInfo.put("bootloader", Build.BOOTLOADER);
            deviceInfo.put("cpuAbi", Build.CPU_ABI);
            deviceInfo.put("cpuApi2", Build.CPU_ABI2);
            deviceInfo.put("fingerprint", Build.FINGERPRINT);
            deviceInfo.put("host", Build.HOST);
            deviceInfo.put("id", Build.ID);
            deviceInfo.put("product", Build.PRODUCT);
            deviceInfo.put("radio", Build.getRadioVersion());
            deviceInfo.put("serial", Build.SERIAL);
            deviceInfo.put("tags", Build.TAGS);
            deviceInfo.put("time", Build.TIME);
            deviceInfo.put("type", Build.TYPE);
            deviceInfo.put("user", Build.USER);

            /**
             *添加机顶盒信息
             */
            if (BaseConfig.CHANNEL_CODE.equals("anhui_mohe") && mActivity != null) {
                // Reads set-top-box values through the system service named "devinfo_data"; if
                // that service is absent the STB_* keys are left out.
                DevInfoManager devinfo = (DevInfoManager) mActivity.getSystemService("devinfo_data");
                if (devinfo != null) {
                    deviceInfo.put("STB_Mac", devinfo.getValue("STB.Mac"));
                    deviceInfo.put("STB_Sn", devinfo.getValue("STB.Sn"));
                    deviceInfo.put("STB_IP", devinfo.getValue("STB.IP"));
                    deviceInfo.put("STB_UserID", devinfo.getValue("STB.UserID"));
                    deviceInfo.put("STB_Model", devinfo.getValue("STB.Model"));
                    deviceInfo.put("STB_UserGroup", devinfo.getValue("STB.UserGroup"));

                }
            }

            /**
             *添加CA卡信息
             */
            if (BaseConfig.CHANNEL_CODE.contains("guoan")) {
                // Three system properties are copied for any channel whose code contains the
                // tested substring.
                deviceInfo.put("card_id", AppUtil.getSystemProperties("persist.sys.ca.card_id"));
                deviceInfo.put("stb_id", AppUtil.getSystemProperties("persist.sys.hwconfig.stb_id"));
                deviceInfo.put("areacode", AppUtil.getSystemProperties("persist.sys.hwconfig.areacode"));
            }
            /**
             *添加woMarketID
             */
            if (BaseConfig.CHANNEL_CODE.contains("unicom") && mActivity != null) {
                String authentication_username = "content://stbconfig/authentication/username";
                final String VALUE = "value";
                Uri uri = Uri.parse(authentication_username);
                Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    // Each row overwrites "wo_market_id", so when the provider returns several
                    // rows the last row's value is kept.
                    while (cursor.moveToNext()) {
                        deviceInfo.put("wo_market_id", cursor.getString(cursor.getColumnIndex(VALUE)));
                    }
                    cursor.close();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException part-way through is only logged, so the object is returned with whatever
        // keys were added before it.
        return deviceInfo.toString();
    }

    @JavascriptInterface
    public String getId() {
        return DeviceIdUtil.getId(mActivity, mChannelCode);
    }

    @JavascriptInterface
    public String getUserId() {
        return DeviceIdUtil.getUserId(mActivity, mChannelCode);
    }

    @JavascriptInterface
    public String getMacUserId() {
        return DeviceIdUtil.getNewVersonUserId(mChannelCode);
    }

    @JavascriptInterface
    public long getTotalRxBytes() {
        // Total bytes received by the device since boot, as counted by TrafficStats.
        return TrafficStats.getTotalRxBytes();
    }

    @JavascriptInterface
    public String readPreference(String name, String key, String defValue) {
        return AndroidUtil.readPreference(mActivity, name, key, defValue);
    }

    @JavascriptInterface
    public void writePreference(String name, String key, String value) {
        AndroidUtil.writePreference(mActivity, name, key, value);
    }

    @JavascriptInterface
    public void removePreference(String name, String key) {
        AndroidUtil.removePreference(mActivity, name, key);
    }

    /**
     * Uses string codes: "0" when FileUtil returns a file, "1" when it returns null or throws.
     */
    @JavascriptInterface
    public String createFile(String path) {
        try {
            File file = FileUtil.createFile(path);
            if (file != null)
                return "0";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "1";
    }

    @JavascriptInterface
    public void deleteFile(String file) {
        FileUtil.deleteFile(file);
    }

    /**
     * "0" on success and "1" when FileUtil throws IOException.
     */
    @JavascriptInterface
    public String saveString(String path, String value) {
        try {
            FileUtil.saveString(path, value);
        } catch (IOException e) {
            e.printStackTrace();
            return "1";
        }
        return "0";
    }

    /**
     * Same "0" / "1" convention as saveString.
     */
    @JavascriptInterface
    public String addString(String path, String value) {
        try {
            FileUtil.addString(path, value);
        } catch (IOException e) {
            e.printStackTrace();
            return "1";
        }
        return "0";
    }

    @JavascriptInterface
    public String getString(String path) {

        String s = null;
        try {
            s = FileUtil.getString(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed read and an empty file both give "", so the page cannot tell them apart.
        return s == null ? "" : s;
    }

    @JavascriptInterface
    public void createDir(String path) {
        FileUtil.createDir(path);
    }

    @JavascriptInterface
    public void deleteDir(String path) {
        FileUtil.deleteDir(path);
    }

    @JavascriptInterface
    public String isExistFile(String path) {
        // Inverted from the boolean: "0" means the file exists and "1" means it does not.
        return FileUtil.isExistFile(path) ? "0" : "1";
    }

    @JavascriptInterface
    public void deleteAll(String path) {
        File file = new File(path);
        FileUtil.deleteAll(file);
    }

    @JavascriptInterface
    public String getPgt() {
        // "1" means no activity and "2" means the client threw; otherwise the value comes from
        // HnPgtClient unchanged.
        String pgt;
        if (mActivity != null) {
            try {
                pgt = HnPgtClient.getInstance(mActivity).getPgt2();
            } catch (Exception e) {
                pgt = "2";
                e.printStackTrace();
            }
        } else {
            pgt = "1";
        }

        return pgt;
    }

    @JavascriptInterface
    public int getLoginStatu() {
        // 0 means logged in, 1 not logged in or no activity, and 2 means the client threw.
        int result = 1;
        if (mActivity != null) {
            try {
                boolean isLogined = HnPgtClient.getInstance(mActivity).getLoginState2();
                if (isLogined) {
                    result = 0;
                }
            } catch (Exception e) {
                result = 2;
                e.printStackTrace();
            }
        }
        return result;
    }

    @JavascriptInterface
    public void reLogin() {
        if (mActivity != null) {
            try {
                HnPgtClient.getInstance(mActivity).reLogin2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void startNetSpeedService() {
        if (mActivity != null) {
            // Starts the service and then binds to it; stopNetSpeedService undoes this in reverse
            // order, unbinding before stopping, because a bound service keeps running until it is
            // unbound.
            Intent starIntent = new Intent(mActivity, NetSpeedService.class);
            mActivity.startService(starIntent);
            NetSpeedUtil.getInstance(mActivity).bindService();

        }
    }

    /**
     * 停止测测试网速服务
     */
    @JavascriptInterface
    public void stopNetSpeedService() {
        if (mActivity != null) {
            NetSpeedUtil.getInstance(mActivity).unBindService();
            Intent starIntent = new Intent(mActivity, NetSpeedService.class);
            mActivity.stopService(starIntent);
        }
    }

    /**
     * 获取网速速度
     *
     * @return String 返回网络速度
     */
    @JavascriptInterface
    public String getNetSpeed() {
        return NetSpeedUtil.getInstance(mActivity).getUtilNetSpeed();
    }

    public void setLogConfig(String data) {
        LogModule.getInstance(mActivity).setLogConfig(data);
    }

    /**
     * 收集日志
     */
    @JavascriptInterface
    public void uploadLog(String logType) {
        LogModule.getInstance(mActivity).uploadLog(logType);
    }

    @JavascriptInterface
    public void isUpload(String userid, String path, String url, boolean isS) {
        // Does nothing unless both userid and path are non-empty.
        if (!TextUtils.isEmpty(userid)) {
            if (!TextUtils.isEmpty(path)) {
                LTLog.d("basicwebInteractor", "userid:" + userid + " path:" + path);
                LogManager.setUserid(userid);
                // userid is appended to path with no separator: "/sdcard/log/" plus "u1" gives
                // "/sdcard/log/u1".
                LogManager.setPath(path + userid);
                LogManager.setUrl(url);

                // With isS false the call only configures LogManager; with true it also starts an
                // upload.
                if (isS) {
                    LogManager.uploadLog();
                }
            }
        }
    }

    /**
     * 添加白名单
     *
     * @param domain url
     */
    @JavascriptInterface
    public void addWhiteList(String domain) {
        WhiteFilter.getInstance().addWhite(domain);
    }

    /**
     * 获取白名单
     *
     * @return whitelist
     */
    @JavascriptInterface
    public String getWhite() {
        return WhiteFilter.getInstance().getWhite();

    }

    /**
     * 获取productCode
     *
     * @return productCode
     */
    @JavascriptInterface
    public String getProductCode() {
        // Returns the global product code from BaseConfig, not a value tied to this instance.
        return BaseConfig.PRODUCT_CODE;
    }

    /**
     * 获取音量当前值
     *
     * @return 音量
     */
    @JavascriptInterface
    public int getMusicCurrentVolume() {
        // Returns 0 without an activity, which looks the same as a muted stream.
        if (mActivity != null) {
            AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            return currentVolume;
        } else {
            return 0;
        }
    }

    /**
     * 获取音量最大值
     *
     * @return 最大音量
     */
    @JavascriptInterface
    public int getMusicMaxVolume() {
        if (mActivity != null) {
            AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            return maxVolume;
        } else {
            return 0;
        }
    }

    /**
     * 设置音量
     *
     */
    @JavascriptInterface
    public int setMusicVolume(int volume) {
        // Only the top is clamped. With a maximum of 15, 20 becomes 15 and 8 stays 8; lower values
        // are passed to setStreamVolume as given.
        if (mActivity == null) {
            return -1;
        }
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume >= maxVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
        } else {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        }
        return 0;
    }

    /**
     * 执行ping命令
     *
     * @param testUrl 测试链接
     */
    @JavascriptInterface
    public void execPing(String testUrl) {
        // An empty target, or one that fails isHostAddress, only sends a prompt to the page and
        // runs no command. The pattern check keeps spaces and shell characters out of the command
        // string built below.
        if (TextUtils.isEmpty(testUrl) || !isHostAddress(testUrl)) {
            pingCallback("清输入测试链接地址");
        } else {
            pingCallback("&nbsp;&nbsp;【ping命令执行中...】");
            // Sends one packet (-c 1) with a 0.2 s interval; the output is HTML-spaced with &nbsp;
            // because the page renders it as HTML.
            String cmd = "ping -c 1 -i 0.2 " + testUrl;
            CommandUtil.execCmd(cmd, new CommandUtil.ResultCallback() {
                @Override
                public void onResult(String resultContent) {
                    // Each output chunk is forwarded as it arrives, followed by a final end marker
                    // from onExecCmdEnd.
                    pingCallback("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + resultContent);
                }

                @Override
                public void onExecCmdEnd() {
                    pingCallback("&nbsp;&nbsp;【ping命令执行结束】");
                }
            });
        }
    }

    /**
     * 判断是否为主机名或ip地址
     *
     * @param host 主机
     * @return boolean
     */
    private static boolean isHostAddress(String host) {
        return host.matches("[A-Za-z0-9_\\[][A-Za-z0-9._:%\\[\\]-]*");
    }

    /**
     * 执行路由跟踪(traceroute)命令
     *
     * @param testUrl 测试链接
     */
    @JavascriptInterface
    public void execTraceroute(String testUrl) {
        // Only an empty target is rejected here; isHostAddress is not applied before the
        // traceroute runs.
        if (TextUtils.isEmpty(testUrl)) {
            traceRouteCallback("【清输入测试链接地址】");
        } else {
            traceRouteCallback("&nbsp;&nbsp;【路由信息解析中...】");
            // A header row goes out first, and then each hop is reported as its own row in the
            // same column order.
            traceRouteCallback("&nbsp;&nbsp;【请求结果】&nbsp;&nbsp;&nbsp;&nbsp;【主机名】&nbsp;&nbsp;&nbsp;&nbsp;【ip地址】&nbsp;&nbsp;&nbsp;&nbsp;【耗时】<br>");

            TracerouteWithPingUtil util = new TracerouteWithPingUtil(mActivity, new TracerouteWithPingUtil.OnPingResultCallback() {
                @Override
                public void onTraceRoute(TracerouteContainer tracerouteContainer) {
                    StringBuilder sb = new StringBuilder();
                    if (tracerouteContainer.isSuccessful()) {
                        sb.append("&nbsp;&nbsp;成功");
                    } else {
                        sb.append("&nbsp;&nbsp;失败");
                    }
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    sb.append(tracerouteContainer.getHostname());
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    sb.append(tracerouteContainer.getIp());
                    sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                    sb.append(tracerouteContainer.getMs());
                    sb.append("ms");
                    traceRouteCallback(sb.toString());
                }

                @Override
                public void onPingInfo(String msg) {
                    // Informational messages from the utility are sent on a new line, wrapped in
                    // 【】.
                    traceRouteCallback("<br>&nbsp;&nbsp;【" + msg + "】");
                }
            });
            util.executeTraceroute(testUrl, 40);
        }
    }

    /**
     * 将执行ping命令后的信息回调给web
     *
     * @param content 执行后的信息
     */
    private void pingCallback(final String content) {
        // Command output arrives on a worker thread, so it is posted to the UI thread before the
        // callback; nothing is sent without an activity.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInteractorCallback != null) {
                        mInteractorCallback.onPingCallback(content);
                    }
                }
            });
        }
    }

    /**
     * 将执行traceroute命令后的信息回调给web
     *
     * @param content 执行后的信息
     */
    private void traceRouteCallback(final String content) {
        // Same UI-thread forwarding as pingCallback, for traceroute rows and messages.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInteractorCallback != null) {
                        mInteractorCallback.onTraceRouteCallback(content);
                    }
                }
            });
        }
    }
}
