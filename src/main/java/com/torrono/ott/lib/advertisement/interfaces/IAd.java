/*
 * Declares the contract for an ad provider. It has one init method that takes application-level
 * credentials, five show methods for different ad placements that report their outcome through
 * IAdCallback, and a release method.
 */
package com.torrono.ott.lib.advertisement.interfaces;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public interface IAd {
    public void init(Application context, String appId, String appKey, String adsymbol);

    /**
     * Play and pause ads take a RelativeLayout plus an x, y, width and height region, while popup
     * takes no region, and splash and screen accept any ViewGroup.
     */
    public void showPlayAd(
            Activity activity,
            RelativeLayout adViewContainer, int x, int y, int width, int height,
            IAdCallback callback
    );

    public void showPauseAd(
            Activity activity,
            RelativeLayout adViewContainer, int x, int y, int width, int height,
            IAdCallback callback
    );

    public void showPopupAd(
            Activity activity,
            RelativeLayout adViewContainer,
            IAdCallback callback
    );

    public void showSplashAd(
            Activity activity,
            ViewGroup adViewContainer,
            IAdCallback callback
    );

    public void showScreenAd(
            Activity activity,
            ViewGroup adViewContainer,
            IAdCallback callback
    );

    public void release();
}
