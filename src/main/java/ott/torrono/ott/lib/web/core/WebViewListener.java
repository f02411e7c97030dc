/*
 * Receives page events from a WebViewApi: URL and key overrides, load errors, page finish,
 * progress and resource loads, each tagged with the WebViewApi that raised it.
 */
package ott.torrono.ott.lib.web.core;

import android.view.KeyEvent;

public interface WebViewListener {
    boolean shouldOverrideUrlLoading(WebViewApi webView, String url);
    void onReceivedError(WebViewApi webView, int errorCode, String description, String failingUrl);
    void onPageFinished(WebViewApi webView, String url);
    boolean shouldOverrideKeyEvent(WebViewApi webView, KeyEvent event);
    //进度显示
    public void onProgressChanged(WebViewApi webView, int newProgress);

    void onLoadResource(WebViewApi webView, String url);
}
