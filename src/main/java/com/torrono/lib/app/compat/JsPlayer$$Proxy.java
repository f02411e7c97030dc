/*
 * Implements the injection hooks for JsPlayer, where only the media hook does any work.
 * injectMedia builds an IjkVideoPlayer and a NativePlayer and stores them in the target's two
 * player fields. Both players share the same activity, host layout, loading view and listener.
 * Every other hook has an empty body, so calling it leaves the target unchanged.
 */
package com.torrono.lib.app.compat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.torrono.ott.lib.injection.api.IInjectionProxy;

import ott.torrono.com.ott.lib.media.ijkplayer.IjkVideoPlayer;
import ott.torrono.com.ott.lib.media.interfaces.PlayerListener;
import ott.torrono.com.ott.lib.media.original.NativePlayer;

/**
 * < 注解辅助文件 >
 */
public class JsPlayer$$Proxy implements IInjectionProxy<JsPlayer> {

    @Override
    public void injectVoice(JsPlayer target, Context context, Object callback) {

    }

    @Override
    public void injectIM(JsPlayer target, Context context, Object callback) {

    }

    @Override
    public void injectWebView(JsPlayer target, Context context) {

    }

    @Override
    public void injectWebViewClient(JsPlayer target) {

    }

    @Override
    public void injectPay(JsPlayer target, Context context, String wsUrl, String id, Object mResultListener) {

    }

    @Override
    public void injectKaraoke(JsPlayer target) {

    }

    @Override
    public void injectMedia(JsPlayer target, Context context, String channelCode, FrameLayout mainLayout, View loadingLayout, Object mediaCallback) {
        // The context and callback are cast without checks, so a context that is not an Activity,
        // or a callback that is not a PlayerListener, throws ClassCastException here. Both players
        // draw into the same mainLayout, and JsPlayer then picks which one receives calls.
        target.mThirdPartyMediaPlayer = new IjkVideoPlayer((Activity) context, mainLayout, loadingLayout, (PlayerListener) mediaCallback);
        target.mNativeMediaPlayer = new NativePlayer((Activity) context, channelCode, mainLayout, loadingLayout, (PlayerListener) mediaCallback);
    }

    @Override
    public void injectAdvertisement(JsPlayer target) {

    }

    @Override
    public void injectHardware(JsPlayer target, Context context, Object hardInterface) {

    }

    @Override
    public void injectHardwareFitness(JsPlayer target, Context context, Object hardFitnessInterface) {

    }

    @Override
    public void injectHardwareFitness(JsPlayer target, Context context, Object hardFitnessInterface, String forwardData, String forwardKey) {

    }
}
