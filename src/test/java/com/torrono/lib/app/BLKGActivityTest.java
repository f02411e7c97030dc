package com.torrono.lib.app;

import static org.junit.Assert.assertNotNull;

import com.torrono.lib.app.kalaok.BLKGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BLKGActivity, the karaoke screen: the portal gets the karaoke objects beside the shared ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class BLKGActivityTest extends Screens {

    @Test
    public void portalGetsTheKaraokeObjects() throws Exception {
        int from = loads();
        BLKGActivity screen = launch(BLKGActivity.class);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        for (String name : new String[]{"mp", "android", "soundPool", "AccountApi", "karaoke",
                "wifiMic", "grade", "animation", "musicDisc", "androidpomeloServer"}) {
            assertNotNull(name, web(screen).getJavascriptInterface(name));
        }
    }
}
