/*
 * Exposes native device, payment, voice, fitness, file, network and plugin operations to web pages
 * through @JavascriptInterface methods, each returning a plain value or a JSON string. Most calls
 * are forwarded to a BasicWebInteractor built in the constructor, and they fall back to a fixed
 * default when it is null. Payment calls go to one of two injected IPay objects, chosen by the
 * "isLTPayment" flag inside the JSON argument. Voice, fitness and box-info calls go to other
 * injected or bound helpers. The host constructs the object, may call setWebView, then calls
 * init() and finally release(), which frees the helpers and unbinds the box-info service. Results
 * that arrive later, such as order responses, download progress and box info, reach the page
 * through the IBasicWebInteractorCallback.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.valvitor.sysinfo.SysInfo;
import com.common.bridge.core.api.BridgeCallback;
import com.fitness.hardware.sdk.bridge.FitnessCallback;
import com.torrono.ott.lib.injection.annotation.Inject;
import com.torrono.ott.lib.injection.annotation.InjectChannel;
import com.torrono.ott.lib.injection.annotation.InjectTarget;
import com.torrono.ott.lib.injection.annotation.InjectType;
import com.torrono.ott.lib.injection.api.Injection;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.log.http.HttpUtils;
import com.torrono.ott.lib.log.http.callback.DownloadFileCallback;
import com.torrono.ott.lib.log.service.HostServiceHelper;
import com.torrono.ott.lib.log.utils.PluginBroadcastUtil;
import com.torrono.ott.lib.pay.interfaces.IPay;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;
import com.torrono.ott.lib.pay.interfaces.util.OrderCommonUtil;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.web.interactor.BasicWebInteractor;
import com.torrono.ott.lib.universal.web.interactor.IBasicWebInteractorCallback;
import com.torrono.ott.lib.voice.interfaces.IVoiceCallback;
import com.torrono.ott.lib.voice.interfaces.IVoiceInput;
import com.dralerio.droidplugin.pm.PluginManager;
import com.sharedata.IShareData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import ott.torrono.ott.lib.web.core.WebViewApi;

/**
 * The WebView invokes the bridge methods on a background thread, not the UI thread. For that
 * reason the voice, order-response and cache-clearing paths post their work with runOnUiThread.
 * JavaScript tells overloads of the same name apart by their argument count.
 */
public class WebInteractor {
    private static final String TAG = WebInteractor.class.getSimpleName();
    /**
     * Corresponds to the HARDWARE target used by Injection.injectHardwareFitness in the
     * constructor. Every use below checks it for null before calling it.
     */
    @Inject(injectTarget = InjectTarget.HARDWARE, injectType = InjectType.EPG)
    public BridgeCallback mFitness;
    /**
     * Payment object for the SPECIFICED channel. A payment call reaches it when the JSON argument
     * carries "isLTPayment": true, when the permission check gets a non-JSON argument, or, on one
     * device model, alongside mPay when an order is placed.
     */
    @Inject(injectChannel = InjectChannel.SPECIFICED, injectTarget = InjectTarget.PAY, injectType = InjectType.EPG)
    public IPay mLTPay;
    /**
     * Default payment object. It receives a call whenever the flag path does not return, and it is
     * the only one used by invokeCMD, closeOrderPage, release() and getLutongOrderUtils().
     */
    @Inject(injectTarget = InjectTarget.PAY, injectType = InjectType.EPG)
    public IPay mPay;
    /**
     * Voice helper matching the VOICE target of Injection.injectVoice. Its recognition and
     * configuration calls are posted to the UI thread below, while initIflytekInput calls it
     * directly on the calling thread.
     */
    @Inject(injectTarget = InjectTarget.VOICE, injectType = InjectType.NATIVE)
    public IVoiceInput mFlytekInput;
    /**
     * Host activity, used for UI-thread posting, service binding, the package manager and starting
     * activities. clearCache, startApk, getPluginPath, startPlugin and the box-info binding use it
     * without a null check, so it must be non-null.
     */
    protected Activity mActivity;
    /**
     * Receives asynchronous results: order responses posted by mPayCallback, download progress
     * from the one-argument startDownload, and box info when the service connects.
     */
    protected IBasicWebInteractorCallback mInteractorCallback;
    /**
     * Target of most bridge calls. It is assigned once in the constructor, after the three
     * injection calls have run.
     */
    private BasicWebInteractor mWebInteractor;
    /**
     * Optional. When it is set, clearCache wipes its data before the activity finishes.
     */
    private WebViewApi mWebView;
    private String mUserId = "";

    /**
     * Binder proxy for the box-info service. It is null until onServiceConnected runs and is reset
     * to null on disconnect or in release(), so every reader checks it first.
     */
    private IShareData mIShareData;
    /**
     * Non-null only after bindService succeeded. It stops bindBoxInfoService from binding twice
     * and tells release() that unbindService is needed.
     */
    private ServiceConnection mBoxInfoConn;

