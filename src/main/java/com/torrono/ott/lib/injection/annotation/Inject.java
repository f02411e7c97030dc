package com.torrono.ott.lib.injection.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Inject {
    /**
     * 注入的模块
     */
    InjectTarget injectTarget() default InjectTarget.DEFAULT;

    /**
     * EPG 注入/原生注入
     */
    InjectType injectType() default InjectType.NATIVE;

    /**
     * 注入类名是否指定渠道
     */
    InjectChannel injectChannel() default InjectChannel.DEFAULT;

}
