package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.view.VersionDialog;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The flow the sibling screens share: update check, then the authorization gate, then the portal with its bridges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class EntrypointActivityTest extends Screens {

    @Test
    public void updateCheckThenPortalWithBridgesThenWelcomeGoes() throws Exception {
        int from = loads();
        int asked = server.requests().size();
        EntrypointActivity screen = launch(EntrypointActivity.class);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        // Only requests made after this launch count, found by slicing the server's request list
        // from the size noted before launch.
        assertTrue(server.requests().subList(asked, server.requests().size()).stream().anyMatch(r -> r.url.contains("check-apk-upgrade")));
        ShadowWebView web = web(screen);
        for (String name : new String[]{"mp", "android", "androidpomelo", "soundPool", "karaoke", "AccountApi"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        assertNotNull(screen.mRlWelcome);
        // The welcome layer stays until the page reports it finished; the test fires
        // onPageFinished by hand with the screen's own URL, and idle(0) runs what that posts.
        web.getWebViewClient().onPageFinished((WebView) screen.mWebView.getView(), screen.mEpgUrl);
        idle(0);
        assertNull(screen.mRlWelcome);

        int keys = loads();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        // The key listener must report the D-pad key as handled and turn it into a javascript:
        // load, which is the first URL recorded after keys.
        assertTrue(screen.mWebKeyListener.onKey(screen.mWebView.getView(), KeyEvent.KEYCODE_DPAD_UP, up));
        assertEquals(WebKeyEventUtil.JS_METHOD_UP, RecordingWebView.LOADED.get(keys));
    }

    @Test
    public void newerVersionIsOfferedAndAForcedOneHoldsThePortal() throws Exception {
        // The server now reports version code 999 named 9.9.9; the await needs both the
        // VersionDialog and a portal load, so an optional update does not hold the page back.
        server.latestVersionCode = 999;
        server.latestVersionName = "9.9.9";
        int from = loads();
        EntrypointActivity offered = launch(EntrypointActivity.class);
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog && loadedSince(from, PAGE));
        // Clearing the recorded dialogs makes the next await wait for the forced launch's own
        // dialog rather than the one just seen.
        ShadowDialog.reset();

        server.updateStrategy = "force";
        EntrypointActivity forced = launch(EntrypointActivity.class);
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        // A short real wait and a looper run give a portal load that should not come time to
        // appear before mEpgUrl is checked.
        Thread.sleep(200);
        idle(0);
        assertNull(forced.mEpgUrl);
        assertTrue(forced.mIsForceUpdate);
    }

    @Test
    public void unauthorizedApkGetsNoPortal() throws Exception {
        BaseConfig.IS_APK_AUTHORIZED = false;
        try {
            EntrypointActivity screen = launch(EntrypointActivity.class);
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("应用准入检查", shadowOf(dialog).getTitle().toString());
            // Pressing the positive button finishes the screen without a portal URL ever being
            // set.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertTrue(screen.isFinishing());
            assertNull(screen.mEpgUrl);
        } finally {
            BaseConfig.IS_APK_AUTHORIZED = true;
        }
    }
}
