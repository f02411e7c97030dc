/*
 * Tests where the welcome screen's background comes from. The welcome helper launches a screen
 * with a web URL extra and keeps its welcome layout before the rest of the lifecycle runs. One
 * test launches DWXQActivity twice. The first launch shows the bundled resource; the second shows
 * the server image, once the startUp cache folder holds a committed entry and a preference records
 * the image URL. The other test sets the package name to ggly and waits for WelcomeActivity to
 * fetch and show the image during that same launch.
 */
package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.torrono.lib.app.dwxq.DWXQActivity;
import com.torrono.ott.ggly.activity.WelcomeActivity;
import com.torrono.ott.lib.universal.common.config.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** The sibling screens' welcome image from the server: kept for the next launch, or (ggly) fetched at launch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class WelcomeImageTest extends Screens {

    /** Launches the screen and returns its welcome layout, taken before the welcome's 3 s can run out. */
    private static RelativeLayout welcome(Class<? extends EntrypointActivity> screen) {
        // Only onCreate runs at this point, so mRlWelcome is read before start, postCreate and
        // resume carry the screen further.
        ActivityController<? extends EntrypointActivity> launch = Robolectric.buildActivity(screen, new Intent().putExtra("key_web_url", PAGE)).create();
        RelativeLayout welcome = launch.get().mRlWelcome;
        launch.start().postCreate(null).resume().visible();
        return welcome;
    }

    @Test
    public void aSecondLaunchShowsTheServersCachedImage() throws Exception {
        // On the first launch nothing is cached yet, so the background is the bundled welcome_bg
        // drawable, identified by the resource id the shadow records for it.
        assertEquals(R.drawable.welcome_bg, shadowOf(welcome(DWXQActivity.class).getBackground()).getCreatedFromResId());
        Application app = RuntimeEnvironment.getApplication();
        // the image cache keeps a committed image as <key>.0
        File cache = new File(app.getCacheDir(), "startUp");
        // Polls until a committed entry appears in the startUp cache folder. Only then is the
        // second launch expected to find the image.
        await(() -> cache.list() != null && Arrays.stream(cache.list()).anyMatch(n -> n.endsWith(".0")));
        assertEquals("http://cdn.example/lmwc-res/" + server.imageUrl,
                app.getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE).getString("startImageUrl", ""));

        // On the second launch the background is a decoded BitmapDrawable 64 px wide rather than
        // the resource drawable checked before.
        assertEquals(64, ((BitmapDrawable) welcome(DWXQActivity.class).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void gglyFetchesItsLaunchImage() throws Exception {
        // With this package name the welcome screen takes the ggly path, which fetches the launch
        // image during the same launch instead of only caching it.
        BaseConfig.PACKAGE_NAME = "com.torrono.ott.ggly"; // the ggly app's own package
        RelativeLayout welcome = welcome(WelcomeActivity.class);
        await(() -> welcome.getBackground() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) welcome.getBackground()).getBitmap().getWidth());
        // The fetch must have gone to the resource host, which is not the cdn prefix stored in
        // preferences by the DWXQ test.
        assertNotNull(server.last("resource.example/lmwc-res/" + server.imageUrl));
    }
}
