/*
 * Fills the injected dependencies of a HealthActivity through the IInjectionProxy hooks. Only the
 * hardware hook does anything: it builds a BridgeBase and stores it in the activity's public
 * mHidInteractor field. Every other hook is empty, so those injections leave the activity
 * unchanged.
 */
package com.torrono.lib.app.health;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.common.bridge.core.api.BridgeBase;
import com.common.bridge.core.api.BridgeTag;
import com.torrono.ott.lib.injection.api.IInjectionProxy;

public class HealthActivity$$Proxy implements IInjectionProxy<HealthActivity> {
    @Override
    public void injectWebView(HealthActivity injectTarget, Context context) {
    }

    @Override
    public void injectWebViewClient(HealthActivity injectTarget) {

    }

    @Override
    public void injectPay(HealthActivity injectTarget, Context context, String activityName, String feel, Object callback) {

    }

    @Override
    public void injectVoice(HealthActivity injectTarget, Context context, Object callback) {

    }

    @Override
    public void injectKaraoke(HealthActivity injectTarget) {

    }

    @Override
    public void injectHardware(HealthActivity injectTarget, Context context, Object callback) {
        // The Object callback is cast to BridgeTag, so any other type throws ClassCastException.
        // HealthActivity's onCreate hands its BridgeTag mHidCallback to Injection.injectHardware.
        injectTarget.mHidInteractor = new BridgeBase(context, (BridgeTag) callback);
    }

    @Override
    public void injectHardwareFitness(HealthActivity injectTarget, Context context, Object callback) {

    }

    @Override
    public void injectHardwareFitness(HealthActivity injectTarget, Context context, Object callback, String cmd, String diff) {

    }

    @Override
    public void injectAdvertisement(HealthActivity injectTarget) {

    }

    @Override
    public void injectIM(HealthActivity injectTarget, Context context, Object callback) {

    }

    @Override
    public void injectMedia(HealthActivity injectTarget, Context context, String packageName, FrameLayout frameLayout, View container, Object callback) {

    }
}
