/*
 * A WebView that ignores a fixed set of key codes when its channel code matches one literal,
 * ignoring case. All other keys, and all keys for any other channel, go to the normal WebView
 * handling.
 */
package com.torrono.ott.lib.universal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    /**
     * Null until setChannelCode runs; equalsIgnoreCase on the literal returns false for null, so
     * no key is filtered before then.
     */
    private String mChannelCode;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChannelCode(String channelCode) {
        mChannelCode = channelCode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(getClass().getSimpleName(), " channel code is  " + mChannelCode);
        // 该渠道下过滤部分按键
        if ("anhui_sarft".equalsIgnoreCase(mChannelCode)) {
            if (keyCode == 199
                    || keyCode == 200
                    || keyCode == 193
                    || keyCode == 202
                    || keyCode == 192
                    || keyCode == 172
                    || keyCode == 191
                    || keyCode == 82
                    || keyCode == 188
                    ) {
                // Returning here skips super.onKeyDown, so WebView's own key handling never runs
                // for these codes; false reports the event as not handled by this view.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