    // 支付回调回调js接口
    private IPayCallback mPayCallback = new IPayCallback() {
        @Override
        public void onHttpResponse(int command, int responseCode, final String lastOrderId, final String responseContent) {
            // The response may arrive on any thread, so it is reposted to the UI thread. It is
            // dropped without notice when mActivity or mInteractorCallback is null.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mInteractorCallback!=null){
                            LTLog.d(TAG, ">>>  订购的回调command:"+command + "responseCode:"+responseCode+"lastOrderId:"+lastOrderId+"responseContent:"+responseContent);
                            mInteractorCallback.onHttpOrderResponse(command, responseCode, lastOrderId, responseContent);
                        }

                    }
                });
            }
        }
    };

    /**
     * Injection runs first so the annotated fields are filled before anything can use them.
     * lutongId goes both to the pay injection and to BasicWebInteractor. The box-info bind starts
     * last, after mInteractorCallback is assigned, because onServiceConnected reports through that
     * callback.
     */
    public WebInteractor(Activity activity, String lutongId, IBasicWebInteractorCallback interactorCallback,
                         IVoiceCallback iVoiceCallback, FitnessCallback bridgeCallback,
                         IPayCallback payCallback) {
        mActivity = activity;

        // These three calls correspond to the VOICE, HARDWARE and PAY targets named in the field
        // annotations. Each receives this object, its own callback and the class name as a string.
        Injection.injectVoice(this, activity, iVoiceCallback, "com.torrono.lib.app.compat.WebInteractor");
        Injection.injectHardwareFitness(this, activity, bridgeCallback, BaseConfig.API_SERVER, BaseConfig.EPG_SERVER, "com.torrono.lib.app.compat.WebInteractor");
        Injection.injectPay(this, activity, lutongId, BaseConfig.PRODUCT_CODE, payCallback, "com.torrono.lib.app.compat.WebInteractor");
        mWebInteractor = new BasicWebInteractor(activity, lutongId, interactorCallback);
        mInteractorCallback = interactorCallback;
		// The bind is asynchronous. Until onServiceConnected runs, getBoxInfo answers "404".
		bindBoxInfoService();
    }

    /**
     * Deprecated but still exposed to JavaScript. The activity name is passed through unchanged
     * and nothing is returned to the page.
     */
    @JavascriptInterface
    @Deprecated
    public void gotoActivity(String activityName) {
        if (mWebInteractor != null) {
            mWebInteractor.gotoActivity(activityName);
            LTLog.d(TAG, ">>> 跳转到某个activity gotoActivity(...)activityName:" + activityName);
        }
    }

    /**
     * The no-argument overload forwards to the delegate's gotoActivity() without a target name.
     */
    @JavascriptInterface
    @Deprecated
    public void gotoActivity() {
        if (mWebInteractor != null) {
            mWebInteractor.gotoActivity();
            LTLog.d(TAG, ">>> 跳转到上一个activity gotoActivity()");
        }
    }

    /**
     * The plugin broadcast with argument 0 is sent first. clearCache only posts its work to the UI
     * thread, so mWebInteractor.exitAPK() below runs on the bridge thread right after the post.
     * The process kill happens when the UI thread picks up the posted task.
     */
    @JavascriptInterface
    public void exitAPK() {
        LTLog.d(TAG, ">>> 退出APK exitAPK()");
        PluginBroadcastUtil.sendPluginLifeBroadcast(mActivity,0);
        clearCache();
        if (mWebInteractor != null) {
            mWebInteractor.exitAPK();
        }
    }

    /**
     * Returns 0 when no delegate exists. The log line queries the delegate once more, so the
     * delegate is called twice per request.
     */
    @JavascriptInterface
    public int getScreenWidth() {
        int width = 0;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 获取屏幕宽度 getScreenWidth() -> " + mWebInteractor.getScreenWidth());
            width = mWebInteractor.getScreenWidth();
        }else{
            LTLog.d(TAG, ">>> 获取屏幕宽度失败");
        }
        return width;
    }

    /**
     * Same pattern as getScreenWidth, with 0 as the fallback height.
     */
    @JavascriptInterface
    public int getScreenHeight() {
        int height = 0;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 获取屏幕宽度 getScreenHeight() -> " +mWebInteractor.getScreenHeight());
            height = mWebInteractor.getScreenHeight();
        }else{
            LTLog.d(TAG, ">>> 获取屏幕宽度失败");
        }
        return height;
    }

    /**
     * Falls back to an empty string. As with the getters above, the delegate is read once for the
     * log and once for the result.
     */
    @JavascriptInterface
    public String getApkVersionName() {
        String versionName = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 获取字符串格式的APK版本名称-> "+mWebInteractor.getApkVersionName());
            versionName = mWebInteractor.getApkVersionName();
        }else{
            LTLog.d(TAG, ">>> 获取字符串格式的APK版本名称失败");
        }
        return versionName;
    }

    /**
     * 0 is the fallback code when no delegate exists.
     */
    @JavascriptInterface
    public int getApkVersionCode() {
        int versionCode = 0;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> APK版本-> "+mWebInteractor.getApkVersionCode());
            versionCode = mWebInteractor.getApkVersionCode();
        }else{
            LTLog.d(TAG, ">>> APK版本失败");
        }
        return versionCode;
    }

    /**
     * Unlike the other string getters, the fallback here is null rather than an empty string.
     */
    @JavascriptInterface
    public String getApkPackageName(){
        String packageName = null;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> APK包名-> "+mWebInteractor.getApkPackageName());
            packageName = mWebInteractor.getApkPackageName();
        } else {
            LTLog.d(TAG, ">>> APK包名失败");
        }
        return packageName;
    }

    @JavascriptInterface
    public String getChannelCode() {
        String channelCode = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 获取渠道号-> "+mWebInteractor.getChannelCode());
            channelCode = mWebInteractor.getChannelCode();
        }else{
            LTLog.d(TAG, ">>> 获取渠道号失败");
        }
        return channelCode;
    }

    /**
     * The value comes from BaseConfig.APP_CODE, not from the delegate, yet it is returned only
     * when the delegate exists. Otherwise the page gets an empty string.
     */
    @JavascriptInterface
    public String getAppCode() {
        String applicationCode = "";
        if (mWebInteractor != null) {
            applicationCode = BaseConfig.APP_CODE;
            LTLog.d(TAG, ">>> 获取应用编码-> "+applicationCode);
        }else{
            LTLog.d(TAG, ">>> 获取应用编码失败");
        }
        return applicationCode;
    }

    /**
     * -1 signals that no delegate was available. Any other value is whatever the delegate's
     * upSystemVolume returns.
     */
    @JavascriptInterface
    public int upSystemVolume() {
        int result = -1;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 加系统音量");
            result = mWebInteractor.upSystemVolume();
        }else{
            LTLog.d(TAG, ">>> 加系统音量失败");
        }
        return result;
    }

    /**
     * Mirror of upSystemVolume with the same -1 fallback.
     */
    @JavascriptInterface
    public int downSystemVolume() {
        int result = -1;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 减系统音量 ");
            result = mWebInteractor.downSystemVolume();
        }else{
            LTLog.d(TAG, ">>> 减系统音量失败");
        }
        return result;

    }

    /**
     * Here the delegate is called before logging, and the log reuses the result, so each request
     * changes the volume only once.
     */
    @JavascriptInterface
    public int upMusicVolume() {
        int result = -1;
        if (mWebInteractor != null) {
            result = mWebInteractor.upMusicVolume();
            LTLog.d(TAG, ">>> 加音乐音量-> "+result);
        }else{
            LTLog.d(TAG, ">>> 加音乐音量失败");
        }
        return result;
    }

    /**
     * Same order as upMusicVolume, call first and then log, with -1 when no delegate exists.
     */
    @JavascriptInterface
    public int downMusicVolume() {
        int result = -1;
        if (mWebInteractor != null) {
            result = mWebInteractor.downMusicVolume();
            LTLog.d(TAG, ">>> 加音乐音量-> "+result);
        }else{
            LTLog.d(TAG, ">>> 减音乐音量失败");
        }
        return result;
    }

    /**
     * Kept as a no-op. The argument is ignored and only a log line is written.
     */
    @JavascriptInterface
    @Deprecated
    public void setDefaultAnimateType(String animateType) {
        LTLog.d(TAG, ">>> setDefaultAnimateType() 废弃");
    }

    /**
     * The flag is passed to the delegate unchanged. Nothing happens when the delegate is null.
     */
    @JavascriptInterface
    public void setIsHandleAllKeyByEPG(boolean bool) {
        if (mWebInteractor != null) {
            mWebInteractor.setIsHandleAllKeyByEPG(bool);
            LTLog.d(TAG, ">>> 设置是否由EPG来接收处理所有键值 setIsHandleAllKeyByEPG(...)");
        }
    }

    /**
     * Passes the flag through. Whether keys are intercepted is decided by the delegate.
     */
    @JavascriptInterface
    public void setNeedInterceptKeyEvent(boolean bool) {
        if (mWebInteractor != null) {
            mWebInteractor.setNeedInterceptKeyEvent(bool);
            LTLog.d(TAG, ">>> 设置是否要拦截按键事件、并传递给EPG setNeedInterceptKeyEvent(...)");
        }
    }

    /**
     * Forwards the reload request. It has no effect without a delegate.
     */
    @JavascriptInterface
    public void reloadHomePage() {
        if (mWebInteractor != null) {
            mWebInteractor.reloadHomePage();
            LTLog.d(TAG, ">>> 网络连接错误页面调用 reloadHomePage()");
        }
    }

    /**
     * Returns "" when no delegate exists.
     */
    @JavascriptInterface
    public String getDownloadCacheDir() {
        String dir = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取缓存的文件夹 getDownloadCacheDir()");
            dir = mWebInteractor.getDownloadCacheDir();
        }else{
            LTLog.d(TAG, ">>>  获取缓存的文件夹 getDownloadCacheDir() 失败");
        }
        return dir;
    }

    /**
     * The file name is passed through unchanged and the full path is built by the delegate. "" is
     * returned when there is no delegate.
     */
    @JavascriptInterface
    public String getDownloadCachePath(String fileName) {
        String path = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  拼接一个可以用来存储文件的完整路径 getDownloadCachePath()");
            path = mWebInteractor.getDownloadCachePath(fileName);
        } else {
            LTLog.d(TAG, ">>>  拼接一个可以用来存储文件的完整路径 getDownloadCachePath() 失败");
        }
        return path;
    }

    /**
     * The fallback "[]" is an empty JSON array, so a page that parses the result still gets a
     * valid list when no delegate exists.
     */
    @JavascriptInterface
    public String getAvailableStorageList() {
        String list = "[]";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取所有能够使用的存储列表 getAvailableStorageList()");
            list = mWebInteractor.getAvailableStorageList();
        }
        return list;
    }

    /**
     * Same "[]" fallback as getAvailableStorageList.
     */
    @JavascriptInterface
    public String getAvailableExtendStorageList() {
        String list = "[]";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取除系统SD卡之外的外置存储列表 getAvailableExtendStorageList()");
            list = mWebInteractor.getAvailableExtendStorageList();
        }
        return list;
    }

    /**
     * Returns "" when no delegate exists. Otherwise the result is whatever the delegate produces
     * for the given remote URL and local directory.
     */
    @JavascriptInterface
    public String getRelocatedPlayUrl(String remoteUrl,String localDirPath) {
        String url = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取本地文件夹中对应的播放文件路径 getRelocatedPlayUrl()"+"remoteUrl:"+remoteUrl+"localDirPath:"+localDirPath);
            url = mWebInteractor.getRelocatedPlayUrl(remoteUrl, localDirPath);
        }
        return url;
    }

    /**
     * The three key-sound entries are no-ops. They only log, and any key value is ignored.
     */
    @JavascriptInterface
    @Deprecated
    public void playKeySound222(String keyVal) {
        LTLog.d(TAG, ">>> playKeySound222() 失效");
    }

    @JavascriptInterface
    @Deprecated
    public void playKeySound(String keyVal) {
        LTLog.d(TAG, ">>> playKeySound(...) 失效");
    }

    @JavascriptInterface
    @Deprecated
    public void playKeySound() {
        LTLog.d(TAG, ">>> playKeySound() 失效");
    }
    @Deprecated
    public void loadSoundFromAsset(String key, String assetName) {
        LTLog.d(TAG, ">>> loadSoundFromAsset(...) 失效");
    }

    /**
     * Returns 0 when no delegate exists. The one-argument startDownload further down is a separate
     * overload with its own progress reporting.
     */
    @JavascriptInterface
    public int startDownload(String saveLocalUrl, String remoteURL) {
        int result = 0;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 进行一个文件的下载 startDownload(...) saveLocalUrl:"+saveLocalUrl+"remoteURL:"+remoteURL);
            result = mWebInteractor.startDownload(saveLocalUrl, remoteURL);
        }
        return result;
    }

    @JavascriptInterface
    public void stopDownload(String remoteURL) {
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>> 停止一个文件的下载 stopDownload(...) remoteURL:"+remoteURL);
            mWebInteractor.stopDownload(remoteURL);
        }
    }

    /**
     * Stops downloads through the delegate. It does nothing without one.
     */
    @JavascriptInterface
    public void stopAllDownload() {
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  停止所有下载 stopAllDownload() ");
            mWebInteractor.stopAllDownload();
        }
    }

    @JavascriptInterface
    public void cancelDownload(String remoteURL) {
        if (mWebInteractor != null){
            LTLog.d(TAG, ">>>  取消一个下载 cancelDownload()"+"remoteURL:"+remoteURL);
            mWebInteractor.cancelDownload(remoteURL);
        }
    }

    @JavascriptInterface
    public void cancleAllDownload() {
        if (mWebInteractor != null){
            LTLog.d(TAG, ">>>  取消所有的下载 cancleAllDownload()");
            mWebInteractor.cancleAllDownload();
        }
    }

    /**
     * 设置当前用户id
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * 初始化订购模块
     */
    @JavascriptInterface
    public void initLutongOrderUtils() {
        if (mPay != null) {
            LTLog.d(TAG, ">>> 初始化Acme计费模块 initLutongOrderUtils()");
            mPay.initLutongOrderUtils();
        }

        if (mLTPay != null){
            LTLog.d(TAG, ">>> 初始化Acme计费模块 initLutongOrderUtils()");
            mLTPay.initLutongOrderUtils();
        }
    }
    /**
     * 初始化订购模块
     */
    @JavascriptInterface
    public void initLutongOrderUtils(String code, String productId) {
        if (mPay != null) {
            LTLog.d(TAG, ">>> 初始化Acme计费模块 initLutongOrderUtils(...)channelCode:"+code+"productId:"+productId);
            mPay.initLutongOrderUtils(code, productId);
        }

        if (mLTPay != null){
            LTLog.d(TAG, ">>> 初始化Acme计费模块 initLutongOrderUtils(...)channelCode:"+code+"productId:"+productId);
            mLTPay.initLutongOrderUtils(code,productId);
        }
    }

    /**
     * 释放订购模块资源
     */
    @JavascriptInterface
    public void releaseLutongOrder() {
        if (mPay != null) {
            LTLog.d(TAG, ">>> 释放计费模块 releaseLutongOrder()");
            mPay.releaseLutongOrder();
        }
        if(mLTPay != null){
            LTLog.d(TAG, ">>> 释放计费模块 releaseLutongOrder()");
            mLTPay.releaseLutongOrder();
        }
    }


    /**
     * 检测用户是否为订购状态
     */
    @JavascriptInterface
    public void startLutongCheckPermisson(String userId) {
        LTLog.d(TAG, "userId-->"+userId);

        try {
            if(OrderCommonUtil.isJson(userId)){
                org.json.JSONObject cmdJson = new org.json.JSONObject(userId);
                boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
                if(isLTPayment&&(mLTPay != null)){
                    LTLog.d(TAG, ">>> 检测当前用户是否为订购状态 userId:"+userId);
                    mLTPay.startLutongCheckPermisson(userId);
                    return;
                }
            }else{
                if(mLTPay != null){
                    LTLog.d(TAG, ">>> 检测当前用户是否为订购状态 userId:"+userId);
                    mLTPay.startLutongCheckPermisson(userId);
                    return;
                }

            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>> 检测当前用户是否为订购状态 userId:"+userId);
            mPay.startLutongCheckPermisson(userId);
        }
    }

    /**
     * 进行订购请求
     */
    @JavascriptInterface
    public void startLutongOrder(String userId, String ParamJson, int selectId) {
        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(ParamJson);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>> 进行订购请求，Acme支付， userId:"+userId+
                        "orderParams:"+ParamJson+
                        "orderCount:"+selectId);
                mLTPay.startLutongOrder(userId, ParamJson, selectId);
                return;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        // 该机型同时通过mLTPay下单
        if ("MiBOX_iCNTV".equals(Build.MODEL)) {
            mLTPay.startLutongOrder(userId, ParamJson, selectId);
        }

        // Reached by every call that did not return above, including the device-model case. On
        // that model the order therefore goes to both payment objects.
        if (mPay != null) {
            LTLog.d(TAG, ">>> 进行订购请求，第三方支付， userId:"+userId+", orderParams:"+ParamJson+", orderCount:"+selectId);
            mPay.startLutongOrder(userId, ParamJson, selectId);
        }
    }

    /**
     * 进行订购请求
     */
    @JavascriptInterface
    public void startLutongOrder(String userId, String ParamJson, int selectId, String skyworthAppcode) {
        LTLog.d(TAG, ">>> 进行订购请求 "+"userId:"+userId+", orderParams:"+ParamJson+", orderCount:"+selectId+", skyworthAppcode:"+skyworthAppcode);
        if (mActivity != null && mLTPay != null){
            if (mPay != null) {
                mPay.startLutongOrder(userId, ParamJson, selectId, skyworthAppcode);
            }
        }
    }



    /**
     * 进行订购请求
     */
    @JavascriptInterface
    public void startLutongOrder(String ParamJson) {
        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(ParamJson);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>> 进行订购请求 orderParams:"+ParamJson);
                mLTPay.startLutongOrder(ParamJson);
                return;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>> 进行订购请求 orderParams:"+ParamJson);
            mPay.startLutongOrder(ParamJson);
        }
    }

    /**
     * 获取未过期订购列表
     */
    @JavascriptInterface
    public void getOrderUnexpiredList(String userId) {
        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(userId);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>> 获取未过期订购列表  userId:"+userId);
                mLTPay.getOrderUnexpiredList(userId);
                return;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>> 获取未过期订购列表  userId:"+userId);
            mPay.getOrderUnexpiredList(userId);
        }
    }

    /**
     * 获取历史订购列表
     */
    @JavascriptInterface
    public void getOrderHistoryList(String userId, int page, int size) {
        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(userId);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>> 获取历史订购列表 userId:"+userId);
                mLTPay.getOrderHistoryList(userId, page, size);
                return;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>> 获取历史订购列表 userId:"+userId);
            mPay.getOrderHistoryList(userId, page, size);
        }
    }

    /**
     * Same flag routing as getOrderHistoryList. The paging values are only forwarded, not checked
     * here.
     */
    @JavascriptInterface
    public void getOrderList(String userId, int page, int size) {
        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(userId);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>>  返回订购的产品类型，开始和到期时间 "+ "userId:"+userId+"current:"+page+"pageSize:"+size);
                mLTPay.getOrderList(userId, page, size);
                return;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>>  返回订购的产品类型，开始和到期时间 "+ "userId:"+userId+"current:"+page+"pageSize:"+size);
            mPay.getOrderList(userId, page, size);
        }
    }

    /**
     * 查询订单状态
     */
    @JavascriptInterface
    public void queryOrderStatus(String userId) {
        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(userId);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>>  返回订购的产品类型，开始和到期时间 "+ "orderId:"+userId);
                mLTPay.queryOrderStatus(userId);
                return;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>>  返回订购的产品类型，开始和到期时间 "+ "orderId:"+userId);
            mPay.queryOrderStatus(userId);
        }
    }

    /**
     * 取消订购请求
     */
    @JavascriptInterface
    public void cancelOrder(String userId) {
        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(userId);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>>  取消订购 userId:"+userId);
                mLTPay.cancelOrder(userId);
                return;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>>  取消订购 userId:"+userId);
            mPay.cancelOrder(userId);
        }
    }


    /**
     * 获取订购状态
     */
    @Deprecated
    @JavascriptInterface
    public boolean isLutongOrdered(String userId) {
        boolean isGod = false;

        try {
            org.json.JSONObject cmdJson = new org.json.JSONObject(userId);
            boolean isLTPayment = cmdJson.optBoolean("isLTPayment",false);
            if(isLTPayment&&(mLTPay != null)){
                LTLog.d(TAG, ">>>  订购状态"+mLTPay.isLutongOrdered(userId)+ "userId:"+userId);
                return mLTPay.isLutongOrdered(userId);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        if (mPay != null) {
            LTLog.d(TAG, ">>>  订购状态"+mPay.isLutongOrdered(userId)+"userId:"+userId);
            isGod = mPay.isLutongOrdered(userId);
        }

        return isGod;
    }

    /**
     * 获取订购对象
     */
    public IPay getLutongOrderUtils() {
        return mPay;
    }

    /**
     * Sends a named command and its parameters to mPay.invokeCMD and returns the reply. The string
     * "error" is returned when mPay is null. The request is logged through both android.util.Log
     * and LTLog.
     */
    @JavascriptInterface
    public String getNeiMengParams(final String commandName, final String params) {
        String responseContent = "error";
        Log.i(TAG, "commandName-->"+commandName+",params->"+params+",mPay->"+mPay);
        LTLog.i(TAG, "commandName-->"+commandName+",params->"+params+",mPay->"+mPay);
        if (mPay != null) {
            responseContent = mPay.invokeCMD(commandName, params);
            LTLog.i(TAG, "commandName-->"+"responseContent-->"+responseContent);
        }
        return responseContent;
    }

    @JavascriptInterface
    public void closeOrderPage() {
        if (mPay != null) {
            mPay.closeOrderPage();
        }
    }

    /**
     * Returns null, not an empty string, when mPay is null. The token getter below does the same.
     */
    @JavascriptInterface
    public String getHLJiangUserInfo(){
        if (mPay != null) {
            return mPay.getHLJiangUserInfo();
        }
        return null;
    }
    @JavascriptInterface
    public String getHLJiangToken(){
        if (mPay != null) {
            return mPay.getHLJiangToken();
        }
        return null;
    }
    @JavascriptInterface
    public void synchronizeHLJiangOrder(){
        if (mPay != null) {
            mPay.synchronizeHLJiangOrder();
        }
    }
    /**
     * Passes the two configured server addresses from BaseConfig to the fitness bridge. init()
     * calls this before the delegate's own init.
     */
    @JavascriptInterface
    public void initFitness(){
        if (mFitness != null){
            LTLog.d(TAG, ">>>  初始化体感");
            mFitness.invoke(BaseConfig.API_SERVER,BaseConfig.EPG_SERVER);
        }
    }

    /**
     * The flag, relative path and callback URL are passed to invokeWithResult unchanged.
     */
    @JavascriptInterface
    public void startFitnessPlay(boolean isExercise,String relativePath, String callbackUrl){
        if (mFitness != null){
            LTLog.d(TAG, ">>>  isExercise->"+isExercise+",courseName->"+relativePath+",url->"+callbackUrl);
            mFitness.invokeWithResult(isExercise,relativePath,callbackUrl);
        }
    }
    /**
     * The exposed name differs from the bridge call: this resets the fitness bridge.
     */
    @JavascriptInterface
    public void startRangeActivity(){
        if (mFitness!=null){
            mFitness.reset();
        }
    }
    /**
     * Exposed as uploadPicture, but it forwards both arguments to the bridge's notifyError.
     */
    @JavascriptInterface
    public void uploadPicture(String relativePath, String callbackUrl){
        if (mFitness != null){
            mFitness.notifyError(relativePath,callbackUrl);
        }
    }
    /**
     * timeGap is passed through as a string. Its interpretation is left to the bridge.
     */
    @JavascriptInterface
    public void autoDeleteCache(String relativePath, String timeGap){
        if (mFitness != null){
            mFitness.autoDeleteCache(relativePath,timeGap);
        }
    }
    @JavascriptInterface
    public void unzipFile(String relativePath){
        if (mFitness != null){
            mFitness.unzipFile(relativePath);
        }
    }
    /**
     * Unlike the other voice methods, this one runs on the calling bridge thread instead of being
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void initIflytekInput(){
        if (mFlytekInput!=null){
            LTLog.d(TAG, ">>>  初始化讯飞");
            mFlytekInput.initIflytekInput();
        }
    }
    /**
     * The null check sits inside the posted task, so it tests mFlytekInput at the moment the task
     * runs. Nothing is posted if mActivity is null.
     */
    @JavascriptInterface
    public void releaseIflytekInput(){
        if (mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFlytekInput!=null){
                        LTLog.d(TAG, ">>>  释放讯飞使用的资源");
                        mFlytekInput.release();
                    }
                }
            });
        }
    }
    /**
     * The start is posted to the UI thread, so the call returns to the page before recognition
     * actually begins.
     */
    @JavascriptInterface
    public void startRecog(){
        if (mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFlytekInput!=null){
                        mFlytekInput.startRecog();
                        LTLog.d(TAG, ">>>  开始识别");
                    }
                }
            });
        }
    }
    /**
     * Posted like startRecog. A stop issued right after a start runs after it, because both tasks
     * go onto the same UI queue.
     */
    @JavascriptInterface
    public void stopRecog(){
        if (mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFlytekInput!=null){
                        mFlytekInput.stopRecog();
                        LTLog.d(TAG, ">>>  停止识别");
                    }
                }
            });
        }
    }
    /**
     * The parameters are final so the posted task can capture them. Their meaning is left to the
     * voice helper.
     */
    @JavascriptInterface
    public void setTimeParams(final String param1, final String param2){
        if (mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFlytekInput!=null){
                        mFlytekInput.setTimeParams(param1,param2);
                        LTLog.d(TAG, ">>>  设置时间参数 param1:"+param1+"param2:"+param2);
                    }
                }
            });
        }
    }
    @JavascriptInterface
    public void setHasPunctuation(final boolean bool){
        if (mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFlytekInput!=null){
                        mFlytekInput.setHasPunctuation(bool);
                        LTLog.d(TAG, ">>>  设置返回的文字是否有标点符号 bool:"+bool);
                    }
                }
            });
        }
    }
    /**
     * Like the other voice setters, the value is applied asynchronously on the UI thread and is
     * lost if mFlytekInput is still null at that point.
     */
    @JavascriptInterface
    public void setDWA(final boolean bool){
        if (mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFlytekInput!=null){
                        mFlytekInput.setDWA(bool);
                        LTLog.d(TAG, ">>>  设置听写结果是否结果动态修正 bool:"+bool);
                    }
                }
            });
        }

    }
    @JavascriptInterface
    public void setOnlyNotifyAtEndOfSpeech(final boolean bool){
        if (mActivity!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFlytekInput!=null){
                        mFlytekInput.setOnlyNotifyAtEndOfSpeech(bool);
                        LTLog.d(TAG, ">>>  设置是否仅在识别结束后通知网页端  bool:"+bool);
                    }
                }
            });
        }

    }

    /**
     * Returns "" when no delegate exists. The status is read twice, once for the log and once for
     * the result.
     */
    @JavascriptInterface
    public String getCAStatus(){
        String status = "";
        if (mWebInteractor != null){
            LTLog.d(TAG, ">>>  获取智能卡状态 :"+mWebInteractor.getCAStatus());
            status = mWebInteractor.getCAStatus();
        }
        return status;
    }

    @JavascriptInterface
    public String getCAInfo(){
        String info = "";
        if (mWebInteractor != null){
            LTLog.d(TAG, ">>>  获取智能卡卡号 :"+mWebInteractor.getCAInfo());
            info =  mWebInteractor.getCAInfo();
        }
        return info;
    }

    /**
     * 0 when no delegate exists.
     */
    @JavascriptInterface
    public int getAreaID(){
        int areaID = 0;
        if (mWebInteractor != null){
            LTLog.d(TAG, ">>>  获取AreaId :"+mWebInteractor.getAreaID());
            areaID =  mWebInteractor.getAreaID();
        }
        return areaID;
    }

    /**
     * Comes from the delegate, unlike getLocalIp further down, which reads the network interfaces
     * directly.
     */
    @JavascriptInterface
    public String getIpAddr(){
        String ipAddr =  "";
        if (mWebInteractor != null){
            LTLog.d(TAG, ">>>  获取机顶盒IP地址 :"+mWebInteractor.getIpAddr());
            ipAddr =  mWebInteractor.getIpAddr();
        }
        return ipAddr;
    }

    @JavascriptInterface
    public String getSTBId(){
        String stbId =  "";
        if (mWebInteractor != null){
            LTLog.d(TAG, ">>>  获取机顶盒序列号 :"+mWebInteractor.getSTBId());
            stbId =  mWebInteractor.getSTBId();
        }
        return stbId;
    }

    /**
     * Each registration call here has an unRegist counterpart below that forwards the same way.
     */
    @JavascriptInterface
    public void registNetStatusChangeReceiver(){
        if (mWebInteractor != null){
            mWebInteractor.registNetStatusChangeReceiver();
            LTLog.d(TAG, ">>>  注册广播网络改变的广播接收器 ");
        }
    }

    @JavascriptInterface
    public void unRegistNetStatusChangeReceiver(){
        if (mWebInteractor != null){
            mWebInteractor.unRegistNetStatusChangeReceiver();
            LTLog.d(TAG, ">>>  移除注册的网络状态监听接收器 ");
        }
    }

    @JavascriptInterface
    public void registCASatausChangeReceiver(){
        if (mWebInteractor != null){
            mWebInteractor.registCASatausChangeReceiver();
            LTLog.d(TAG, ">>>  注册智能卡号状态改变的接收器 ");
        }
    }

    @JavascriptInterface
    public void unRegistCASatausChangeReceiver(){
        if (mWebInteractor != null){
            mWebInteractor.unRegistCASatausChangeReceiver();
            LTLog.d(TAG, ">>>  移除智能卡号状态监听的接收器 ");
        }
    }

    /**
     * The keys string is passed to the delegate unchanged.
     */
    @JavascriptInterface
    public void setKeyListener(String keys){
        if (mWebInteractor != null){
            mWebInteractor.setKeyListener(keys);
            LTLog.d(TAG, ">>>  设置按键监听策略，用于调用js方法响应按键事件 ");
        }
    }

    /**
     * Read twice, once for the log and once for the result.
     */
    @JavascriptInterface
    public String getOrderResult() {
        String result = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  将第三方页面传递给apk的orderResult返回给epg: "+mWebInteractor.getOrderResult());
            result = mWebInteractor.getOrderResult();
        }
        return result;
    }


    /**
     * APK初始化调用
     */
    public int init() {
        int result = -1;
        if (mWebInteractor != null) {
            initFitness();
            initIflytekInput();
            initLutongOrderUtils();
            result = mWebInteractor.init();
        }
        return result;
    }

    /**
     * Not a bridge method. The stored view is used only by clearCache.
     */
    public void setWebView(WebViewApi wvApi) {
        mWebView = wvApi;
    }

    /**
     * Releases the delegate, mPay and the voice helper, then unbinds the box-info service. Both
     * box-info fields are cleared, so a later getBoxInfo would bind again.
     */
    public void release() {
        if (mWebInteractor != null) {
            mWebInteractor.release();
        }
        if (mPay != null) {
            mPay.release();
        }
        if (mFlytekInput!=null){
           mFlytekInput.release();
        }
        if (mBoxInfoConn != null) {
            mActivity.unbindService(mBoxInfoConn);
            mBoxInfoConn = null;
            mIShareData = null;
        }
    }
    @JavascriptInterface
    public String getDiskList() {
        String diskList = "";
        if (mWebInteractor!= null){
            LTLog.d(TAG, ">>>  获取已挂载存储列表: "+mWebInteractor.getDiskList());
            diskList = mWebInteractor.getDiskList();
        }
        return diskList;
    }

    /**
     * The directory string is passed through. "" is returned when there is no delegate.
     */
    @JavascriptInterface
    public String getFileNameList(String dir) {
        String fileNameList = "";
        if (mWebInteractor!= null){
            LTLog.d(TAG, ">>>  获取传入的dir目录下的文件名列表: "+mWebInteractor.getFileNameList(dir));
            fileNameList = mWebInteractor.getFileNameList(dir);
        }
        return fileNameList;
    }

    /**
     * The logged value comes from a separate call, so the file content is fetched twice per
     * request.
     */
    @JavascriptInterface
    public String getFile(String filePath) {
        String file = "";
        if (mWebInteractor!= null){
            LTLog.d(TAG, ">>>  获取传入文件路径对应的文件: "+mWebInteractor.getFile(filePath));
            file = mWebInteractor.getFile(filePath);
        }
        return file;
    }

    @JavascriptInterface
    public String getWifiMacAddr() {
        String wifiMacAddr = "";
        if (mWebInteractor!= null){
            LTLog.d(TAG, ">>>  获取WiFi mac地址: "+mWebInteractor.getWifiMacAddr());
            wifiMacAddr = mWebInteractor.getWifiMacAddr();
        }
        return wifiMacAddr;
    }

    @JavascriptInterface
    public String getEthernetMacAddr() {
        String ethernetMacAddr = "";
        if (mWebInteractor!= null){
            LTLog.d(TAG, ">>>  获取有线网mac地址: "+mWebInteractor.getEthernetMacAddr());
            ethernetMacAddr = mWebInteractor.getEthernetMacAddr();
        }
        return ethernetMacAddr;
    }

    /**
     * -1 when no delegate exists. The log line also calls the delegate's openSetting, so it is
     * invoked twice per request.
     */
    @JavascriptInterface
    public int openSetting() {
        int result = -1;
        if (mWebInteractor!= null){
            LTLog.d(TAG, ">>>  打开设置界面 针对陕西海信盒子: "+mWebInteractor.openSetting());
            result = mWebInteractor.openSetting();
        }
        return result;
    }

    @JavascriptInterface
    public void clearWebViewCache() {
        if (mWebInteractor!= null){
            LTLog.d(TAG, ">>>  清除WebView缓存 ");
            mWebInteractor.clearWebViewCache();
        }
    }

    /**
     * Despite the name, this ends the app. On the UI thread it clears the WebView data if a view
     * was set, finishes the activity, kills the process and calls System.exit(0). The call itself
     * returns at once, and code after it keeps running until the posted task executes.
     */
    @JavascriptInterface
    public void clearCache() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null){
                    mWebView.clearData();
                }
                mActivity.finish();
                //关闭Apk进程
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    /**
     * Deletes depth-first, removing children before the directory itself, since File.delete cannot
     * remove a directory that still has entries. A path that does not exist is ignored.
     */
    private void deleteFile(File cacheFile) {
        if (cacheFile.exists()) {
            if (cacheFile.isDirectory()) {
                File[] fileLists = cacheFile.listFiles();
                for (int i = 0; i < fileLists.length; i++) {
                    deleteFile(fileLists[i]);
                }
            }
            cacheFile.delete();
        }
    }

    /**
     * Queries the delegate twice, once inside the log line.
     */
    @JavascriptInterface
    public boolean isInstall(String packName) {
        boolean result = false;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  判断指定应用是否安装: "+mWebInteractor.isInstall(packName) + " packName:"+packName);
            result = mWebInteractor.isInstall(packName);
        }
        return result;
    }

    /**
     * -1 when no delegate exists. Otherwise the delegate's result code is returned as is.
     */
    @JavascriptInterface
    public int installApk(String filePath) {
        int result = -1;
        if (mWebInteractor != null) {
            result = mWebInteractor.installApk(filePath);
            LTLog.d(TAG, ">>>  安装apk: "+result + " filePath:"+filePath);
        }
        return result;
    }

    /**
     * key and value appear only in the log. The delegate receives just the package and class
     * names.
     */
    @JavascriptInterface
    public int startApp(String packageName, String className, String key, String value) {
        int result = -1;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  启动指定的应用:  packageName:"+packageName+ "className:"+"className:"+className+"key:"+key+"value:"+value);
            result = mWebInteractor.startApp(packageName, className);
        }
        return result;
    }

    @JavascriptInterface
    public String getUnicomLoginUin() {
        String loginUin = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取联通OTT设备的业务账号: "+mWebInteractor.getUnicomLoginUin());
            loginUin = mWebInteractor.getUnicomLoginUin();
        }
        return loginUin;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        String deviceInfo = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取设备信息: "+mWebInteractor.getDeviceInfo());
            deviceInfo = mWebInteractor.getDeviceInfo();
        }
        return deviceInfo;
    }

    @JavascriptInterface
    public String getId() {
        String id = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取用户id: "+mWebInteractor.getId());
            id = mWebInteractor.getId();
        }
        return id;
    }
    /**
     * getId and getUserId read different delegate methods. Both return "" without a delegate.
     */
    @JavascriptInterface
    public String getUserId() {
        String id = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  新的获取用户id: "+mWebInteractor.getUserId());
            id = mWebInteractor.getUserId();
        }
        return id;
    }

    /**
     * Reports 0 bytes when no delegate exists.
     */
    @JavascriptInterface
    public long getTotalRxBytes() {
        long result = 0;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  设备已接收的bytes大小: "+mWebInteractor.getTotalRxBytes());
            result = mWebInteractor.getTotalRxBytes();
        }
        return result;
    }

    /**
     * The caller's default is returned unchanged when no delegate exists, and it is also passed to
     * the delegate.
     */
    @JavascriptInterface
    public String readPreference(String fileName, String key, String defaultVal) {
        String value = defaultVal;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  读取配置文件的信息: "+mWebInteractor.readPreference(fileName, key, defaultVal));
            value = mWebInteractor.readPreference(fileName, key, defaultVal);
        }
        return value;
    }

    @JavascriptInterface
    public void writePreference(String fileName, String key, String value) {
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  将数据写入到配置文件: "+"fileName:"+fileName+"key:"+key+"value:"+value);
            mWebInteractor.writePreference(fileName, key, value);
        }
    }

    @JavascriptInterface
    public void removePreference(String fileName, String key) {
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  删除配置文件数据: "+"fileName:"+fileName+"key:"+key);
            mWebInteractor.removePreference(fileName, key);
        }
    }

    /**
     * The file methods return status strings. "1" is what createFile, saveString, addString and
     * isExistFile return without a delegate.
     */
    @JavascriptInterface
    public String createFile(String filePath) {
        String result = "1";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  自动级联创建文件: "+"filePath:"+filePath);
            result = mWebInteractor.createFile(filePath);
        }
        return result;
    }

    /**
     * This String overload is the one JavaScript reaches. The private deleteFile(File) above is
     * not exposed.
     */
    @JavascriptInterface
    public void deleteFile(String filePath) {
        if (mWebInteractor != null) {
            mWebInteractor.deleteFile(filePath);
            LTLog.d(TAG, ">>>  删除文件: "+"filePath:"+filePath);
        }
    }

    /**
     * The content is written to the log in full, along with the path.
     */
    @JavascriptInterface
    public String saveString(String filePath, String content) {
        String result = "1";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  保存一个字符串到指定文件: "+"filePath:"+filePath+"content:"+content);
            result = mWebInteractor.saveString(filePath, content);
        }
        return result;
    }

    @JavascriptInterface
    public String addString(String filePath, String content) {
        String result = "1";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  向指定文件中追加字符串: "+"filePath:"+filePath+"content:"+content);
            result = mWebInteractor.addString(filePath, content);
        }
        return result;
    }

    /**
     * Returns "" when no delegate exists.
     */
    @JavascriptInterface
    public String getString(String filePath) {
        String result = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  从指定文件中获取内容: "+"filePath:"+filePath);
            result = mWebInteractor.getString(filePath);
        }
        return result;
    }

    @JavascriptInterface
    public void createDir(String dirName) {
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  创建文件夹: "+"dirPath:"+dirName);
            mWebInteractor.createDir(dirName);
        }
    }

    /**
     * The delegate call comes before the log here.
     */
    @JavascriptInterface
    public void deleteDir(String dirName) {
        if (mWebInteractor != null) {
            mWebInteractor.deleteDir(dirName);
            LTLog.d(TAG, ">>>  创建文件夹: "+"dirPath:"+dirName);
        }
    }

    /**
     * Falls back to "1". Like other logged getters, it queries the delegate twice.
     */
    @JavascriptInterface
    public String isExistFile(String filePath) {
        String result = "1";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  判断文件是否存在: "+mWebInteractor.isExistFile(filePath)+"filePath:"+filePath);
            result = mWebInteractor.isExistFile(filePath);
        }
        return result;
    }
    @JavascriptInterface
    public void deleteAll(String filePath) {
        if (mWebInteractor != null) {
            mWebInteractor.deleteAll(filePath);
            LTLog.d(TAG, ">>>  判断文件是否存在: "+"filePath:"+filePath);
        }
    }

    /**
     * Falls back to the string "1".
     */
    @JavascriptInterface
    public String getPgt() {
        String result = "1";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取pgt信息: "+mWebInteractor.getPgt());
            result = mWebInteractor.getPgt();
        }
        return result;
    }

    /**
     * Falls back to the int 1 when no delegate exists.
     */
    @JavascriptInterface
    public int getLoginStatu() {
        int result = 1;
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取用户登录状态: "+mWebInteractor.getLoginStatu());
            result = mWebInteractor.getLoginStatu();
        }
        return result;
    }

    @JavascriptInterface
    public void reLogin() {
        if (mWebInteractor != null) {
            mWebInteractor.reLogin();
            LTLog.d(TAG, ">>>  重新登陆 ");
        }
    }
    @JavascriptInterface
    public void startNetSpeedService() {
        if (mWebInteractor != null) {
            mWebInteractor.startNetSpeedService();
            LTLog.d(TAG, ">>>  开启网速测试服务 ");
        }
    }

    @JavascriptInterface
    public void stopNetSpeedService() {
        if (mWebInteractor != null) {
            mWebInteractor.stopNetSpeedService();
            LTLog.d(TAG, ">>>  关闭网速测试服务 ");
        }
    }

    /**
     * Returns "" when no delegate exists. The speed is read once for the log and once for the
     * result.
     */
    @JavascriptInterface
    public String getNetSpeed() {
        String result = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取当前网速: "+mWebInteractor.getNetSpeed());
            result = mWebInteractor.getNetSpeed();
        }
        return result;
    }

    /**
     * The config JSON goes to the delegate unchanged.
     */
    @JavascriptInterface
    public void setLogConfig(String parameter) {
        if (mWebInteractor != null) {
            mWebInteractor.setLogConfig(parameter);
            LTLog.d(TAG, ">>>  设置日志参数: "+"logConfigJson:"+parameter);
        }
    }
    /**
     * The one-argument overload calls uploadLog on the delegate. The three-argument overload below
     * calls isUpload instead.
     */
    @JavascriptInterface
    public void uploadLog(String uploadUrl) {
        if (mWebInteractor != null) {
            mWebInteractor.uploadLog(uploadUrl);
            LTLog.d(TAG, ">>>  上传日志: "+"uploadUrl:"+uploadUrl);
        }
    }
    /**
     * Calls isUpload with true. initUploadLog below makes the same call with false, which is the
     * only difference between them.
     */
    @JavascriptInterface
    public void uploadLog(String userId,String timestampString,String uploadUrl) {
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  上传日志: "+"userid:"+userId+","+"path:"+timestampString);
            mWebInteractor.isUpload(userId,timestampString,uploadUrl,true);
        }
    }

    @JavascriptInterface
    public void initUploadLog(String userId,String timestampString,String fullUrl) {
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  上传日志: "+"userid:"+userId+","+"path:"+timestampString);
            mWebInteractor.isUpload(userId,timestampString,fullUrl,false);
        }
    }

    @JavascriptInterface
    public void addWhiteList(String json){
        if (mWebInteractor != null) {
            mWebInteractor.addWhiteList(json);
            LTLog.d(TAG, ">>>  增加白名单: "+"json:"+json);
        }
    }

    @JavascriptInterface
    public String getWhite() {
        String result = "";
        if (mWebInteractor != null) {
            LTLog.d(TAG, ">>>  获取白名单: "+mWebInteractor.getWhite());
            result = mWebInteractor.getWhite();
        }
        return result;
    }
    /**
     * Unlike most getters, this one is not logged. It returns "" without a delegate.
     */
    @JavascriptInterface
    public String getProductCode() {
        String productCode = "";
        if (mWebInteractor != null) {
            productCode = mWebInteractor.getProductCode();
        }
        return productCode;
    }

    /**
     * 获取局域网ip
     */
    @JavascriptInterface
    public String getLocalIp() {
        String ipAddress = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                // The name is lowercased before comparing, so "ETH0" also matches.
                if (intf.getName().toLowerCase().equals("eth0")) {
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            // ipAddress is assigned before the "::" test, so a skipped address
                            // stays in the variable.
                            ipAddress = inetAddress.getHostAddress().toString();
                            if(!ipAddress.contains("::")){
                                Log.i("info", "ipAddress-->"+ipAddress);
                                return ipAddress;
                            }
                        }
                    }
                }
            }

            // A fresh enumeration is needed because the eth0 pass has consumed the first one.
            Enumeration<NetworkInterface> interfaces2 = NetworkInterface.getNetworkInterfaces();
            while (interfaces2.hasMoreElements()) {
                NetworkInterface intf = interfaces2.nextElement();
                if (intf.getName().toLowerCase().equals("wlan0")) {
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            ipAddress = inetAddress.getHostAddress().toString();
                            if(!ipAddress.contains("::")){
                                Log.i("info", "ipAddress-->"+ipAddress);
                                return ipAddress;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        // Reached when no usable address was found or the scan threw. The result is null if no
        // non-loopback address was seen; otherwise it is the last one seen, which contains "::".
        Log.i("info", "ipAddress2-->"+ipAddress);

        return ipAddress;
    }

    /**
     * 获取EPG及设备参数，返回json字符串
     */
    @JavascriptInterface
    public String getChongqingParams(){
        String result = "";
        SysInfo epgLogin = SysInfo.getInstance("10086", "", mActivity);
        if(epgLogin != null){
            try {
                org.json.JSONObject params = new org.json.JSONObject();
                // org.json drops a key whose value is null, so a getter returning null leaves its
                // key out of the result.
                params.put("firmwareVersion", epgLogin.getBuildFingerprint());
                params.put("snNum", epgLogin.getSerialNo());
                params.put("terminalType", epgLogin.getModel());
                params.put("hardwareVersion", epgLogin.getBuildIncremental());
                params.put("isEpgLogined", epgLogin.isLoggedIn());
                params.put("epgUserId", epgLogin.getUserId());
                params.put("epgToken", epgLogin.getToken());
                params.put("epgMobileUserId", epgLogin.getMobileUserId());
                params.put("epgMobileToken", epgLogin.getMobileToken());
                params.put("epgMobileDeviceId", epgLogin.getMobileDeviceId());
                params.put("epgIndexUrl", epgLogin.getIndexUrl());
                params.put("epgCmccHomeUrl", epgLogin.getCmccHomeUrl());
                params.put("epgEccode", epgLogin.getEcCode());
                params.put("epgEccoporationCode", epgLogin.getEcCorporationCode());
                params.put("epgCopyrightId", epgLogin.getCopyrightId());
                params.put("epgProvince", epgLogin.getProvince());
                params.put("epgCityCode", epgLogin.getCityCode());
                params.put("epgCpCode", epgLogin.getCpCode());
                params.put("epgUserGroup", epgLogin.getUserGroup());
                params.put("epgBusinessParam", epgLogin.getBusinessParam());
                params.put("tvId", epgLogin.getAuthCode());
                params.put("deviceId", epgLogin.getDeviceId());
                params.put("frameworkVersion", epgLogin.getVersionName());
                params.put("upgradeMode", epgLogin.getUpgradeMode());
                params.put("playerVersion", epgLogin.getCmccPlayerVersion());
                Log.i("WebInteractor", "chongqingParams built");
                result = params.toString();
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Alias that returns exactly what the device-parameter method above builds.
     */
    @JavascriptInterface
    public String getMiguParams(){
        return getChongqingParams();
    }


    /**
     * Returns false for a package that HostServiceHelper reports as a plugin, even if it is also
     * installed on the system. Only non-plugins are looked up in PackageManager. An empty or null
     * name gives false, and a missing package is caught and also gives false.
     */
    @JavascriptInterface
    public boolean checkApkInstalled(String packageName) {
        boolean installed = false;
        if(!TextUtils.isEmpty(packageName)){
            if(!HostServiceHelper.getInstance().checkPluginExisted(packageName)){
                PackageManager pm = mActivity.getPackageManager();
                PackageInfo packinfo;
                try {
                    packinfo = pm.getPackageInfo(packageName,0);
                    if(packinfo != null){
                        installed = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return installed;
    }

    /**
     * Builds an Intent from the parts given. A component is set only when both package and class
     * are non-empty, key becomes the action, and value is read as a JSON object whose entries
     * become string extras. For example, value {"id":7} adds the extra "id" = "7". Invalid JSON
     * skips the extras, but the activity is still started.
     */
    @JavascriptInterface
    public void startApk(String packageName, String className, String key, String value) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(packageName, className));
        }
        if (!TextUtils.isEmpty(key)) {
            intent.setAction(key);
        }
        if(!TextUtils.isEmpty(value)){
            try {
                org.json.JSONObject valueJson = new org.json.JSONObject(value);
                Iterator<String> iterator = valueJson.keys();
                while (iterator.hasNext()) {
                    String key1 = iterator.next();
                    intent.putExtra(key1, valueJson.optString(key1));
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        mActivity.startActivity(intent);
    }

    /**
     * True when HostServiceHelper is connected. Nothing else is checked.
     */
    @JavascriptInterface
    public boolean checkIfBaseVersion(){
        return HostServiceHelper.getInstance().isConnected();
    }

    /**
     * In the "standalone" flavor, the installed list from PluginManager is scanned for an exact
     * package-name match. Other flavors ask HostServiceHelper. An empty name or a RemoteException
     * gives false.
     */
    @JavascriptInterface
    public boolean checkPluginExisted(String packageName){
        boolean isExisted = false;
        if(!TextUtils.isEmpty(packageName)){
            if("standalone".equals(BaseConfig.PRODUCT_FLAVOR)){
                try {
                    List<PackageInfo> packageInfoList = PluginManager.getInstance().getInstalledPackages(0);
                    if(packageInfoList != null){
                        for(PackageInfo packageInfo : packageInfoList){
                            if(packageInfo.packageName.equals(packageName)){
                                isExisted = true;
                                break;
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                isExisted = HostServiceHelper.getInstance().checkPluginExisted(packageName);
            }

        }
        return isExisted;
    }

    /**
     * Only checks the expected location, filesDir plus "/" plus the package name plus ".apk". For
     * package a.b the path ends in "/a.b.apk". Returns "" when that file does not exist.
     */
    @JavascriptInterface
    public String getPluginPath(String packageName){
        String pluginPath = mActivity.getApplicationContext().getFilesDir().getAbsolutePath()+"/"+packageName+".apk";
        File pluginFile = new File(pluginPath);
        if(!pluginFile.exists()) pluginPath = "";
        return pluginPath;
    }

    /**
     * flag reaches only HostServiceHelper. The standalone path always passes 0.
     */
    @JavascriptInterface
    public void deletePlugin(String packageName, int flag){
        if(!TextUtils.isEmpty(packageName)){
            if("standalone".equals(BaseConfig.PRODUCT_FLAVOR)){
                try {
                    PluginManager.getInstance().deletePackage(packageName,0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                HostServiceHelper.getInstance().deletePackage(packageName, flag);
            }

        }
    }
    /**
     * The standalone flavor calls PluginManager's c method. Other flavors ask HostServiceHelper to
     * kill the package's background processes.
     */
    @JavascriptInterface
    public void stopPlugin(String packageName){
        if(!TextUtils.isEmpty(packageName)){
            if("standalone".equals(BaseConfig.PRODUCT_FLAVOR)){
                try {
                    PluginManager.getInstance().c(packageName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                HostServiceHelper.getInstance().killBackgroundProcesses(packageName);
            }
        }
    }
    @JavascriptInterface
    public void startDownload(String url){
        if(!TextUtils.isEmpty(url)){
            String packageName = mActivity.getPackageName();
            HttpUtils.downloadFile(url,"data/data/"+packageName, url.substring(url.lastIndexOf("/")), new DownloadFileCallback() {
                @Override
                public void onFinish(String filePath) {
                    // Completion is reported as progress 100 with the saved path. onProgress
                    // forwards only values up to 99, with an empty path, so the value 100 always
                    // comes with a path.
                    mInteractorCallback.onDownloadCallback(100,filePath);
                }

                // A download error reaches neither the page nor the log.
                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onProgress(int progress) {
                    if(progress <= 99) mInteractorCallback.onDownloadCallback(progress,"");
                }
            });
        }
    }


    /**
     * Returns true only when the connected installer returns 1. Any other code, a RemoteException
     * or a missing connection gives false.
     */
    @JavascriptInterface
    public boolean  installPlugin(String apkPath){
        boolean installFinish = false;
        if(isConnected()){
            if("standalone".equals(BaseConfig.PRODUCT_FLAVOR)){
                try {
                    if(PluginManager.getInstance().installPackage(apkPath, 0) == 1) installFinish = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else{
                if(HostServiceHelper.getInstance().installPackage(apkPath, 0) == 1) installFinish = true;
            }



        }
        return installFinish;
    }



    /**
     * Picks the connection state of the plugin backend the product flavor uses, the same choice
     * the plugin methods make.
     */
    private boolean isConnected(){
        if("standalone".equals(BaseConfig.PRODUCT_FLAVOR)){
            return PluginManager.getInstance().isConnected();
        }else{
            return HostServiceHelper.getInstance().isConnected();
        }
    }

    /**
     * Does nothing unless the plugin backend is connected. In standalone, the system launch intent
     * gets jsonStr as the extra "lt_params". Otherwise jsonStr is wrapped as a string value, so
     * {"a":1} is sent as {"lt_params":"{\"a\":1}"}.
     */
    @JavascriptInterface
    public void startPlugin(String packageName,String jsonStr){
        if(isConnected()){
            if("standalone".equals(BaseConfig.PRODUCT_FLAVOR)){
                Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.putExtra("lt_params",jsonStr);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    mActivity.startActivity(intent);
                }
            }else{
                try {
                    org.json.JSONObject params = new org.json.JSONObject();
                    params.put("lt_params",jsonStr);
                    HostServiceHelper.getInstance().startPackageWithExtras(packageName,params.toString());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads versionCode from the system PackageManager. Returns -1 for an empty name or a package
     * that is not installed.
     */
    @JavascriptInterface
    public int checkPluginVersionCode(String packageName){
        int versionCode = -1;
        if(!TextUtils.isEmpty(packageName)){
            PackageManager packageManager = mActivity.getPackageManager();
            if(packageManager != null){
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName,0);
                    if(packageInfo != null){
                        versionCode = packageInfo.versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
        return versionCode;
    }

    /**
     * 获取当前音量json
     */
    @JavascriptInterface
    public String getMusicVolumeInfo() {
        String result = null;
        if (mWebInteractor == null) return result;
        int currentVolume;
        int maxVolume;

        currentVolume = mWebInteractor.getMusicCurrentVolume();
        maxVolume = mWebInteractor.getMusicMaxVolume();
        LTLog.i(TAG, ">>>当前音量->" + maxVolume + ", " + currentVolume);


        org.json.JSONObject json = new org.json.JSONObject();

        try {
            json.put("currentVolume", currentVolume);
            json.put("maxVolume", maxVolume);

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        result = json.toString();

        LTLog.i(TAG, ">>>当前音量->" + result);
        return result;
    }
    /**
     * 获取当前最大音量
     */
    @JavascriptInterface
    public int maxMusicVolume() {
        int volume = -1;
        if(mWebInteractor == null) return volume;
        volume = mWebInteractor.getMusicMaxVolume();
        LTLog.i(TAG, ">>>当前音量->" + volume);
        return volume;
    }

    /**
     * 获取当前音量
     */
    @JavascriptInterface
    public int currentMusicVolume() {
        int volume = -1;
        if(mWebInteractor == null) return volume;
        volume = mWebInteractor.getMusicCurrentVolume();
        LTLog.i(TAG, ">>>当前音量->" + volume);
        return volume;
    }

    /**
     *设置音乐音量
     */
    @JavascriptInterface
    public int setMusicVolume(int volume) {
        if(mWebInteractor != null) return mWebInteractor.setMusicVolume(volume);
        return -1;
    }

    /**
     * Sends jsonContent as the body of a synchronous POST with a JSON content type and returns the
     * whole response body. It returns "" on any IOException, including a timeout after 3000 ms on
     * connect or read. It runs on the calling bridge thread, so the page waits for it.
     */
    @JavascriptInterface
    public String post(String url, String jsonContent,String authorization) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            LTLog.i(TAG, "do post->"+url+",content->"+jsonContent);
            URL reqURL = new URL(url);
            connection = (HttpURLConnection) reqURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);//允许写出
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // The Authorization header is set only when a value is passed. null leaves it out.
            if(authorization!=null)
                connection.setRequestProperty("Authorization",authorization);
            connection.setRequestProperty("Content-Type","application/json");
            connection.setRequestProperty("Content-Length",""+jsonContent.toString().getBytes("utf-8").length);
            OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());//获得OutputStream
            osw.write(jsonContent.toString());//写数据
            osw.flush();//流清空
            osw.close();//关闭流
            in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until the end of the stream. The bytes are decoded with the
            // platform default charset.
            while (-1 != (len = in.read(buffer))) {
                bytes.write(buffer, 0, len);
            }
            sb.append(bytes.toString());
            Log.i("info", "sb.toString()-->"+sb.toString());
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The finally block closes the stream and disconnects whether the body was returned or
            // an exception occurred.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    /**
     * Answers "404" and starts a bind when the service is not connected. The data then arrives
     * later through onBoxInfo once the connection completes.
     */
    @JavascriptInterface
	public String getBoxInfo() {
        if (mIShareData == null) {

            Log.d(LTLog.TAG_COMMON,"getBoxinfo mIShareData is null");
            // bindBoxInfoService returns early while a binding exists, so repeated calls before
            // the connection completes do not bind again.
            bindBoxInfoService();
            return "404";
        }

        return buildBoxInfo();
    }

	/**
	 * Binds explicitly by action and package. mBoxInfoConn is kept only when bindService returns
	 * true, so after a failed bind the next getBoxInfo tries again.
	 */
	private void bindBoxInfoService(){
        if (mBoxInfoConn != null) {
            return;
        }
        Intent intent = new Intent("com.sharedata.IShareData");
        intent.setPackage("cn.gd.snm.snmcm");
        ServiceConnection mConn = new ServiceConnection(){

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LTLog.d(LTLog.TAG_COMMON,"getBoxInfo onServiceConnected");
                // Box info is pushed to the page at once, without waiting for a getBoxInfo call.
                mIShareData = IShareData.Stub.asInterface(service);
                mInteractorCallback.onBoxInfo(buildBoxInfo());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding itself is kept because mBoxInfoConn stays set, so no rebind is
                // attempted. getBoxInfo returns "404" until the service connects again.
                mIShareData = null;
                LTLog.d(LTLog.TAG_COMMON,"getBoxInfo onServiceDisconnected");
            }

        };

        if (mActivity.bindService(intent, mConn, Context.BIND_AUTO_CREATE)) {
            mBoxInfoConn = mConn;
        }
    }

    /**
     * Returns "404" when not connected, or when a getter or put throws RemoteException,
     * JSONException or NullPointerException. Each key takes the value of the getter on its own
     * line. Key and getter names differ, so read the pairing from the code rather than from the
     * names.
     */
    private String buildBoxInfo() {

        if (mIShareData == null) {
            return "404";
        }

        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();

            jsonObject.put("getStbId",mIShareData.getUserId());
            jsonObject.put("getStbType",mIShareData.getUserName());
            jsonObject.put("getIp",mIShareData.getToken());
            jsonObject.put("getMac",mIShareData.getDeviceId());
            jsonObject.put("getUserId",mIShareData.getDeviceName());
            jsonObject.put("getUserToken",mIShareData.getAppVersion());
            jsonObject.put("getUserGroup",mIShareData.getChannel());
            jsonObject.put("getPlatform",mIShareData.getRegion());
            jsonObject.put("getVendor",mIShareData.getSecret());
            jsonObject.put("getSupportMultiPlayer",mIShareData.getPlayUrl());
            jsonObject.put("getReserved",mIShareData.getCookie());
            jsonObject.put("getEPGServerURL",mIShareData.getSessionId());
            jsonObject.put("getDeviceID",mIShareData.getPackageName());
            jsonObject.put("getDeviceCode",mIShareData.getAccountType());

            Log.d(LTLog.TAG_COMMON,"getBoxinfo built");
            return jsonObject.toString();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return "404";
    }

    /**
     * Runs the delegate's ping for the host. Nothing is returned to the page here.
     */
    @JavascriptInterface
	public void execPing(String host) {
        if (mWebInteractor != null) {
            mWebInteractor.execPing(host);
        }
    }

    /**
     * Same as execPing, but it runs the delegate's traceroute.
     */
    @JavascriptInterface
    public void execTraceroute(String host) {
        if (mWebInteractor != null) {
            mWebInteractor.execTraceroute(host);
        }
    }

}
