package com.torrono.ott.lib.injection.annotation;

/**
 * @description: 注入类名是否指定渠道
 */

public enum InjectChannel {
    /**
     * 指定渠道
     */
    SPECIFICED,
    /**
     * 默认的类名注入
     */
    DEFAULT
}
