/*
 * Collects diagnostics when playback fails and hands them to a listener as a javascript: URL.
 * collectPlayerCheckInfo synchronously gathers the logcat dump, device info, network state and a
 * CDN reachability result, and starts a network speed measurement in SelfCheckingUtil. About 3000
 * ms later that class posts message 2202 to mNetSpeedHandler, which copies everything into the
 * shared MediaPlayCheckInfoEnt and calls the listener. The CDN check uses the static currenUrl as
 * it is at call time.
 */
package com.torrono.ott.lib.universal.common.util.playcheck;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;

public class PlayerCheckModule {
    private String mStrLog; // 上传收集日志
    private String mNetSpeed;//实时网速
    private String mNetState;//网络情况
    private int mCDNConnectState; // cdn链接状态
    private String mDeviceInfo;
    private MediaPlayCheckInfoEnt mediaPlayCheckInfoEnt = new MediaPlayCheckInfoEnt();

    private static String TAG = "PlayerCheckModule";
    public static String playerUrl;
    public static String currenUrl; //当前视频流的url
    private static PlayerCheckModule instance = null;
    private Context ctx;
    private IPlayerCheckListener iPlayerCheckListener;

    /**
     * playerUrl is static and is copied from currenUrl here and again at each
     * collectPlayerCheckInfo call, so it follows the current stream.
     */
    public PlayerCheckModule(Context context){
        this.ctx = context;
        playerUrl = currenUrl;

    }

    /**
     * The singleton keeps the context from the first call; contexts passed in later calls are
     * ignored.
     */
    public static PlayerCheckModule getInstance(Context context) {
        if(instance == null){
            synchronized (PlayerCheckModule.class){
                instance = new PlayerCheckModule(context);
            }
        }
        return instance;
    }

    /**
     * 提供回调接口，将收集的异常数据传给应用做进一步处理
     * @param listener
     */
    public void collectPlayerCheckInfo(IPlayerCheckListener listener){
        // Does nothing when no listener is given. The listener is stored so the later speed
        // callback can reach it, and a second call replaces it.
        if(ctx != null && listener != null){
            this.iPlayerCheckListener = listener;
            // Copied at call time, so the CDN check and the log lines use the URL that is current
            // now.
            playerUrl = currenUrl;
            /* 1.日志收集 */
            mStrLog =  Logcat.LuTongLog.getLog();
            /* 2.当前网速 */
            SelfCheckingUtil.getInstance(ctx).getcurrentNetSpeed(mNetSpeedHandler);

            /* 3.用户设备信息 */
            mDeviceInfo = SelfCheckingUtil.getInstance(ctx).getDeviceInfo();

            /* 4. 网络情况 */
            mNetState = SelfCheckingUtil.getInstance(ctx).getNetState();

            /* 5. cdn链接状态 */
            mCDNConnectState = SelfCheckingUtil.getInstance(ctx).getInputStreamFromUrl(playerUrl);

            Log.d(TAG,"播放器播放出现错误,开始收集信息...");
            Log.d(TAG,"当前视频播放地址 : "+playerUrl);
        }
    }

    /**
     * Returns the same shared object each time. Its fields stay null and 0 until the first 2202
     * message has been handled.
     */
    public MediaPlayCheckInfoEnt getMediaPlayCheckInfoEnt(){
        return this.mediaPlayCheckInfoEnt;
    }

    // 网速获得异步回调
    private Handler mNetSpeedHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 2202 is the code SelfCheckingUtil.setNetSpeed uses for a finished speed reading;
            // msg.obj is the formatted string, such as "512kb/s".
            if(msg.what == 2202){
                mNetSpeed=msg.obj.toString();

                // The other fields were set in collectPlayerCheckInfo. Each reading overwrites the
                // previous report in place.
                mediaPlayCheckInfoEnt.setNetSpeed(mNetSpeed);
                mediaPlayCheckInfoEnt.setNetState(mNetState);
                mediaPlayCheckInfoEnt.setDeviceInfo(mDeviceInfo);
                mediaPlayCheckInfoEnt.setCdnConnectState(mCDNConnectState);
                mediaPlayCheckInfoEnt.setLogcatInfo(mStrLog);

                if(iPlayerCheckListener != null){
                    // The JSON is wrapped, escaped for a single-quoted JS string, as the argument of the page function mediaPlayCheckInfo.
                    String url = "javascript:mediaPlayCheckInfo('" + new Gson().toJson(mediaPlayCheckInfoEnt).replace("\\", "\\\\").replace("'", "\\'") + "')";
                    Log.i(TAG,"播放器错误信息收集回调  >>> "+url);
                    iPlayerCheckListener.callback(url);
                }
            }
        }
    };

    public interface IPlayerCheckListener{
        void callback(String params);
    }

    /**
     * Gson writes these fields under their own names, for example "netState" and
     * "cdnConnectState". cdnConnectState is 0 when the stream could be opened and -1 otherwise.
     */
    public static class MediaPlayCheckInfoEnt {
        private String netState;
        private String deviceInfo;
        private String netSpeed;
        private int cdnConnectState; // cdn链接状态
        private String logcatInfo;



        public String getNetState() {
            return netState;
        }

        public void setNetState(String netState) {
            this.netState = netState;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public String getNetSpeed() {
            return netSpeed;
        }

        public void setNetSpeed(String netSpeed) {
            this.netSpeed = netSpeed;
        }

        public int getCdnConnectState() {
            return cdnConnectState;
        }

        public void setCdnConnectState(int cdnConnectState) {
            this.cdnConnectState = cdnConnectState;
        }

        public String getLogcatInfo() {
            return logcatInfo;
        }

        public void setLogcatInfo(String logcatInfo) {
            this.logcatInfo = logcatInfo;
        }
    }
}
