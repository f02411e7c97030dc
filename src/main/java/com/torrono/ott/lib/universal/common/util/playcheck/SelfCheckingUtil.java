/*
 * Singleton that supplies the diagnostics PlayerCheckModule collects: device build properties as
 * JSON, the active network description, a CDN reachability check and an asynchronous receive-speed
 * reading. The speed reading records TrafficStats.getTotalRxBytes, waits 3000 ms on mHandler,
 * divides the byte difference by count and reports the formatted rate to the caller's Handler as
 * message 2202. The context is kept in a static field that each getInstance call replaces.
 */
package com.torrono.ott.lib.universal.common.util.playcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfCheckingUtil {
    /**
     * Divisor for the byte count. It matches the 3000 ms delay in getcurrentNetSpeed only while
     * both are changed together.
     */
    public static int count=3;//网速计算的时间间隔(秒)
    private static Context mCon;
    private long total_data;
    private String mNetSpeed = "0";
    private Handler mNetSpeedHandler;
    private static SelfCheckingUtil mInstance;

    private SelfCheckingUtil(Context mCon) {
        SelfCheckingUtil.mCon = mCon;
        this.total_data = TrafficStats.getTotalRxBytes();
    }

    public static SelfCheckingUtil getInstance(Context con) {
        if (mInstance == null) {
            mInstance = new SelfCheckingUtil(con);
        } else {
            // Later calls keep the existing instance but switch mCon to the new context, which
            // getNetState then uses.
            mCon = con;
        }
        return mInstance;
    }

    /**
     * 用户设备信息
     * @return
     */
    public String getDeviceInfo() {

        JSONObject json = new JSONObject();
        try {
            json.put("device", Build.DEVICE);
            json.put("display", Build.DISPLAY);
            json.put("sdkVersion", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);


            // hardware
            json.put("hardware", Build.HARDWARE);
            json.put("manufacture", Build.MANUFACTURER);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("board", Build.BOARD);
            json.put("bootloader", Build.BOOTLOADER);

            json.put("cpuAbi", Build.CPU_ABI);
            json.put("cpuApi2", Build.CPU_ABI2);

            // os
            json.put("fingerprint", Build.FINGERPRINT);
            json.put("host", Build.HOST);
            json.put("id", Build.ID);
            json.put("product", Build.PRODUCT);
            // org.json drops a key whose value is null, so a missing radio version leaves "radio"
            // out rather than writing null.
            json.put("radio", Build.getRadioVersion());
            json.put("serial", Build.SERIAL);
            json.put("tags", Build.TAGS);
            json.put("time", Build.TIME);
            json.put("type", Build.TYPE);
            json.put("user", Build.USER);
        } catch (JSONException e) {
            // A failed put stops the filling, but the keys already added are still returned.
            e.printStackTrace();
        }

        Log.d("space", json.toString());
        return json.toString();
    }

    public void getcurrentNetSpeed(Handler handler) {
        this.mNetSpeedHandler = handler;
        // Resets the baseline so the reading covers only the next 3000 ms; the handler stored here
        // receives the result.
        this.total_data = TrafficStats.getTotalRxBytes();
        mHandler.sendEmptyMessageDelayed(1,3000);
    }

    /*
     *
     * 实时网速 0:  没数据  正常
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1) {
                int net=getNetSpeed();
                // Example: 6291456 bytes in the interval gives 2097152 per second, which is above
                // 1048576, so 2097152/1024/1024 = 2.00, printed as "2.0M/s".
                if(net>1024*1024){
                    BigDecimal b = new BigDecimal(net / 1024f/1024f );
                    float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    String s=f1+"M/s";
                    Log.i("info", "改变后的adv值:"+s);
                    setNetSpeed(s);
                }else if(net>1024&&net<=1024*1024){
                    // Integer division truncates, so 3500 bytes per second gives "3kb/s".
                    String s=net/1024+"kb/s";
                    Log.i("info", "改变后的adv值:"+s);
                    setNetSpeed(s);
                }else {
                    // 1024 bytes per second or less, including 0 when nothing was received, is
                    // reported in bytes.
                    String s=net+"b/s";
                    Log.i("info", "改变后的adv值:"+s);
                    setNetSpeed(s);
                }
            }
        }
    };

    private void setNetSpeed(String speed) {
        this.mNetSpeed = speed;
        if (mNetSpeedHandler!=null) {
            Message msg = new Message();
            msg.what = 2202;
            msg.obj = mNetSpeed;
            mNetSpeedHandler.sendMessage(msg);
        }
        Log.i("info", "改变后的mNetSpeed值:"+mNetSpeed);
    }

    private int getNetSpeed() {
        long total_data_now = TrafficStats.getTotalRxBytes() - total_data;
        total_data = TrafficStats.getTotalRxBytes();
        // The long difference is cast to int before dividing by count. total_data moves forward,
        // so consecutive readings measure consecutive intervals.
        return (int) total_data_now/count;
    }

    /**
     * 网络状态
     */
    public String getNetState() {
        ConnectivityManager connectivity = (ConnectivityManager) mCon
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives a fixed text instead of null.
        if (info == null) {
            return "net is disconnect";
        }else{
            Log.i("xm","netstate->"+info.toString());
        }
        return info.toString();

    }

    /**
     *  cdn链接检测  // 返回非零表示失败
     */
    public int getInputStreamFromUrl(String urlStr)
    {
        URL url;
        InputStream inStream = null;
        HttpURLConnection conn = null;
        try
        {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // getInputStream opens the connection. A malformed or null URL, a connect failure or
            // an HTTP error status throws and leaves inStream null.
            inStream = conn.getInputStream();
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // inStream keeps its reference after being closed, so 0 means a stream was obtained and -1
        // means it was not.
        return (inStream==null) ? -1 : 0;
    }

}
