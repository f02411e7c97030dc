package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.torrono.lib.app.health.BGPlayerHelperNew;
import com.torrono.lib.app.health.HealthActivity;
import com.torrono.ott.lib.universal.common.config.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import standin.StandInServer;

/** HealthActivity: portal at once behind the welcome and start video, update check after the video, start-up resources, the page's background media, the HID device's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {Screens.RecordingWebView.class, Screens.OpenedUsbManager.class})
public class HealthActivityTest extends Screens {

    // Scans the server's requests from index from to the end for a URL containing part;
    // askedSince(asked, "check-apk-upgrade") stays false until the update check is sent after that
    // launch.
    static boolean askedSince(int from, String part) {
        return server.requests().subList(from, server.requests().size()).stream().anyMatch(r -> r.url.contains(part));
    }

    // Returns the first VideoView directly inside mFlMain, or null once the start video has been
    // taken out of it.
    static VideoView video(EntrypointActivity screen) {
        for (int i = 0; i < screen.mFlMain.getChildCount(); i++) {
            if (screen.mFlMain.getChildAt(i) instanceof VideoView) {
                return (VideoView) screen.mFlMain.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void portalBehindTheStartVideoAndBackEndsIt() throws Exception {
        int from = loads();
        int asked = server.requests().size();
        HealthActivity screen = launch(HealthActivity.class);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        ShadowWebView web = web(screen);
        assertNotNull(web.getJavascriptInterface("BGPlayerApi"));
        assertNotNull(web.getJavascriptInterface("jsonDownload"));
        assertEquals(R.drawable.health_welcome_bg_normal, shadowOf(screen.mRlWelcome.getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(video(screen)).getVideoURIString().endsWith("/raw/" + R.raw.welcome_video));
        // While the start video plays, no update check has been requested yet.
        assertFalse(askedSince(asked, "check-apk-upgrade"));

        int back = loads();
        // Back during the start video ends it: the video view leaves mFlMain, and the first URL
        // loaded after back is the javascript: call carrying EVENT_START_VIDEO_FINISH.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNull(video(screen));
        assertTrue(((HealthActivity) web.getJavascriptInterface("StartVideoApi")).isStartVideoFinish());
        assertTrue(loadedSince(back, "javascript:") && RecordingWebView.LOADED.get(back).contains("'EVENT_START_VIDEO_FINISH'"));
        await(() -> askedSince(asked, "check-apk-upgrade"));
    }

    @Test
    public void startUpResourcesAreKeptForTheNextLaunch() throws Exception {
        launch(HealthActivity.class);
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE);
        // videoEndDate is awaited as the sign that the start-up answer has been written to
        // welcome_bg_cache.
        await(() -> cache.contains("videoEndDate"));
        assertEquals(BaseConfig.IMAGE_SERVER + server.imageUrl, cache.getString("startImageUrl", ""));
        // Dates are compared in whole seconds by integer division, so 12345 ms and 12999 ms both
        // become 12.
        assertEquals(server.imageStart / 1000, cache.getLong("startDate", 0) / 1000);
        assertEquals("Y", cache.getString("startVideoSwitch", ""));
        assertEquals(server.lastToken, BaseConfig.apiToken);
    }

    @Test
    public void pageBackgroundMediaIsCachedOncePerPageAndCleared() throws Exception {
        // 1,100,000 bytes, so the cache size in megabytes is 1100000 / 1024 / 1024, about 1.049,
        // computed in float the same way as the assertion, which allows no difference.
        byte[] media = new byte[1_100_000];
        server.put(StandInServer.RES + "bg/home.mp3", media, "audio/mpeg");
        String url = "http://" + StandInServer.RES + "bg/home.mp3";
        HealthActivity screen = launch(HealthActivity.class);
        await(() -> web(screen).getJavascriptInterface("BGPlayerApi") != null);
        BGPlayerHelperNew page = (BGPlayerHelperNew) web(screen).getJavascriptInterface("BGPlayerApi");
        int asked = server.requests().size();
        page.play("home", url + "?v=1");
        SharedPreferences played = screen.getSharedPreferences("BGPlayerCache", Context.MODE_PRIVATE);
        // The preference key is the page name and its value the URL without the ?v=1 query, so the
        // await ends once the download has been recorded.
        await(() -> url.equals(played.getString("home", "")));
        assertEquals(1_100_000 / 1024f / 1024f, page.getBGPlayerCacheSize(), 0f);

        page.play("home", url + "?v=2");
        idle(0);
        // Replaying with only a different query string makes no second request: exactly one
        // home.mp3 download since asked.
        assertEquals(1, server.requests().subList(asked, server.requests().size()).stream().filter(r -> r.url.contains("home.mp3")).count());
        // a new address with the same file name keeps the file it just downloaded
        server.put(StandInServer.RES + "bg2/home.mp3", media, "audio/mpeg");
        String moved = "http://" + StandInServer.RES + "bg2/home.mp3";
        page.play("home", moved);
        await(() -> moved.equals(played.getString("home", "")));
        // After the move the cached file is still BGPlayerCache/home.mp3, named by the file name
        // alone.
        assertTrue(new File(screen.getCacheDir(), "BGPlayerCache/home.mp3").exists());
        page.stop();
        page.clear();
        assertFalse(new File(screen.getCacheDir(), "BGPlayerCache/home.mp3").exists());
        assertEquals(0f, page.getBGPlayerCacheSize(), 0f);
    }

    @Test
    public void hidDeviceReportsReachThePage() throws Exception {
        // Eight-byte reports match the eight bytes written below.
        attachHid(8);
        int from = loads();
        HealthActivity screen = launch(HealthActivity.class);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        assertNotNull(web(screen).getJavascriptInterface("hid"));
        int report = loads();
        // The bytes written to the recorded connection play the device's report; they reach the
        // page as lowercase hex, two digits a byte, so 1 to 7 and (byte) 0xff become
        // 01020304050607ff.
        shadowOf(OpenedUsbManager.opened).writeIncomingData(new byte[]{1, 2, 3, 4, 5, 6, 7, (byte) 0xff});
        await(() -> loadedSince(report, "javascript:Epg.hid.hidCallback('"));
        String js = RecordingWebView.LOADED.subList(report, loads()).stream().filter(u -> u.contains("hidCallback")).findFirst().get();
        // vendor 0x1234 and product 0x5678 in decimal
        assertTrue(js, js.contains("01020304050607ff") && js.contains("4660") && js.contains("22136"));
    }
}
