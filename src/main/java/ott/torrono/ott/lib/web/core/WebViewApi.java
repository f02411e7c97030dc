/*
 * Defines the one contract the app uses to drive any web view: create and configure it, load
 * pages, bridge Java objects to JavaScript, navigate back, send events to a single listener, and
 * wipe stored data.
 */
package ott.torrono.ott.lib.web.core;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Description 统一的WebView接口，不同的Webview实现该接口即可
 */

public interface WebViewApi {
    View getView();
    void configure(Context activity);
    void addJavascriptInterface(Object object,String name);
    void loadUrl(String url);
    void loadUrlWithHeaders(String url, Map<String, String> headers);
    void setListener(WebViewListener listener);

    String getUrl();
    void evaluateJavascript(String javascript);

    void goBack();
    boolean canGoBack();
    void stopLoading();

    void clearData();
}
