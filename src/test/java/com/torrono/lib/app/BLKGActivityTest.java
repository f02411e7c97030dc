package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrono.lib.app.compat.KaraokInteractor;
import com.torrono.lib.app.kalaok.BLKGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;

/** BLKGActivity, the karaoke screen: the portal gets the karaoke objects beside the shared ones, and the karaoke device behind "karaoke". */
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
        await(() -> song.length() > 0);
        karaoke.stopRecorder();
        karaoke.releaseRecorder();
        byte[] written = Files.readAllBytes(song.toPath());
        assertEquals(next[0], written.length);
        for (int i = 0; i < written.length; i++) {
            assertEquals((byte) i, written[i]);
        }
        assertEquals(0, karaoke.stop());
        assertEquals(0, karaoke.release());
    }
}
