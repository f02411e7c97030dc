package com.torrono.ott.lib.karaoke.interfaces;

import android.content.Context;

/**
 * @description: 卡拉OK播放接口
 */

public interface IKaraoke {
    /**
     * 初始化SDK
     * @param ctx:android的上下文
     */
    void init(Context ctx);

    /**
     * 包含录音功能的参数配置
     * @param ctx
     * @param defaultMusicVolume
     * @param defaultMicVolume：初始化音量
     */
    void init(Context ctx,int defaultMusicVolume,int defaultMicVolume);


    /**
     * 启动SDK,之后就可以进行歌曲的播放了
     * @param ctx
     */
    void start(Context ctx);

    /**
     * 停止播放歌曲
     */
    void stop();

    /**
     * 销毁,启动了，就需要关闭
     */
    void release();

    /**
     * 获取音量
     * @return
     */
    int getMusicVolume();

    /**
     * 设置播放歌曲的音量
     */
    void setMusicVolume(int vol);

    /**
     * 设置混响模式
     * @param vol
     */
    void setReverbMode(int vol);

    /**
     * 获得混响模式
     */
    int getReverbMode();

    /**
     * 获得麦克风音量
     */
    int getMicVolume();

    /**
     * 设置麦克风音量
     */
    void setMicVolume(int vol);

    /**
     * 启动录音功能
     * @param filePath:存储文件的路径
     */
     void startRecorder(String filePath);

    /**
     * 停止录音
     */
     void stopRecorder();

    /**
     * 初始化录音功能
     */
    void initRecorder();

    /**
     * 释放录音功能
     */
    void releaseRecorder();
}
