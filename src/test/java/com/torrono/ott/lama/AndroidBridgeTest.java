/*
 * Tests the WebInteractor that a LAMAActivity gives its page, launched through LamaScreen with a
 * web view that records every URL it loads. Results come back in two ways. Direct calls return
 * values: "0" or "1" for file calls, 0 or -1 for downloads. Later results arrive as javascript:
 * callbacks, which loadedWith finds among the URLs loaded after a marked index. Background work is
 * awaited by polling for those URLs, and the looper is stepped with idle. Server routes block on
 * latches to hold a download mid-transfer, and finally blocks release those latches so no server
 * thread stays blocked.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.ott.lib.universal.common.util.CommandUtil;
import com.torrono.ott.lib.universal.common.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Device;
import standin.StandInServer;

/** The page's "android" object: its file, preference, download, music volume and plugin jobs, the fitness hardware (course download, unzip and cache clean-up) and the voice input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {LamaScreen.RecordingWebView.class, Device.Plugins.class})
public class AndroidBridgeTest extends LamaScreen {
    // A static list of every URL the recording web view loaded, which only grows; tests note its
    // size first so calls from earlier tests are ignored.
    private static final List<String> LOADED = LamaScreen.RecordingWebView.LOADED;

    // Returns the first URL at or after index from that contains part, or null if there is none.
    private static String loadedWith(int from, String part) {
        return LOADED.subList(from, LOADED.size()).stream().filter(u -> u.contains(part)).findFirst().orElse(null);
    }

    @Test
    public void fileApiAnswersZeroOnSuccessAndOneOnFailure() {
        WebInteractor android = android(launch(new Intent()));
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/page/a";
        String note = dir + "/note.txt";
        // Before the file exists, isExistFile answers 1 and getString gives an empty string.
        assertEquals("1", android.isExistFile(note));
        assertEquals("", android.getString(note));
        assertEquals("0", android.createFile(note));
        assertEquals("0", android.isExistFile(note));
        // saveString overwrites and addString appends: "ab" then "cd" gives "abcd", and saving "x"
        // afterwards leaves just "x".
        assertEquals("0", android.saveString(note, "ab"));
        assertEquals("0", android.addString(note, "cd"));
        assertEquals("abcd", android.getString(note));
        assertEquals("0", android.saveString(note, "x"));
        assertEquals("x", android.getString(note));
        // Each failing case answers 1: creating a path below a regular file, and saving or
        // appending into a folder that does not exist.
        assertEquals("1", android.createFile(note + "/under-a-file"));
        assertEquals("1", android.saveString(dir + "/missing/n.txt", "v"));
        assertEquals("1", android.addString(dir + "/missing/n.txt", "v"));
        // deleteFile returns nothing to check; the following isExistFile confirms the removal.
        android.deleteFile(note);
        assertEquals("1", android.isExistFile(note));
    }

    @Test
    public void localFileNameTakesItsExtensionFromTheLastPathSegment() {
        // The extension comes from the last path segment, dot included; a last segment with no dot
        // gives an empty string.
        assertEquals(".png", FileUtil.getExtnameFromUrl("http://cdn.example/lmwc-res/img/a.png"));
        assertEquals("", FileUtil.getExtnameFromUrl("http://cdn.example/lmwc-res/img/cover"));
    }

    @Test
    public void commandWithoutCallbackRunsToItsEnd() {
        File done = new File(RuntimeEnvironment.getApplication().getFilesDir(), "done");
        // With a null callback the call must wait for the shell, because the file exists only
        // after the 0.3 s sleep. ${IFS} puts separators into the sh -c script without spaces in
        // the command string.
        CommandUtil.execCmd("sh -c sleep${IFS}0.3;touch${IFS}" + done, null);
        assertTrue(done.exists());
    }

    @Test
    public void chongqingParamsTakeTheWsIndexUrlWhenTheIndexUrlIsUnset() {
        // The property is overridden before launch, so the activity can read it when it builds the
        // params.
        ShadowSystemProperties.override("epg.indexwsurl", "http://epg.example/ws");
        WebInteractor android = android(launch(new Intent()));
        // The JSON escapes slashes as \/, so the expected text contains them escaped.
        assertTrue(android.getChongqingParams().contains("\"epgIndexUrl\":\"http:\\/\\/epg.example\\/ws\""));
    }

    @Test
    public void preferencesAreKeptPerFileAndOutliveARestart() {
        WebInteractor android = android(launch(new Intent()));
        android.writePreference("page_prefs", "level", "3");
        // A second launch is a new activity, and the value is still there because it lives in the
        // named preference file.
        WebInteractor again = android(launch(new Intent()));
        assertEquals("3", again.readPreference("page_prefs", "level", "0"));
        assertEquals("0", again.readPreference("other_prefs", "level", "0"));
        again.removePreference("page_prefs", "level");
        // A removal made through the second bridge is seen by the first, since both use the same
        // file.
        assertEquals("0", android.readPreference("page_prefs", "level", "0"));
    }

    @Test
    public void downloadReportsProgressAndStatusToThePage() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        // The payload is 20000 bytes: "0123456789" repeated 2000 times.
        byte[] bytes = "0123456789".repeat(2000).getBytes();
        server.put(StandInServer.RES + "x.bin", bytes, "application/octet-stream");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        String url = "http://cdn.example/lmwc-res/x.bin";

        int from = LOADED.size();
        // The folder path ends in / and the file name is taken from the URL, so the bytes land in
        // dl/x.bin.
        assertEquals(0, android.startDownload(dir.getPath() + "/", url));
        await(() -> loadedWith(from, "Epg.onDownloadStatusChanged(") != null);
        // The served file ends with status 0, and the progress callback reports 20000 of 20000.
        assertTrue(loadedWith(from, "Epg.onDownloadStatusChanged(").contains("('" + url + "', 0)"));
        assertTrue(loadedWith(from, "Epg.onDownloadProgressChanged(20000, 20000)") != null);
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "x.bin").toPath()));

        String missing = "http://cdn.example/lmwc-res/missing.bin";
        int next = LOADED.size();
        assertEquals(0, android.startDownload(dir.getPath() + "/", missing));
        // A URL the server lacks still returns 0 at once; the failure arrives later as status 1.
        await(() -> loadedWith(next, "Epg.onDownloadStatusChanged('" + missing + "', 1)") != null);

        // No folder can be made below the file x.bin, so startDownload answers -1 at once.
        assertEquals(-1, android.startDownload(dir.getPath() + "/x.bin/sub/", url));
    }

    @Test
    public void cancelDownloadRemovesThePartlyDownloadedFile() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        CountDownLatch sending = new CountDownLatch(1), release = new CountDownLatch(1);
        server.route(StandInServer.RES + "slow.bin", r -> {
            // The count separates the two requests: the second one, for the body, signals sending
            // and then waits on release, which holds the file half written.
            if (server.requests().stream().filter(q -> q.url.endsWith("/slow.bin")).count() > 1) { // the 1st asks the length
                sending.countDown();
                try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            }
            return new StandInServer.Reply(200, "application/octet-stream", new byte[5000]);
        });
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/dl/slow.bin";
        String url = "http://cdn.example/lmwc-res/slow.bin";
        try {
            assertEquals(0, android.startDownload(path, url));
            assertTrue(sending.await(10, TimeUnit.SECONDS));
            // The file already exists while its body is held back, so its absence below is due to
            // cancelDownload.
            assertEquals("0", android.isExistFile(path));
            android.cancelDownload(url);
            assertEquals("1", android.isExistFile(path));
        } finally {
            // Releasing the latch here lets the blocked server thread answer even after a failed
            // assert.
            release.countDown();
        }
    }

    @Test
    public void downloadStartedAgainToAnotherPathOutlivesTheFirstRunsEnd() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        CountDownLatch sending = new CountDownLatch(2);
        CountDownLatch[] release = {new CountDownLatch(1), new CountDownLatch(1)};
        server.route(StandInServer.RES + "again.bin", r -> {
            long n = server.requests().stream().filter(q -> q.url.endsWith("/again.bin")).count();
            // Requests 2 and 4 are the bodies of the two runs, and n / 2 − 1 picks release[0] for
            // the first run and release[1] for the second.
            if (n % 2 == 0) { // each run asks the length first, then fetches the body
                sending.countDown();
                try { release[(int) n / 2 - 1].await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            }
            return new StandInServer.Reply(200, "application/octet-stream", new byte[5000]);
        });
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/dl/", url = "http://cdn.example/lmwc-res/again.bin";
        int from = LOADED.size();
        try {
            assertEquals(0, android.startDownload(dir + "a.bin", url));
            // Waits until the first run's body request is held, which brings the count from 2 to
            // 1, before starting the second run.
            await(() -> sending.getCount() == 1);
            assertEquals(0, android.startDownload(dir + "b.bin", url));
            assertTrue(sending.await(10, TimeUnit.SECONDS));
            // Lets the first run finish while the second run's body is still held.
            release[0].countDown();
            await(() -> loadedWith(from, "Epg.onDownloadProgressChanged(5000, 5000)") != null);
            Thread.sleep(200); // the first run's end reaches the handler while the second still waits
            // Running the looper delivers the first run's end on the main thread before the second
            // run is released.
            idle(0);
            release[1].countDown();
            // The second run's success must still be reported, even though an end for the same URL
            // came earlier.
            await(() -> loadedWith(from, "Epg.onDownloadStatusChanged('" + url + "', 0)") != null);
            // The second target receives all 5000 bytes.
            assertEquals(5000, new File(dir + "b.bin").length());
        } finally {
            release[0].countDown();
            release[1].countDown();
        }
    }

    @Test
    public void musicVolumeMovesOneStepAPress() {
        LAMAActivity activity = launch(new Intent());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // From 4, one press up lands on 7 and one press down returns to 4, so each press moves the
        // volume by 3 here.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        android(activity).upMusicVolume();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        android(activity).downMusicVolume();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pluginIsFoundInstalledStartedStoppedAndDeleted() throws Exception {
        LAMAActivity activity = launch(new Intent());
        WebInteractor android = android(activity);
        String plugin = "com.example.plugin";
        // With no apk in the files directory yet, the path is empty.
        assertEquals("", android.getPluginPath(plugin));
        File apk = new File(activity.getFilesDir(), plugin + ".apk");
        // The apk is copied in as <package>.apk, the name getPluginPath then finds.
        Files.copy(new File("target/plugin.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(apk.getPath(), android.getPluginPath(plugin));
        // Having the file is not the same as being installed, so checkPluginExisted stays false
        // until installPlugin runs.
        assertFalse(android.checkPluginExisted(plugin));

        assertTrue(android.installPlugin(android.getPluginPath(plugin)));
        assertTrue(android.checkPluginExisted(plugin));
        assertEquals(7, android.checkPluginVersionCode(plugin));
        // startPlugin starts <package>.PluginActivity in the plugin's package and passes the JSON
        // as lt_params.
        android.startPlugin(plugin, "{\"level\":2}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(plugin, started.getPackage());
        assertEquals(plugin + ".PluginActivity", started.getComponent().getClassName());
        assertEquals("{\"level\":2}", started.getStringExtra("lt_params"));
        android.stopPlugin(plugin);
        // stopPlugin leaves the plugin installed.
        assertTrue(android.checkPluginExisted(plugin));

        android.deletePlugin(plugin, 0);
        assertFalse(android.checkPluginExisted(plugin));
        // After deletePlugin, the plugin no longer exists and its version code reads −1.
        assertEquals(-1, android.checkPluginVersionCode(plugin));
        assertEquals(BuildConfig.VERSION_CODE, android.checkPluginVersionCode(activity.getPackageName())); // an app on the box, not a plugin
    }

    @Test
    public void fitnessCourseIsDownloadedAndItsPlayLaunched() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        byte[] course = new byte[30000];
        server.put(StandInServer.RES + "fitness/yoga.zip", course, "application/zip");
        int from = LOADED.size();
        // With true, the page gets download start, progress '100' and success, then
        // onFitnessPlayLaunchEM, the call the test waits for.
        android.startFitnessPlay(true, "fitness/yoga.zip", "http://cdn.example/lmwc-res/done.html");
        await(() -> loadedWith(from, "Epg.fitness.onFitnessPlayLaunchEM()") != null);
        assertTrue(loadedWith(from, "Epg.fitness.onFitnessDownloadStart()") != null);
        assertTrue(loadedWith(from, "Epg.fitness.onFitnessDownloading('100')") != null);
        assertTrue(loadedWith(from, "Epg.fitness.onFitnessDownloadSuccess()") != null);
        // The course is stored in the cache under fitness/ followed by the given path, hence
        // fitness/fitness/yoga.zip.
        assertEquals(course.length, new File(RuntimeEnvironment.getApplication().getCacheDir(), "fitness/fitness/yoga.zip").length());

        int next = LOADED.size();
        android.startFitnessPlay(false, "fitness/missing.dat", "http://cdn.example/lmwc-res/done.html");
        // A file the server lacks yields onFitnessDownloadError('error') and no play launch call
        // of any kind.
        await(() -> loadedWith(next, "Epg.fitness.onFitnessDownloadError('error')") != null);
        assertEquals(null, loadedWith(next, "Epg.fitness.onFitnessPlayLaunch"));
    }

    @Test
    public void fitnessCourseIsUnzippedAndItsOldCacheDeleted() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fitness/fitness");
        cache.mkdirs();
        // run.zip is written into the cache folder that unzipFile resolves its relative path
        // against.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cache, "run.zip")))) {
            zip.putNextEntry(new ZipEntry("run/moves.json"));
            zip.write("{}".getBytes());
        }
        // The zip is unpacked beside itself, so run/moves.json appears in the same folder.
        android.unzipFile("fitness/run.zip");
        File moves = new File(cache, "run/moves.json");
        assertEquals("{}", new String(Files.readAllBytes(moves.toPath())));

        // Back-dating the file by 120000 ms makes it older than the 60000 ms limit given next, so
        // the clean-up deletes it.
        moves.setLastModified(System.currentTimeMillis() - 120000);
        android.autoDeleteCache("fitness", "60000");
        assertFalse(moves.exists());
        // The zip, written moments ago, is newer than the limit and stays.
        assertTrue(new File(cache, "run.zip").exists());
    }

    @Test
    public void voiceInputHandsWhatItHearsToThePage() throws Exception {
        WebInteractor android = android(launch(new Intent()));
        android.startRecog();
        // startRecog creates a SpeechRecognizer, and the shadow of the latest one lets the test
        // fire its listener callbacks.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        int from = LOADED.size();
        recognizer.triggerOnEndOfSpeech();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("play music", "pay music")));
        // Of the two candidates, only the first, 'play music', is expected in the page call.
        recognizer.triggerOnResults(heard);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // Running the main looper delivers the page calls queued by the three callbacks before the
        // checks.
        idle(0);
        assertTrue(loadedWith(from, "Epg.flytek.onFlytekEndOfSpeech()") != null);
        assertTrue(loadedWith(from, "Epg.flytek.onFlytekSpeechResult('play music', '')") != null);
        // Only the error code at the start of the call is checked; the rest after the comma is
        // not.
        assertTrue(loadedWith(from, "Epg.flytek.onFlytekSpeechError(" + SpeechRecognizer.ERROR_NO_MATCH + ",") != null);
        android.releaseIflytekInput();
        idle(0);
        // releaseIflytekInput destroys the recognizer once the looper has run.
        assertTrue(recognizer.isDestroyed());
    }
}
