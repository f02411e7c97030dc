package com.torrono.ott.lama;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torrono.lib.app.Screens;
import com.torrono.lib.app.compat.WebInteractor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** What the LAMAActivity tests share beyond the screen tests' base: the launch and the page's WebView. */
public abstract class LamaScreen extends Screens {
    static LAMAActivity launch(Intent intent) {
        return Robolectric.buildActivity(LAMAActivity.class, intent).setup().get();
    }

    static ShadowWebView web(LAMAActivity activity) {
        return shadowOf((WebView) activity.mWebView.getView());
    }

    /** The page's "android" object. */
    static WebInteractor android(LAMAActivity activity) {
        return (WebInteractor) web(activity).getJavascriptInterface("android");
    }
}
