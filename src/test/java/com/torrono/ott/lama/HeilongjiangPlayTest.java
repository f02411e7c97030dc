package com.torrono.ott.lama;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mirono.playback.PlaybackManager;
import com.torrono.lib.app.compat.JsPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;

import standin.Device;
import standin.StandInServer;

/** On the heilongjiang_gd channel the player plays through the Mirono SDK's local proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class HeilongjiangPlayTest extends LamaScreen {
    @Test
    public void theChannelPlaysThroughTheProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the channel code is stored before onCreate runs again.
        app.getSharedPreferences("lmwc", Context.MODE_PRIVATE).edit().putString("channelCode", "heilongjiang_gd").commit();
        app.onCreate();
        await(() -> PlaybackManager.getInstance().isPlaying());
        String media = "http://cdn.example/lmwc-res/video/hlj.mp4";
        String proxied = "http://127.0.0.1:9906/play?url='" + media + "'";
        server.put(StandInServer.RES + "video/hlj.mp4", "frames".getBytes(StandardCharsets.UTF_8), "video/mp4");
        // Media info (60000 ms duration, no preparation delay) is given only for the proxied
        // source while the device answers it; every other source gets null, so playing the plain
        // media URL gets no media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(proxied)) && Device.answers(proxied)
                ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);

        // Only page loads after this count are searched, so calls from earlier launches cannot
        // satisfy the wait.
        int from = loads();
        JsPlayer mp = (JsPlayer) web(launch(new Intent())).getJavascriptInterface("mp");
        mp.initMediaPlayer(media, 0);
        await(() -> loadedSince(from, "javascript:") && RecordingWebView.LOADED.subList(from, loads()).stream()
                .anyMatch(url -> url.contains("EVENT_MEDIA_START")));
        assertNotNull(server.last("/lmwc-res/video/hlj.mp4"));
    }
}
