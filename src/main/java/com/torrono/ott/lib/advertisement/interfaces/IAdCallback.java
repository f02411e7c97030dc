/*
 * Receives ad lifecycle events: close, click, and open with a success flag.
 */
package com.torrono.ott.lib.advertisement.interfaces;

public interface IAdCallback {
    public void onAdClosed();

    public void onAdClick();

    public void onAdOpened(boolean isSuccess);
}
