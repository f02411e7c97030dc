/*
 * Exposes karaoke controls to page JavaScript through @JavascriptInterface methods, each
 * forwarding to the injected IKaraoke after a null check. The constructor saves the context and
 * channel code, then requests injection, which is what fills mKaraoke. Int-returning methods use 0
 * for a call that was forwarded and -1 when the device is missing; getMusicVolume returns 0
 * instead. Void recorder methods silently do nothing without a device. init and start also need a
 * non-null context.
 */
package com.torrono.lib.app.compat;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.injection.annotation.Inject;
import com.torrono.ott.lib.injection.annotation.InjectTarget;
import com.torrono.ott.lib.injection.annotation.InjectType;
import com.torrono.ott.lib.injection.api.Injection;
import com.torrono.ott.lib.karaoke.interfaces.IKaraoke;
import com.torrono.ott.lib.log.LTLog;

public class KaraokInteractor {
    private static final String TAG = "KaraokInteractor";

    @Inject(injectTarget = InjectTarget.KARAOKE, injectType = InjectType.NATIVE)
    public IKaraoke mKaraoke;

    private Context mCon;
    private String mChannelCode;

    public KaraokInteractor(Context context, String channelCode) {
        mCon = context;
        mChannelCode = channelCode;
        // Injection runs last, after both fields are set; if it leaves mKaraoke null, every bridge
        // call falls back.
        Injection.injectKaraoke(this);
    }

    /**
     * 初始化
     */
    @JavascriptInterface
    public int init() {
        // A 0 result only means the call reached the device, since IKaraoke.init gives nothing
        // back to check.
        if (mKaraoke == null || mCon == null) {
            return -1;
        }

        mKaraoke.init(mCon);
        LTLog.d(TAG, ">>> 初始化kalaok工具类 ");
        return 0;
    }

    /**
     * 针对华为启动混音功能
     */
    @JavascriptInterface
    public int start() {
        if (mKaraoke == null || mCon == null) {
            return -1;
        }

        mKaraoke.start(mCon);
        LTLog.d(TAG, ">>> 针对华为启动混音功能 ");
        return 0;
    }

    /**
     * 针对华为停止混音功能
     */
    @JavascriptInterface
    public int stop() {
        // stop and the later methods check only the device, not mCon, because they pass no
        // context.
        if (mKaraoke == null) {
            return -1;
        }

        mKaraoke.stop();
        LTLog.d(TAG, ">>> 针对华为停止混音功能 ");
        return 0;
    }

    /**
     * 释放华为卡拉OK控制类
     */
    @JavascriptInterface
    public int release() {
        if (mKaraoke == null) {
            return -1;
        }

        mKaraoke.release();
        LTLog.d(TAG, ">>> 释放华为卡拉OK控制类 ");
        return 0;
    }

    /**
     * 设置麦克风音量
     */
    @JavascriptInterface
    public int setMicVolume(int volume) {
        if (mKaraoke == null) {
            return -1;
        }

        // The volume reaches the device unchanged; no range is enforced here.
        mKaraoke.setMicVolume(volume);
        LTLog.d(TAG, ">>> 设置麦克风音量: " + volume);
        return 0;
    }

    /**
     * 获取麦克风音量
     */
    @JavascriptInterface
    public int getMicVolume() {
        if (mKaraoke == null) {
            return -1;
        }
        // The device is read twice, once for the log and once for the result, so the two values
        // can differ.
        LTLog.d(TAG, ">>> 获取麦克风音量: " + mKaraoke.getMicVolume());
        return mKaraoke.getMicVolume();
    }

    /**
     * 设置背景音量，仅阿里渠道有效
     */
    @JavascriptInterface
    public int setMusicVolume(int volume) {
        if (mKaraoke == null) {
            return -1;
        }

        mKaraoke.setMusicVolume(volume);
        LTLog.d(TAG, ">>> 设置背景音量，仅阿里渠道有效 ");
        return 0;
    }

    /**
     * 获取背景音乐的音量，仅阿里渠道有效
     */
    @JavascriptInterface
    public int getMusicVolume() {
        // A missing device yields 0 rather than -1, so the page cannot tell "no device" from a
        // volume of zero.
        if (mKaraoke != null) {
            LTLog.d(TAG, ">>> 获取背景音乐的音量,仅阿里渠道有效 ");
            return mKaraoke.getMusicVolume();
        }
        return 0;
    }

    /**
     * 设置混响音效
     */
    @JavascriptInterface
    public int setReverbMode(int mode) {
        if (mKaraoke == null) {
            return -1;
        }

        mKaraoke.setReverbMode(mode);
        LTLog.d(TAG, ">>> 设置混响音效 ");
        return 0;
    }

    /**
     * 获取混响音效
     */
    @JavascriptInterface
    public int getReverbMode() {
        if (mKaraoke == null) {
            return -1;
        }
        // As in getMicVolume, logging and returning make two separate device reads.
        LTLog.d(TAG, ">>> 获取混响音效: " + mKaraoke.getReverbMode());
        return mKaraoke.getReverbMode();
    }

    /**
     * 初始化录制类，仅用于阿里渠道
     */
    @JavascriptInterface
    public void initRecorder() {
        // These recorder methods return nothing, so the page gets no signal when the device is
        // absent.
        if (mKaraoke != null) {
            mKaraoke.initRecorder();
            LTLog.d(TAG, ">>>初始化录制类，仅用于阿里渠道 ");
        }
    }

    /**
     * 开始录制，仅用于阿里渠道
     */
    @JavascriptInterface
    public void startRecorder(String src) {
        if (mKaraoke != null) {
            mKaraoke.startRecorder(src);
            LTLog.d(TAG, ">>>开始录制，仅用于阿里渠道 ");
        }

    }

    /**
     * 停止录制，仅用于阿里渠道
     */
    @JavascriptInterface
    public void stopRecorder() {
        if (mKaraoke != null) {
            mKaraoke.stopRecorder();
            LTLog.d(TAG, ">>>停止录制，仅用于阿里渠道 ");
        }

    }

    /**
     * 释放录制类，仅用于阿里渠道
     */
    @JavascriptInterface
    public void releaseRecorder() {
        if (mKaraoke != null) {
            mKaraoke.releaseRecorder();
            LTLog.d(TAG, ">>>释放录制类，仅用于阿里渠道 ");
        }
    }
}
