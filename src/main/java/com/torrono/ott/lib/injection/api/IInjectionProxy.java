/*
 * Contract for the generated $$Proxy classes that Injection loads by name and instantiates, where
 * T is the type of the object being injected into. Each method matches one module and receives,
 * unchanged, the arguments its Injection entry point was given.
 */
package com.torrono.ott.lib.injection.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * @description: 注入动态代理类
 */

public interface IInjectionProxy<T> {
    void injectIM(T target, Context context, Object callback);

    void injectVoice(T target, Context context, Object callback);

    void injectWebView(T target, Context context);

    void injectWebViewClient(T target);

    void injectPay(T target, Context context, String user, String password, Object callback);

    void injectMedia(T target, Context context, String baseUrl, FrameLayout mediaContainer, View controller, Object callback);

    void injectKaraoke(T target);

    void injectAdvertisement(T target);
    void injectHardware(T target, Context context, Object callback);
    void injectHardwareFitness(T target, Context context, Object callback);
    /**
     * Reached only from the six-argument injectHardwareFitness in Injection, whose address
     * argument arrives here as ip.
     */
    void injectHardwareFitness(T target, Context context, Object callback, String ip, String port);
}
