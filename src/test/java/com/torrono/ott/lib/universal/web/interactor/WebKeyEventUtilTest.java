/*
 * Launches LAMAActivity, ends its welcome, and drives the page's key listener, taken from the
 * private mWebKeyListener, with key presses. Each press is judged by the script the WebView loaded
 * last. The page sets key maps with setKeyListener on the android bridge. The tests check how maps
 * merge, that bad entries are skipped, that getOrderResult returns to the defaults, and that
 * unmapped keys or the handle-all flag fire a virtual key event. WebKeyEventUtil.reset runs first
 * because its maps and LT_EPG_URL are static.
 */
package com.torrono.ott.lib.universal.web.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.ott.lama.LAMAActivity;
import com.torrono.ott.lib.universal.common.config.BaseConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInTest;

/** The page's key map (android.setKeyListener) and the keys LAMAActivity hands to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WebKeyEventUtilTest extends StandInTest {

    private LAMAActivity activity;
    private WebView webView;
    private View.OnKeyListener keys;

    /** Launches the app and ends its welcome, so keys go to the page. */
    @Before
    public void launch() throws Exception {
        // Real view animations, so the welcome's exit runs on the looper's clock.
        ShadowView.setUseRealViewAnimations(true);
        WebKeyEventUtil.reset();
        activity = Robolectric.buildActivity(LAMAActivity.class, new Intent()).setup().get();
        // BACK during the welcome ends it, and the 3.1 s idle lets its closing finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        webView = find(activity.getWindow().getDecorView());
        // Read by reflection so each test calls the listener the activity itself installed on the
        // page.
        Field listener = LAMAActivity.class.getDeclaredField("mWebKeyListener");
        listener.setAccessible(true);
        keys = (View.OnKeyListener) listener.get(activity);
    }

    /**
     * Depth-first search that returns the first WebView under view, or null if there is none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses a key on the portal; returns the script loaded into the page for it. */
    private String press(int keyCode) {
        // The listener must report every pressed key as handled.
        assertTrue(keys.onKey(webView, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // The script handed to the page shows up as the WebView's last loaded URL.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebInteractor page() {
        return (WebInteractor) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void thePageKeyMapsAddUpSkipBadOnesAndLastUntilTheOrderResultIsTaken() {
        // An up entry without javascript: is wrapped so it calls menuWindow's method when
        // menuWindow exists. The empty down entry is skipped and the default stays, and url is
        // kept in LT_EPG_URL.
        page().setKeyListener("{\"url\":\"http://cdn.example/lmwc-res/pay.html\",\"up\":\"onUp()\",\"ok\":\"javascript:Epg.ok()\",\"down\":\"\"}");
        assertEquals("javascript:if(typeof menuWindow === 'undefined'){onUp()}else{menuWindow.onUp()}", press(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("javascript:Epg.ok()", press(KeyEvent.KEYCODE_DPAD_CENTER));
        // CENTER and ENTER share the ok entry.
        assertEquals("javascript:Epg.ok()", press(KeyEvent.KEYCODE_ENTER));
        assertEquals(WebKeyEventUtil.DEFAULT_JS_METHOD_DOWN, press(KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(WebKeyEventUtil.DEFAULT_JS_METHOD_DOWN.contains("{value: " + WebKeyEventUtil.KEY_DOWN + "});   _document.dispatchEvent(event);}"));
        assertEquals("http://cdn.example/lmwc-res/pay.html", WebKeyEventUtil.LT_EPG_URL);

        // The second map adds back and keeps the first map's up; the key=value string is not JSON
        // and changes nothing.
        page().setKeyListener("{\"back\":\"goBack()\"}");
        page().setKeyListener("up=stop()");
        assertEquals("javascript:if(typeof menuWindow === 'undefined'){goBack()}else{menuWindow.goBack()}", press(KeyEvent.KEYCODE_BACK));
        assertTrue(press(KeyEvent.KEYCODE_DPAD_UP).contains("{onUp()}"));

        // Taking the order result drops every page map and the stored URL.
        page().getOrderResult();
        assertEquals(WebKeyEventUtil.DEFAULT_JS_METHOD_UP, press(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(WebKeyEventUtil.DEFAULT_JS_METHOD_BACK, press(KeyEvent.KEYCODE_BACK));
        assertNull(WebKeyEventUtil.LT_EPG_URL);
    }

    @Test
    public void unmappedKeysAndAllKeysByThePageFireTheVirtualKeyEvent() {
        // Digit 1 has no map, so its keycode 8 is sent in the virtual key event.
        assertEquals("javascript:Epg.fireKeyEvent(document, 'keydown', 'EVENT_OTT_KEY', 8);", press(KeyEvent.KEYCODE_1));

        page().setKeyListener("{\"up\":\"onUp()\"}");
        // The flag is static and is restored in finally. While it is set, even the mapped up key
        // goes out as event 19.
        BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG = true;
        try {
            assertEquals("javascript:Epg.fireKeyEvent(document, 'keydown', 'EVENT_OTT_KEY', 19);", press(KeyEvent.KEYCODE_DPAD_UP));
        } finally {
            BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG = false;
        }
    }
}
