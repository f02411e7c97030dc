package com.torrono.ott.lib.injection.annotation;

public enum InjectTarget {
    /**
     * 媒资
     */
    MEDIA,       //媒资
    /**
     * 支付
     */
    PAY,         //支付
    /**
     * 即时通信
     */
    IM,           //即时通信
    /**
     * 语音识别
     */
    VOICE,        //语音识别
    /**
     * webview
     */
    WEBVIEW,      //webview
    /**
     * webviewclient
     */
    WEBVIEWCLIENT,
    /**
     * 卡拉OK
     */
    KARAOKE,          //卡拉ok
    /**
     * 广告
     */
    ADVERTISEMENT,    //广告
    /**
     * 硬件相关
     */
    HARDWARE,
    /**
     * 直播
     */
    LIVE,

    DEFAULT
}
