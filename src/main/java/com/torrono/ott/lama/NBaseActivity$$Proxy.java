/*
 * Supplies NBaseActivity's injection hooks. Only injectWebView does any work: it builds an
 * OriginalWebView from the given context and stores it in the activity's public mWebView field.
 * The other ten hooks (voice, IM, web view client, pay, karaoke, media, advertisement, hardware
 * and both fitness variants) have empty bodies and leave the activity untouched.
 */
package com.torrono.ott.lama;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.ott.lib.injection.api.IInjectionProxy;

import ott.torrono.ott.lib.web.original.OriginalWebView;

/**
 * 动态注入代理类
 */
public class NBaseActivity$$Proxy implements IInjectionProxy<NBaseActivity> {

    @Override
    public void injectVoice(NBaseActivity t, Context context, Object param) {
    }

    @Override
    public void injectIM(NBaseActivity t, Context context, Object param) {
    }

    @Override
    public void injectWebView(NBaseActivity t, Context context) {
        // The activity's onCreate reads mWebView right after injection, so this assignment must
        // happen before that read.
        t.mWebView = new OriginalWebView(context);
    }

    @Override
    public void injectWebViewClient(NBaseActivity t) {
    }

    @Override
    public void injectPay(NBaseActivity t, Context context, String channelId, String mgId, Object param) {
    }

    @Override
    public void injectKaraoke(NBaseActivity t) {
    }

    @Override
    public void injectMedia(NBaseActivity t, Context context, String channelId, FrameLayout container, View loadingView, Object param) {
    }

    @Override
    public void injectAdvertisement(NBaseActivity t) {
    }

    @Override
    public void injectHardware(NBaseActivity t, Context context, Object param) {
    }

    @Override
    public void injectHardwareFitness(NBaseActivity t, Context context, Object param) {
    }

	@Override
	public void injectHardwareFitness(NBaseActivity t, Context context, Object param, String injectType, String injectTranstableName) {
	}

}
