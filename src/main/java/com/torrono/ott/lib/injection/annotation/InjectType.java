/*
 * Chooses between native and EPG injection for the injectType element of Inject.
 */
package com.torrono.ott.lib.injection.annotation;

public enum InjectType {
    /**
     * 原生注入和EPG注入
     */
    NATIVE,
    EPG
}
