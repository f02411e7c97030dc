/*
 * Tests the karaoke scoring chain from microphone to page, and the KSC lyric parser. The first
 * test serves a two-line KSC file, registers a 4 s song with the media player shadow and feeds the
 * microphone a steady tone. It then plays the song, starts a GradeManager and steps the looper 100
 * ms at a time for 3 s. The scores read back from the page calls recorded by the web view must
 * number two, each in (50, 100]. The second test parses one line past ten minutes and checks its
 * times in milliseconds and the pitch offset the parser reports.
 */
package com.torrono.lib.app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrono.lib.app.Screens;
import com.torrono.ott.lib.grade.GradeManager;
import com.torrono.ott.lib.grade.KscLineInfo;
import com.torrono.ott.lib.grade.KscParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.StandInServer;
import standin.StandInTest;

/** The karaoke score, from behind the USB-mic check: while the song plays, each sung line's score goes to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = Screens.RecordingWebView.class)
public class KaraokeScoreTest extends StandInTest {
    @Test
    public void eachLineSungIntoTheMicScoresOnThePage() throws Exception {
        String song = "http://" + StandInServer.RES + "song/1.mp3";
        // In each line, the four 250 values add up to that line's 1000 ms, from 0.5 to 1.5 s and
        // from 1.5 to 2.5 s. Both lines fall inside the 4 s song.
        server.put(StandInServer.RES + "ksc/1.ksc", ("karaoke.add('00:00.500', '00:01.500', 'la la', '250,250,250,250');\n"
                + "karaoke.add('00:01.500', '00:02.500', 'do re', '250,250,250,250');\n").getBytes(StandardCharsets.UTF_8), "text/plain");
        // MediaInfo(4000, 0) gives the song a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // the microphone hears a steady 440 Hz tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Sample i of a 440 Hz sine at a 44100 Hz sample rate. An amplitude of 10000
                    // keeps it inside the short range.
                    data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * i / 44100));
                }
                return size;
            }
        });
        KaraokeHost host = new KaraokeHost();
        host.player.playByPosition(0, song, 0);
        new GradeManager(host.activity, host.player.mMediaPlayer, host.gradeCallback).start("http://" + StandInServer.RES + "ksc/1.ksc");
        // Real sleeps give the recording thread time to fill buffers, while each 100 ms of looper
        // time moves playback on. 30 steps cover 3000 ms, past the second line's end at 2.5 s.
        for (int ms = 0; ms < 3000; ms += 100) {
            Thread.sleep(30);
            KaraokeHost.idle(100);
        }
        // Scores may still reach the page after the loop, so the test waits until both lines have
        // reported.
        KaraokeHost.await(() -> grades().size() == 2);
        for (int grade : grades()) {
            assertTrue("heard: " + grade, grade > 50 && grade <= 100);
        }
    }

    @Test
    public void aLineAfterTenMinutesKeepsItsTimesAndTheLowestPitchIsMovedToOne() throws Exception {
        server.put(StandInServer.RES + "ksc/2.ksc", ("karaoke.key('C');\n"
                + "karaoke.add('09:59.500', '10:01.250', 'la la', '250,250,250,250', '3,5,3,5');\n").getBytes(StandardCharsets.UTF_8), "text/plain");
        KscParser parser = new KscParser("http://" + StandInServer.RES + "ksc/2.ksc");
        // the offset as the scoring reads it, when the parser reports that it has finished
        int[] offset = {Integer.MIN_VALUE};
        // The callback runs when parsing is done; the one-slot array lets the lambda write the
        // offset back.
        parser.setKscParserCallback(() -> offset[0] = parser.getOffset());
        KaraokeHost.await(() -> offset[0] != Integer.MIN_VALUE);
        KscLineInfo line = parser.getLyricsList().get(0);
        // 09:59.500 is 9 × 60000 + 59500 = 599500 ms, and 10:01.250 is 600000 + 1250 = 601250 ms,
        // so minutes beyond nine are kept.
        assertEquals(599500, (int) line.getStarTime());
        assertEquals(601250, (int) line.getEndTime());
        // The lowest pitch in 3,5,3,5 is 3, and moving it to 1 gives an offset of 1 − 3 = −2.
        assertEquals(-2, offset[0]);
    }

    /** The scores sent to the page as Epg.onGradeCallback('{"grade":N}'), in order. */
    private static List<Integer> grades() {
        // Only URLs that match this whole pattern count; group 1 holds the digits of N.
        Pattern call = Pattern.compile("javascript:Epg\\.onGradeCallback\\('\\{\"grade\":(\\d+)\\}'\\);");
        return Screens.RecordingWebView.LOADED.stream().map(call::matcher).filter(Matcher::matches)
                .map(m -> Integer.parseInt(m.group(1))).collect(Collectors.toList());
    }
}
