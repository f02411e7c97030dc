/*
 * Exercises the soundPool, AccountApi and jsonDownload objects that LAMAActivity registers on its
 * web view. Sound tests reach the bridge's private SoundPool by reflection, then complete loads
 * through the shadow pool and check that each sound was played. Raw resource names, local files
 * and downloaded URLs are all covered. Account values are checked across a second launch. JSON
 * downloads are checked through the javascript: calls that answer the page.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import com.torrono.ott.lib.universal.common.download.JsonDownload;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

/** The bridges LAMAActivity registers for the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = LamaScreen.RecordingWebView.class)
public class LAMABridgesTest extends LamaScreen {
    /**
     * Looks only at fields declared by the object's own runtime class, not its superclasses; a
     * missing name throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The SoundPool behind the page's soundPool object, once its first load has made it. */
    private static ShadowSoundPool pool(SoundpoolInteractor bridge) throws Exception {
        Object helper = field(bridge, "mSoundPoolHelper");
        await(() -> {
            try {
                Map<?, ?> data = (Map<?, ?>) field(helper, "mData");
                return data != null && !data.isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return shadowOf((SoundPool) field(helper, "mSoundPool"));
    }

    /** Once the bridge's background load of path has run, completes it; then the sound must play. */
    private static boolean loadedAndPlayed(ShadowSoundPool pool, String path) {
        try {
            pool.notifyPathLoaded(path, true);
        } catch (IllegalArgumentException notLoadedYet) {
            return false;
        }
        return pool.wasPathPlayed(path);
    }

    @Test
    public void soundPoolPlaysRawNamesUrlsAndFiles() throws Exception {
        ShadowWebView web = web(launch(new Intent()));
        SoundpoolInteractor sound = (SoundpoolInteractor) web.getJavascriptInterface("soundPool");

        // A bare name is played as the raw resource of that name.
        sound.playSound("start_up_video", false);
        ShadowSoundPool pool = pool(sound);
        // The shadow pool never finishes a load by itself, so completion is signalled here.
        pool.notifyResourceLoaded(R.raw.start_up_video, true);
        assertTrue(pool.wasResourcePlayed(R.raw.start_up_video));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "click.ogg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Looping set to true must give a loop count of -1 on the play call.
        sound.playSound(file.getPath(), true);
        await(() -> loadedAndPlayed(pool, file.getPath()));
        assertEquals(-1, pool.getPathPlaybacks(file.getPath()).get(0).loop);

        // A remote sound is downloaded into the cache directory under a name starting with sound_
        // and played from that file.
        server.put(StandInServer.RES + "sound/ding.ogg", "ding".getBytes(StandardCharsets.UTF_8), "audio/ogg");
        sound.playSound("http://cdn.example/lmwc-res/sound/ding.ogg", false);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        await(() -> {
            File[] got = cache.listFiles((dir, name) -> name.startsWith("sound_"));
            if (got == null || got.length == 0) {
                return false;
            }
            return loadedAndPlayed(pool, got[0].getPath());
        });
    }

    @Test
    public void accountValuesOutliveARestartAndADeviceCodeIsSetOnce() {
        AccountHelper account = (AccountHelper) web(launch(new Intent()))
                .getJavascriptInterface("AccountApi");
        account.setUUID("uuid-1");
        // The first device code is stored and returns 1. A second one returns 0, and the first
        // code is kept.
        assertEquals(1, account.setDeviceCode("code-1"));
        assertEquals(0, account.setDeviceCode("code-2"));

        // A new launch must read the values stored by the first one.
        AccountHelper again = (AccountHelper) web(launch(new Intent()))
                .getJavascriptInterface("AccountApi");
        assertEquals("uuid-1", again.getUUID());
        assertEquals("code-1", again.getDeviceCode());
    }

    @Test
    public void jsonDownloadAnswersThePageEscaped() throws Exception {
        LAMAActivity activity = launch(new Intent());
        ShadowWebView web = web(activity);
        JsonDownload download = (JsonDownload) web.getJavascriptInterface("jsonDownload");
        // The route echoes the request method and a value with an apostrophe, so the method and
        // the escaping can both be checked.
        server.route(StandInServer.RES + "data.json", request -> new StandInServer.Reply(200, "application/json",
                ("{\"m\":\"" + request.method + "\",\"q\":\"it's\"}").getBytes(StandardCharsets.UTF_8)));

        download.getDownloadJson("http://cdn.example/lmwc-res/data.json");
        await(() -> web.getLastLoadedUrl().startsWith("javascript:Epg.jsonGetDownloadResponse("));
        // The apostrophe arrives as \' inside the single-quoted argument of the page call.
        assertEquals("javascript:Epg.jsonGetDownloadResponse('{\"m\":\"GET\",\"q\":\"it\\'s\"}');", web.getLastLoadedUrl());

        download.postDownloadJson("http://cdn.example/lmwc-res/data.json");
        await(() -> web.getLastLoadedUrl().startsWith("javascript:Epg.jsonPostDownloadResponse("));
        assertTrue(web.getLastLoadedUrl().contains("\"m\":\"POST\""));

        // A file with no route must produce the exception call and no response call.
        download.getDownloadJson("http://cdn.example/lmwc-res/missing.json");
        await(() -> web.getLastLoadedUrl().startsWith("javascript:Epg.jsonDownloadException("));
        assertFalse(web.getLastLoadedUrl().contains("jsonGetDownloadResponse"));
    }
}
