/*
 * Supplies JsPomelo's hooks for the IInjectionProxy contract; only the IM hook acts, and the rest
 * leave the target untouched. injectIM builds a PomeloOption from the context and callback and
 * stores it in the target's public mPomeloOption field, which each JsPomelo bridge method checks
 * for null before use.
 */
package com.torrono.lib.app.compat;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.ott.lib.im.interfaces.IMessageCallback;
import com.torrono.ott.lib.im.pomelo.PomeloOption;
import com.torrono.ott.lib.injection.api.IInjectionProxy;

/**
 * Description  注入代理类
 */
public class JsPomelo$$Proxy implements IInjectionProxy<JsPomelo> {

    @Override
    public void injectWebView(JsPomelo target, Context context) {
        
    }

    @Override
    public void injectWebViewClient(JsPomelo target) {
        
    }

    @Override
    public void injectKaraoke(JsPomelo target) {
        
    }

    @Override
    public void injectAdvertisement(JsPomelo target) {
        
    }

    @Override
    public void injectPay(JsPomelo target, Context context, String gameId, final String gameSign, Object callback) {
        
    }

    @Override
    public void injectIM(JsPomelo target, Context context, Object callback) {
        // The callback must be an IMessageCallback, or the cast throws ClassCastException.
        target.mPomeloOption = new PomeloOption(
                context, (IMessageCallback) callback);
    }

    @Override
    public void injectMedia(JsPomelo target, Context context, String mediaType, FrameLayout mainContainer, View view, Object callback) {
        
    }

    @Override
    public void injectHardware(JsPomelo target, Context context, Object callback) {
        
    }

    @Override
    public void injectHardwareFitness(JsPomelo target, Context context, Object callback) {
        
    }

    @Override
    public void injectHardwareFitness(JsPomelo target, Context context, Object callback, String connectUrl, String type) {
        
    }

    @Override
    public void injectVoice(JsPomelo target, Context context, Object callback) {
        
    }
}
