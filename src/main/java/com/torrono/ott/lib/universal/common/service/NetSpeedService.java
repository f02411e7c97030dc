/*
 * Samples the device's total received bytes on a repeating timer and turns the difference into a
 * readable download speed, which bound clients read through MyBinder. onStart starts a
 * self-rescheduling Runnable on mHandler. Each run measures the bytes received since the previous
 * sample and sends the figure as a message, and handleMessage formats it into mNetSpeed. The same
 * Handler carries both the timer and the formatting, so every update happens on the thread that
 * created it in onCreate.
 */
package com.torrono.ott.lib.universal.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.math.BigDecimal;

/**
 * 功能描述：监听网络速度
 **/
public class NetSpeedService extends Service {
    private final static String TAG = NetSpeedService.class.getSimpleName();
    /**
     * Baseline taken when the service object is built; each sample subtracts it and then moves it
     * forward to the current total.
     */
    private long total_data = TrafficStats.getTotalRxBytes();// 系统总的下载流量
    private String mNetSpeed = "0";
    private Handler mHandler;
    /**
     * Serves both as the sampling period in seconds and as the divisor that turns bytes per period
     * into bytes per second, so changing it keeps the two in step.
     */
    public static int count = 3;// 设置间隔为3s
    /**
     * Stops repeated start requests from launching a second timer loop.
     */
    private boolean mStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public String getnetspeed() {
            return getNowNetSpeed();
        }
    }

    public String getNowNetSpeed() {


        return mNetSpeed;
    }

    private void setNetSpeed(String speed) {


        this.mNetSpeed = speed;
        Log.i(TAG, "改变后的mNetSpeed值:" + mNetSpeed);

    }

    // 计算网速，每个间隔跑一次
    private int getNetSpeed() {

        long print_total_data = TrafficStats.getTotalRxBytes() - total_data;// 得到的是字节数


        total_data = TrafficStats.getTotalRxBytes();// 再记录住新的总流量

        // Bytes gained over one period divided by the period length; for example, 6,291,456 bytes
        // over 3 s gives 2,097,152 bytes per second.
        return (int) print_total_data / count;

    }


    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 界面上显示网速
                if (msg.what == 1) {


                    // Example: 2,097,152 takes this branch and becomes "2.0M/s". Exactly 1,048,576
                    // falls to the next branch as "1024kb/s", and 1024 or less is shown in bytes.
                    if (msg.arg1 > 1024 * 1024) {// 如果网速大于1M


                        float mm = (msg.arg1 / 1024f) / 1024f;// 要显示MB单位，如果直接除以1024*1024 转型成了有效数字就没了,所以
                        // 要先除以1024再除以1024


                        BigDecimal bgn = new BigDecimal(mm);
                        // Rounds half up to two decimals before display.
                        float speed = (float) bgn.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        String adv = speed + "M/s";

                        Log.i(TAG, "改变后的adv值:" + adv);
                        setNetSpeed(adv);

                    } else if (msg.arg1 > 1024 && msg.arg1 <= 1024 * 1024) {
                        String adv = msg.arg1 / 1024 + "kb/s";


                        Log.i(TAG, "改变后的adv值:" + adv);
                        setNetSpeed(adv);

                    } else {
                        String adv = msg.arg1 + "b/s";


                        Log.i(TAG, "改变后的adv值:" + adv);
                        setNetSpeed(adv);

                    }

                }
            }
        };
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (!mStarted) {
            mStarted = true;
            mHandler.postDelayed(mRunnable, 0);// 启动服务发送Handler消息
        }
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Schedules the next run before sampling, so the loop keeps its period until onDestroy
            // removes the callback.
            mHandler.postDelayed(mRunnable, count * 1000);// 延时间隔

            Message msg = mHandler.obtainMessage();
            if (msg != null) {
                msg.what = 1;
                msg.arg1 = getNetSpeed();// 网速
                mHandler.sendMessage(msg);
            }

        }
    };

    @Override
    public void onDestroy() {
        // 结束服务，则清除Handler回调的线程
        mHandler.removeCallbacks(mRunnable);

        super.onDestroy();
    }

}
