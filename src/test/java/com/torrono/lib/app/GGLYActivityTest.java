/*
 * Checks GGLYActivity's welcome countdown against the main looper's clock and runs the shared
 * whitelist check on it.
 */
package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torrono.lib.app.ggly.GGLYActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** GGLYActivity: the welcome image counts its seconds down, then gives way to the portal; with the whitelist on, links load only to listed hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class GGLYActivityTest extends Screens {

    @Test
    public void welcomeCountsDownThenThePortalShows() throws Exception {
        // A stored countDown of 2000 ms makes the label start at 2s; each idle(1000) moves the
        // paused main looper on one second, giving 1s and then 0s, and one more second removes the
        // welcome views and nulls both fields.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE)
                .edit().putInt("countDown", 2000).commit();
        int from = loads();
        GGLYActivity screen = launch(GGLYActivity.class);
        assertEquals("2s", screen.mTextView.getText().toString());
        idle(1000);
        assertEquals("1s", screen.mTextView.getText().toString());
        idle(1000);
        assertEquals("0s", screen.mTextView.getText().toString());
        idle(1000);
        assertNull(screen.mRlWelcome);
        assertNull(screen.mTextView);
        await(() -> loadedSince(from, PAGE + "&user_id="));
    }

    @Test
    public void withTheWhitelistOnOnlyListedLinksLoad() {
        // The launched screen is passed in so the helper can call that screen's own WebViewClient.
        linksFollowTheWhitelist(launch(GGLYActivity.class));
    }
}
