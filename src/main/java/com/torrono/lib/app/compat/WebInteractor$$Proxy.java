/*
 * Fills WebInteractor's payment, voice and fitness fields when the injection framework calls this
 * proxy. Callbacks arrive as Object and are cast to the types each component expects, so a caller
 * passing the wrong type gets a ClassCastException.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fitness.hardware.sdk.bridge.FitnessBridge;
import com.fitness.hardware.sdk.bridge.FitnessCallback;
import com.torrono.ott.lib.injection.api.IInjectionProxy;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;
import com.torrono.ott.lib.pay.lutong.LTPayInteractor;
import com.torrono.ott.lib.pay.shafa.ShaFaPayInteractor;
import com.torrono.ott.lib.voice.flytek.FlytekVoiceInput;
import com.torrono.ott.lib.voice.interfaces.IVoiceCallback;

/**
 * 依赖注入代码生成的{@link IInjectionProxy}类（别直接编辑这个类）
 */
public class WebInteractor$$Proxy implements IInjectionProxy<WebInteractor> {

    /**
     * In this proxy injectPay, injectVoice and this injectHardwareFitness assign fields. Every other
     * injection method leaves the WebInteractor unchanged.
     */
    @Override
    public void injectHardwareFitness(WebInteractor injectedObj, Context context, Object listener, String appKey, String offerId) {
        // listener must be a FitnessCallback, or the cast throws; a null passes the cast.
        injectedObj.mFitness = new FitnessBridge(context, (FitnessCallback) listener, appKey, offerId);
    }

    @Override
    public void injectWebView(WebInteractor injectedObj, Context context) {

    }

    @Override
    public void injectWebViewClient(WebInteractor injectedObj) {

    }

    @Override
    public void injectMedia(WebInteractor injectedObj, Context context, String appKey, FrameLayout mediaContainer, View returnView, Object mediaEventListener) {

    }

    @Override
    public void injectAdvertisement(WebInteractor injectedObj) {

    }

    @Override
    public void injectPay(WebInteractor injectedObj, Context context, String channelCode, String zjCorpId, Object payCallback) {
        // context must be an Activity. Both pay interactors come from getInstance with the same
        // channel code, corp id and callback.
        injectedObj.mPay = ShaFaPayInteractor.getInstance((Activity) context, channelCode, zjCorpId,
                (IPayCallback) payCallback);
        injectedObj.mLTPay = LTPayInteractor.getInstance((Activity) context, channelCode, zjCorpId,
                (IPayCallback) payCallback);
    }

    @Override
    public void injectIM(WebInteractor injectedObj, Context context, Object imCallback) {

    }

    @Override
    public void injectVoice(WebInteractor injectedObj, Context context, Object object) {
        // object must be an IVoiceCallback; each call replaces mFlytekInput with a new instance.
        injectedObj.mFlytekInput = new FlytekVoiceInput(context, (IVoiceCallback) object);
    }

    @Override
    public void injectKaraoke(WebInteractor injectedObj) {

    }

    @Override
    public void injectHardware(WebInteractor injectedObj, Context context, Object listener) {

    }

    /**
     * This three-argument overload leaves mFitness untouched; only the overload taking appKey and
     * offerId creates the bridge.
     */
    @Override
    public void injectHardwareFitness(WebInteractor injectedObj, Context context, Object listener) {

    }
}
