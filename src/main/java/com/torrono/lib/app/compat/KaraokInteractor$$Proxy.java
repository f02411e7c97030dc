/*
 * Gives KaraokInteractor its karaoke device when the injection framework calls this proxy. The
 * KaraokInteractor constructor calls Injection.injectKaraoke(this). injectKaraoke here stores a
 * new KaraokeDevice in the interactor's public mKaraoke field, and no other callback touches the
 * target.
 */
package com.torrono.lib.app.compat;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.ott.lib.injection.api.IInjectionProxy;
import com.torrono.ott.lib.karaoke.device.KaraokeDevice;

/**
 * 依赖注入代码生成的{@link IInjectionProxy}类（别直接编辑这个类）
 */
public class KaraokInteractor$$Proxy implements IInjectionProxy<KaraokInteractor> {

    /**
     * Only injectKaraoke assigns a field; every other method leaves the target unchanged.
     */
    @Override
    public void injectWebView(KaraokInteractor injectedObj, Context context) {}

    @Override
    public void injectWebViewClient(KaraokInteractor injectedObj) {}

    @Override
    public void injectMedia(KaraokInteractor injectedObj, Context context, String appKey, FrameLayout mediaContainer, View returnView, Object mediaEventListener) {}

    @Override
    public void injectAdvertisement(KaraokInteractor injectedObj) {}

    @Override
    public void injectPay(KaraokInteractor injectedObj, Context context, String channelCode, String zjCorpId, Object iPayCallback) {}

    @Override
    public void injectIM(KaraokInteractor injectedObj, Context context, Object imCallback) {}

    @Override
    public void injectVoice(KaraokInteractor injectedObj, Context context, Object voiceCallback) {}

    @Override
    public void injectKaraoke(KaraokInteractor injectedObj) {
        // Each call builds a fresh device and overwrites mKaraoke, so a second injection drops the
        // earlier instance. Until this has run, every KaraokInteractor bridge method takes its
        // null fallback.
        injectedObj.mKaraoke = new KaraokeDevice();
    }

    @Override
    public void injectHardware(KaraokInteractor injectedObj, Context context, Object listener) {}

    @Override
    public void injectHardwareFitness(KaraokInteractor injectedObj, Context context, Object listener) {}

    /**
     * Neither injectHardwareFitness overload does anything here, whether or not appKey and offerId
     * are passed.
     */
    @Override
    public void injectHardwareFitness(KaraokInteractor injectedObj, Context context, Object listener, String appKey, String offerId) {}
}
