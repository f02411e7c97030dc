/*
 * Tests the karaoke screen: which objects its page can reach, how pomelo connection and request
 * failures reach the page as JSON, and how the karaoke device keeps its settings and records the
 * microphone to a file. Page calls are observed through the URLs recorded since a starting count,
 * so each test sees only the loads it caused.
 */
package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrono.lib.app.compat.JsPomelo;
import com.torrono.lib.app.compat.KaraokInteractor;
import com.torrono.lib.app.kalaok.BLKGActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** BLKGActivity, the karaoke screen: the portal gets the karaoke objects beside the shared ones, and the karaoke device behind "karaoke". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class BLKGActivityTest extends Screens {

    @Test
    public void portalGetsTheKaraokeObjects() throws Exception {
        // Loads before launch are left out, so only this screen's page load counts.
        int from = loads();
        BLKGActivity screen = launch(BLKGActivity.class);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        for (String name : new String[]{"mp", "android", "soundPool", "AccountApi", "karaoke",
                "wifiMic", "grade", "animation", "musicDisc", "androidpomeloServer"}) {
            assertNotNull(name, web(screen).getJavascriptInterface(name));
        }
    }

    /** The JSON text that each pomelocallback event for cbid since from hands to the page's JSON.parse('...'). */
    private static List<String> pomeloData(int from, int cbid) {
        // The JavaScript text the app loads to fire a pomelocallback event for one cbid; the JSON
        // starts right after it.
        String head = "'pomelocallback', true, true, {\"cbid\":" + cbid + ",\"data\":JSON.parse('";
        List<String> data = new ArrayList<>();
        for (String url : RecordingWebView.LOADED.subList(from, loads())) {
            int at = url.indexOf(head);
            // Takes the text up to "')}" and drops each backslash escape: {\"error\":\"x\"}
            // becomes {"error":"x"}.
            if (at >= 0) data.add(url.substring(at + head.length(), url.indexOf("')}", at)).replaceAll("\\\\(.)", "$1"));
        }
        return data;
    }

    @Test
    public void pomeloFailuresReachThePageAsJson() throws Exception {
        JsPomelo pomelo = (JsPomelo) web(launch(BLKGActivity.class)).getJavascriptInterface("androidpomelo");
        int from = loads(), refused;
        try (ServerSocket free = new ServerSocket(0)) {
            // The port is closed again before use, so nothing listens on it and the connection is
            // refused.
            refused = free.getLocalPort();
        }
        // The failure is expected under the second callback id, 2.
        pomelo.init("{\"host\":\"127.0.0.1\",\"port\":" + refused + "}", 1, 2);
        await(() -> !pomeloData(from, 2).isEmpty());
        assertTrue(new JSONObject(pomeloData(from, 2).get(0)).getString("error").startsWith("connect error:"));

        // A server that accepts one connection and closes it at once, so the connection opens and
        // then closes.
        try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pomelo.init("{\"host\":\"127.0.0.1\",\"port\":" + closing.getLocalPort() + "}", 3, 4);
            closing.accept().close();
            await(() -> pomeloData(from, 4).stream().anyMatch(d -> d.contains("connect Close:")));
        }
        // Every event under callback id 4 carries a code field.
        for (String data : pomeloData(from, 4)) {
            assertTrue(new JSONObject(data).has("code"));
        }

        // A body that is not JSON is rejected with an error under callback id 5.
        pomelo.request("chat.chatHandler.request", "not json", 5);
        await(() -> !pomeloData(from, 5).isEmpty());
        assertEquals("msg=not json type is not JSONObject", new JSONObject(pomeloData(from, 5).get(0)).getString("error"));
    }

    @Test
    public void karaokeDeviceKeepsItsSettingsAndRecordsTheMicrophone() throws Exception {
        int from = loads();
        BLKGActivity screen = launch(BLKGActivity.class);
        await(() -> loadedSince(from, PAGE + "&user_id="));
        KaraokInteractor karaoke = (KaraokInteractor) web(screen).getJavascriptInterface("karaoke");
        assertEquals(0, karaoke.init());
        assertEquals(0, karaoke.start());
        assertEquals(0, karaoke.setMicVolume(7));
        assertEquals(0, karaoke.setMusicVolume(30));
        assertEquals(0, karaoke.setReverbMode(2));
        // Each setting reads back as set.
        assertEquals(7, karaoke.getMicVolume());
        assertEquals(30, karaoke.getMusicVolume());
        assertEquals(2, karaoke.getReverbMode());

        // the microphone's input: bytes that count up, a buffer each 10 ms
        int[] next = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) next[0]++;
                }
                return size;
            }
        });
        File song = new File(screen.getCacheDir(), "song.pcm");
        karaoke.initRecorder();
        karaoke.startRecorder(song.getPath());
        // Waits until the file holds data, so the recorder has taken at least one buffer before
        // stopping.
        await(() -> song.length() > 0);
        karaoke.stopRecorder();
        karaoke.releaseRecorder();
        byte[] written = Files.readAllBytes(song.toPath());
        // The file must hold every byte the microphone gave, no more and none lost, in order.
        assertEquals(next[0], written.length);
        for (int i = 0; i < written.length; i++) {
            assertEquals((byte) i, written[i]);
        }
        assertEquals(0, karaoke.stop());
        assertEquals(0, karaoke.release());
    }
}
