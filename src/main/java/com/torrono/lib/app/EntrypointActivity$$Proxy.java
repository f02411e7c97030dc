/*
 * Lets the injection framework give EntrypointActivity its web view through the IInjectionProxy
 * hooks. Only injectWebView does any work: it assigns a new OriginalWebView, built on the supplied
 * context, to the activity's @Inject-marked mWebView field. Every other hook has an empty body, so
 * voice, IM, pay, media, hardware, karaoke and advertisement injection leave the activity
 * unchanged. loadView dereferences mWebView, so this assignment must have happened before it runs.
 */
package com.torrono.lib.app;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.ott.lib.injection.api.IInjectionProxy;

import ott.torrono.ott.lib.web.original.OriginalWebView;

public class EntrypointActivity$$Proxy implements IInjectionProxy<EntrypointActivity> {

    @Override
    public void injectVoice(EntrypointActivity target, Context proxyContext, Object voiceListener) {

    }

    @Override
    public void injectIM(EntrypointActivity target, Context proxyContext, Object im) {

    }

    @Override
    public void injectWebView(EntrypointActivity target, Context proxyContext) {
        // The view is built on proxyContext rather than on target. The activity later adds it to
        // its root FrameLayout at index 1.
        target.mWebView = new OriginalWebView(proxyContext);
    }

    @Override
    public void injectWebViewClient(EntrypointActivity target) {

    }

    @Override
    public void injectPay(EntrypointActivity target, Context proxyContext, String key, String value, Object payListener) {

    }

    @Override
    public void injectKaraoke(EntrypointActivity target) {

    }

    @Override
    public void injectMedia(EntrypointActivity target, Context proxyContext, String key, FrameLayout root, View view, Object listener) {

    }

    @Override
    public void injectAdvertisement(EntrypointActivity target) {

    }

    @Override
    public void injectHardware(EntrypointActivity target, Context proxyContext, Object listener) {

    }

    @Override
    public void injectHardwareFitness(EntrypointActivity target, Context proxyContext, Object listener) {

    }

    @Override
    public void injectHardwareFitness(EntrypointActivity target, Context proxyContext, Object listener, String key, String app) {

    }
}
