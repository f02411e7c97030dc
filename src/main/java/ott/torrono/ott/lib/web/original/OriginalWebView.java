/*
 * Adapts the platform WebView to the WebViewApi contract, so callers drive a page through one
 * interface. The constructor builds the single WebView, configure tunes it, and loadUrl or
 * loadUrlWithHeaders fill it. setListener forwards client and chrome callbacks to a
 * WebViewListener, with this wrapper as the source. clearData wipes cookies, caches, storage and
 * cache directories and detaches the callbacks, so configure and setListener must run again before
 * the view is reused.
 */
package ott.torrono.ott.lib.web.original;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.ott.lib.log.LTLog;

import java.io.File;
import java.util.Map;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

/**
 *
 * 原生WebView
 */
public class OriginalWebView implements WebViewApi {

    /**
     * Null when the constructor got a null context; methods that check for null then do nothing or
     * return null or false.
     */
    private WebView webView;

    public OriginalWebView(Context activity) {
        if (activity != null) {
            webView = new WebView(activity);
        }
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void configure(Context activity) {

        // Needs a non-null activity whenever the view exists, since it reads the application cache
        // directory and package name from it.
        if (webView != null && webView.getSettings() != null) {

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            //启动localStorage
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);

            // 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MiB cap for the application cache.
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

            // 设置MIXED_CONTENT_COMPATIBILITY_MODE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets a secure page load some insecure content under the
                // platform's rules instead of blocking all of it.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Puts the application cache inside the app's cache directory, which clearData later
            // deletes as a whole.
            webSettings.setAppCachePath(activity.getApplicationContext().getCacheDir()
                    .getAbsolutePath());

            // The explicit database path is set only below KitKat; newer versions manage that path
            // themselves.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webSettings.setDatabasePath("/data/data/" + activity.getPackageName() + "/databases/");
            }

            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);

            // Color value 0 is fully transparent, so the host layout shows through the page
            // background.
            webView.setBackgroundColor(0);

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Taking focus lets key events reach the page once it is shown.
            webView.setFocusable(true);
            webView.requestFocus();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty URLs are ignored and not logged.
        if (webView != null && !TextUtils.isEmpty(url)) {
            LTLog.i("OriginalWebView","url-->"+url);
            webView.loadUrl(url);
        }
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        // Same guard as loadUrl; the headers are sent with this load.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url,headers);
        }
    }

    @Override
    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    @Override
    public void evaluateJavascript(String javascript) {
        if (webView != null && !TextUtils.isEmpty(javascript)) {
            // Runs the script as a javascript: URL, so no result comes back; for example foo()
            // becomes javascript:foo(), while a string already starting with the prefix loads
            // unchanged.
            if (!javascript.startsWith("javascript:")) {
                javascript = "javascript:" + javascript;
            }
            webView.loadUrl(javascript);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Skips the bridge when the object or name is missing, so nothing is exposed under an
        // empty name.
        if (webView != null && object != null && !TextUtils.isEmpty(name)) {
            webView.addJavascriptInterface(object, name);
        }
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void setListener(final WebViewListener listener) {
        // Each call replaces both clients, and every callback hands the listener this wrapper, not
        // the raw WebView. A null listener leaves the current clients in place.
        if (listener != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    return listener.shouldOverrideUrlLoading(OriginalWebView.this, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    listener.onReceivedError(OriginalWebView.this, errorCode, description, failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    listener.onPageFinished(OriginalWebView.this, url);
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

                    return listener.shouldOverrideKeyEvent(OriginalWebView.this, event);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    // Reapplies the compatibility mixed-content mode, then always cancels the
                    // request, so a certificate failure never goes on loading.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    handler.cancel();
                    // Only a failure on the page's own URL is reported, as
                    // ERROR_FAILED_SSL_HANDSHAKE with the error's text; failed subresources are
                    // cancelled silently.
                    if (error.getUrl().equals(view.getUrl())) {
                        listener.onReceivedError(OriginalWebView.this, ERROR_FAILED_SSL_HANDSHAKE, String.valueOf(error), error.getUrl());
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    if (listener != null) {
                        listener.onLoadResource(OriginalWebView.this, url);
                    }
                }

            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    listener.onProgressChanged(OriginalWebView.this, newProgress);
                }
            });
        }
    }

    @Override
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }


    @Override
    public void clearData() {
        // CookieSyncManager.createInstance must come before getInstance. After this method the
        // view has no clients and JavaScript is off, so configure and setListener must run again
        // before more pages load.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.clearHistory();
        webView.clearFormData();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);

        webView.clearCache(true);

        // Clears localStorage and other Web Storage for every origin.
        WebStorage.getInstance().deleteAllData();

        // A failed database delete is printed and does not stop the directory cleanup below.
        try {
            webView.getContext().deleteDatabase("webview.db");
            webView.getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path comes from the package name, e.g. package a.b gives /data/data/a.b/app_webview.
        final File appCacheDir = new File("/data/data/"
                + webView.getContext().getPackageName() + "/app_webview");
        Log.e("[cf]", "appCacheDir path=" + appCacheDir.getAbsolutePath());

        // This is the whole application cache directory, not only WebView files, so anything else
        // cached there is deleted too.
        final File webviewCacheDir = new File(webView
                .getContext().getApplicationContext().getCacheDir()
                .getAbsolutePath());
        Log.e("[cf]", "webviewCacheDir path="
                + webviewCacheDir.getAbsolutePath());

        if (webviewCacheDir.exists()) {
            deleteRecursive(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteRecursive(appCacheDir);
        }
    }

    /**
     * Deletes depth first: children go before their parent, and the first failing child stops the
     * walk with false, leaving later siblings and the parent in place. Example: dir holding
     * sub/x.txt deletes x.txt, then sub, then dir. A null argument counts as success; a plain file
     * is deleted directly.
     */
    private static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null){
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursive(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir == null ? true : dir.delete();
    }

}
