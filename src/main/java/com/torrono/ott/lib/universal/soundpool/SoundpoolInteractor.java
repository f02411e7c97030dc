/*
 * Exposes SoundPoolHelper to JavaScript in a WebView: each @JavascriptInterface method forwards
 * its call to one helper and logs it. Pages call playSound with a raw name, URL or file path and
 * use the other methods to stop, pause, resume or release those sounds.
 */
package com.torrono.ott.lib.universal.soundpool;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.log.LTLog;

/**
 * Soundpool辅助类，方便html与原生交互调用
 */
public class SoundpoolInteractor {

    private static final String TAG = "SoundpoolInteractor";

    /**
     * Assigned only in the constructor, so every page call on this interactor shares the same pool
     * and loaded-sound map.
     */
    private SoundPoolHelper mSoundPoolHelper;

    public SoundpoolInteractor(Context context) {
        mSoundPoolHelper = new SoundPoolHelper(context);
    }

    /**
     * 播放指定路径的音频
     *
     * @param path 音频路径,支持url，文件路径，raw目录下的文件名
     * @param loop 是否循环播放
     */
    @JavascriptInterface
    public void playSound(String path, boolean loop) {
        // The helper returns at once and loads and plays on its own AsyncTask, so the JavaScript
        // call does not wait for the sound.
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.playSound(path, loop);
            LTLog.d(TAG, ">>> 播放音频 path:" + path + "loop:" + loop);
        }
    }

    /**
     * 停止所有
     */
    @JavascriptInterface
    public void stopAll() {
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.stopAll();
            LTLog.d(TAG, ">>> 停止所有 ");
        }
    }

    /**
     * 停止当前
     */
    @JavascriptInterface
    public void stop(String path) {
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.stop(path);
            LTLog.d(TAG, ">>> 停止播放 ");
        }
    }

    /**
     * 暂停当前
     */
    @JavascriptInterface
    public void pause(String path) {
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.pause(path);
            LTLog.d(TAG, ">>> 暂停播放 ");
        }
    }

    /**
     * 暂停所有
     */
    @JavascriptInterface
    public void pauseAll() {
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.pauseAll();
            LTLog.d(TAG, ">>> 暂停所有播放 ");
        }
    }

    /**
     * 恢复当前
     */
    @JavascriptInterface
    public void resume(String path) {
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.resume(path);
            LTLog.d(TAG, ">>> 恢复播放 path:" + path);
        }
    }

    /**
     * 恢复所有
     */
    @JavascriptInterface
    public void resumeAll() {
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.resumeAll();
            LTLog.d(TAG, ">>> 恢复所有播放 ");
        }
    }

    /**
     * 释放所有资源
     */
    @JavascriptInterface
    public void release() {
        if (mSoundPoolHelper != null) {
            // After release the same helper stays usable, because its next playSound recreates the
            // pool.
            mSoundPoolHelper.release();
            LTLog.d(TAG, ">>> 释放资源 ");
        }
    }

}
