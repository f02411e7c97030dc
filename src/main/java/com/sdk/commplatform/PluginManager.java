/*
 * Holds a single PluginManager, created under the class lock on the first getInstance call, whose
 * initMessage starts out as an empty string.
 */
package com.sdk.commplatform;

/**
 * 插件SDK管理类
 */
public class PluginManager {
    private static PluginManager instance;

    /* 插件初始化后给出的信息（联通OTT设备的业务账号），插件未启动时为空串 */
    private String initMessage = "";

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public String getInitMessage() {
        return initMessage;
    }
}
