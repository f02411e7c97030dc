/*
 * Hosts a bundled HTML page in a WebView and connects it to LTGameAgent. onCreate first serialises
 * a fixed parameter map to JSON and stores it in the intent as lt_params, then calls
 * LTGameAgent.init, so the extra is already in place when init runs. It then enables JavaScript,
 * turns off caching, loads the page and hands the WebView to LTGameAgent.KeyListener. Pause and
 * resume are forwarded to LTGameAgent.
 */
package com.torrono.lrcsparkour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.analytics.LTGameAgent;
import com.torrono.analytics.Matrix;
import com.torrono.analytics.ReportPolicy;
import com.torrono.lib.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class H5JsActivity extends Activity {
    private static final String URL = "file:///android_asset/H5_JS.html";
    private WebView webView = null;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lrcsparkour_h5);

        String PackageName = Matrix.getPackageName(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", "0123456789ABCDEF");
        params.put("userType", "month");
        params.put("apiService",
                "http://203.0.113.10:8787/mxly-province-api/");

        params.put("gameCode", PackageName);
        params.put("appName", "灵刃传说");
        params.put("packageName", PackageName);
        params.put("gameServerUrl", "203.0.113.20");
        params.put("resourceUrl", "http://xxx");
        params.put("channel", "mxly_jiangsu");
        params.put("freeMode", true);
        params.put("freeTime", 10);
        Intent intent = getIntent();
        intent.putExtra("lt_params", new JSONObject(params).toString());
        // getIntent calls after this point return this intent with the lt_params extra attached.
        setIntent(intent);

        LTGameAgent.setDebugMode(true);
        LTGameAgent.init(this);
        webView = (WebView) findViewById(R.id.Base_Widget_AppCompat_DrawerArrowToggle);
        // 设置与Js交互的权限
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load of the page skip the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(URL);

        LTGameAgent.KeyListener(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                ReportPolicy.getInstance().injectKeyEvent(33, "down");
                return true;
            }
        });
        System.out.println(Matrix.getMacAddress());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LTGameAgent.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LTGameAgent.onResume();
    }
}
