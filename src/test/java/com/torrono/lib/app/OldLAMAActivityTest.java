/*
 * Launches OldLAMAActivity once and follows it from the welcome and start video to the portal, the
 * start-up request and, after back, the update check, reusing HealthActivityTest's video and
 * askedSince helpers.
 */
package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.torrono.ott.lama.OldLAMAActivity;
import com.torrono.ott.lama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** OldLAMAActivity: the older LAMA shell on EntrypointActivity, portal behind the start video, update check after it, start-up resources asked for its app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class OldLAMAActivityTest extends Screens {

    @Test
    public void portalBehindTheStartVideoAndBackEndsIt() throws Exception {
        int from = loads();
        int asked = server.requests().size();
        OldLAMAActivity screen = launch(OldLAMAActivity.class);
        // the welcome screen stands for 3 s of the clock on the wall (a java.util.Timer)
        assertEquals(R.drawable.health_welcome_bg_normal, shadowOf(screen.mRlWelcome.getBackground()).getCreatedFromResId());
        // await polls with real sleeps, which is what lets a wall-clock timer run out.
        await(() -> loadedSince(from, PAGE + "&user_id="));
        ShadowWebView web = web(screen);
        for (String name : new String[]{"androidpomelo", "karaoke", "BGPlayerApi", "jsonDownload"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        assertTrue(shadowOf(HealthActivityTest.video(screen)).getVideoURIString().endsWith("/raw/" + R.raw.start_up_video));
        await(() -> HealthActivityTest.askedSince(asked, "valid-startup"));
        // The valid-startup request names the app in its appCode field.
        assertTrue(server.last("valid-startup").body.contains("\"appCode\":\"APP_CODE_PLACEHOLDER\""));
        // No update check is sent while the start video plays.
        assertFalse(HealthActivityTest.askedSince(asked, "check-apk-upgrade"));

        int back = loads();
        // Back ends the video; the first URL loaded afterwards carries EVENT_START_VIDEO_FINISH,
        // and only then is check-apk-upgrade requested.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNull(HealthActivityTest.video(screen));
        assertTrue(((OldLAMAActivity) web.getJavascriptInterface("StartVideoApi")).isStartVideoFinish());
        assertTrue(RecordingWebView.LOADED.get(back).contains("'EVENT_START_VIDEO_FINISH'"));
        await(() -> HealthActivityTest.askedSince(asked, "check-apk-upgrade"));
    }
}
