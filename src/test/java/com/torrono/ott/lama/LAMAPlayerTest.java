/*
 * Drives the JsPlayer that LAMAActivity registers on its WebView as "mp", calling it as the page
 * would, with the decoder, screen and video shadowed by Device. Each test starts from a cleared
 * JsPlayer singleton and a fresh activity. Every MediaPlayer created is recorded, so decoder() can
 * read the shadow state and volumes of the latest one. Results are checked in three places: the
 * player's own getters, the plain SurfaceView the player puts beside the WebView, and the
 * javascript: URLs the recording WebView collected, which carry key events and Epg callbacks.
 * Engine 0 is the NativePlayer and engine 1, chosen through initJsPlayer, is the IjkVideoPlayer,
 * and most behaviours are checked on both.
 */
package com.torrono.ott.lama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrono.lib.app.compat.JsPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ott.torrono.com.ott.lib.media.ijkplayer.IjkVideoPlayer;
import ott.torrono.com.ott.lib.media.original.NativePlayer;
import standin.Device;
import standin.StandInServer;

/** The page's player "mp" as LAMAActivity registers it, on the device's part of standin.Device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {LamaScreen.RecordingWebView.class,
        Device.Decoder.class, Device.Screen.class, Device.Video.class})
public class LAMAPlayerTest extends LamaScreen {
    // The clip that plays to its end; statusFollowsThePlayback shows its duration is
    // Device.MEDIA_MS / 1000 seconds.
    private static final String SONG = "http://cdn.example/lmwc-res/media/song.mp4";
    // A source that does not answer; playing it gives the page EVENT_MEDIA_ERROR instead of a
    // start.
    private static final String MISSING = "http://cdn.example/lmwc-res/media/missing.flv";
    // Each MediaPlayer in creation order, filled by the create listener; decoder() reads the last
    // entry.
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private ActivityController<LAMAActivity> controller;
    // Taken from the WebView's JavaScript interfaces, so the tests call the very object the page
    // calls.
    private JsPlayer mp;

    // Order matters: the singleton is cleared before setup, so setup registers a new player, and
    // the create listener is set first, so players made during launch are recorded too.
    @Before
    public void launch() {
        // the player is one per process, as a fresh start of the app finds it
        ReflectionHelpers.setStaticField(JsPlayer.class, "mInstance", null);
        // Collects players from every engine that builds a MediaPlayer, including the one behind
        // IjkVideoPlayer, as the ijk audio tests read its volumes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        controller = Robolectric.buildActivity(LAMAActivity.class, new Intent()).setup();
        // Read after setup, when the activity has added "mp" to its WebView.
        mp = (JsPlayer) web(controller.get()).getJavascriptInterface("mp");
        idle(0);
    }

    @After
    public void leave() {
        // Ends the activity through pause, stop and destroy in the order Android uses.
        controller.pause().stop().destroy();
    }

    /**
     * Whether the key event of that name reached the page since the load index from: handed to
     * document.onkeydown where the page has one, else built and dispatched on the document.
     */
    private static boolean event(int from, String name) {
        // One loaded URL must carry both the onkeydown call and the dispatchEvent form for the
        // same name, and only loads from index from up to loads() count, so events from earlier
        // steps are ignored.
        return RecordingWebView.LOADED.subList(from, loads()).stream().anyMatch(u -> u.contains("{keyCode: '" + name + "'")
                && u.contains("Object.defineProperty(event, 'keyCode', {value: '" + name + "'});   _document.dispatchEvent(event);"));
    }

    /** The player's own surface on the screen (the start video is a SurfaceView too). */
    private SurfaceView surface() {
        // The player adds its window to the same parent that holds the WebView's view, so the
        // search starts there.
        ViewGroup main = (ViewGroup) controller.get().mWebView.getView().getParent();
        for (int i = 0; i < main.getChildCount(); i++) {
            // An exact class match: a subclass of SurfaceView does not count as the player's
            // surface.
            if (main.getChildAt(i).getClass() == SurfaceView.class) {
                return (SurfaceView) main.getChildAt(i);
            }
        }
        // Null means the player has taken its window off the screen; several tests assert exactly
        // that.
        return null;
    }

    private ShadowMediaPlayer decoder() {
        // Throws IndexOutOfBoundsException if no MediaPlayer has been created yet.
        return shadowOf(players.get(players.size() - 1));
    }

    private void play(String url) {
        // The one-argument form plays full screen, as the 1280 by 720 check in nativePlays...
        // shows.
        mp.initMediaPlayer(url);
        idle(0);
    }

    @Test
    public void thePageChoosesTheEngineAndSwitchingStopsTheOneThatPlays() {
        assertEquals("IJKPLAYER", mp.getPlayerCode());
        assertTrue(mp.getMediaPlayer() instanceof NativePlayer);
        play(SONG);
        assertTrue(mp.isPlaying());

        // Switching to engine 1 must end the MediaPlayer that was playing (state END) and take its
        // surface away.
        mp.initJsPlayer(1);
        idle(0);
        assertTrue(mp.getMediaPlayer() instanceof IjkVideoPlayer);
        assertEquals(ShadowMediaPlayer.State.END, decoder().getState());
        assertNull(surface());
        mp.switchPlayer(0);
        assertTrue(mp.getMediaPlayer() instanceof NativePlayer);
    }

    @Test
    public void nativePlaysInAWindowFromAPositionFullScreenAndAudioOnly() {
        int from = loads();
        // Starts three seconds in, in a 640 by 360 window at (100, 60); the play time reads 3
        // straight away.
        mp.playByPosition(3, SONG, 100, 60, 640, 360);
        idle(0);
        FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) surface().getLayoutParams();
        assertEquals(Arrays.asList(100, 60, 640, 360), Arrays.asList(window.leftMargin, window.topMargin, window.width, window.height));
        assertTrue(event(from, "EVENT_MEDIA_START"));
        assertEquals(3, mp.getCurrentPlayTime());
        assertTrue(mp.isPlayingVideo());
        // Idling for the whole clip runs it to its end, which sends EVENT_MEDIA_END and removes
        // the window.
        idle(Device.MEDIA_MS);
        assertTrue(event(from, "EVENT_MEDIA_END"));
        assertNull(surface());

        play(SONG);
        // Full screen is 1280 by 720 because the qualifiers give a 1280dp by 720dp screen at mdpi,
        // where one dp is one pixel.
        assertEquals(1280, surface().getLayoutParams().width);
        assertEquals(720, surface().getLayoutParams().height);
        // With a second argument of 0 the same clip plays with no surface: isPlaying is true while
        // isPlayingVideo is false.
        mp.initMediaPlayer(SONG, 0);
        idle(0);
        assertNull(surface());
        assertTrue(mp.isPlaying());
        assertFalse(mp.isPlayingVideo());
    }

    @Test
    public void aLoopingClipDoesNotLoopTheNextWindowedPlay() throws Exception {
        // The first play uses the seven-argument overload; the test name marks it as a looping
        // clip, and the plain windowed play after it must not keep that looping.
        mp.initMediaPlayer(SONG, 100, 60, 640, 360, false, 2000);
        idle(0);
        mp.initMediaPlayer(SONG, 100, 60, 640, 360);
        idle(3000);
        // the loop check runs every 500 ms of the clock on the wall
        Thread.sleep(700);
        idle(0);
        // 3 seconds after 3000 ms of idle means playback ran straight on, with no jump from a loop
        // check.
        assertEquals(3, mp.getCurrentPlayTime());
    }

    @Test
    public void ijkPlaysInAWindowFromAPositionAndAudioOnly() {
        mp.initJsPlayer(1);
        int from = loads();
        mp.playByPosition(3, SONG, 100, 60, 640, 360);
        idle(0);
        assertEquals(100, ((FrameLayout.LayoutParams) surface().getLayoutParams()).leftMargin);
        assertTrue(event(from, "EVENT_MEDIA_START"));
        assertEquals(3, mp.getCurrentPlayTime());
        idle(Device.MEDIA_MS);
        assertTrue(event(from, "EVENT_MEDIA_END"));

        // The three-argument playByPosition on Ijk plays audio only: no surface, playing, but not
        // playing video.
        mp.playByPosition(0, SONG, 0);
        idle(0);
        assertNull(surface());
        assertTrue(mp.isPlaying());
        assertFalse(mp.isPlayingVideo());
    }

    @Test
    public void aSourceThatDoesNotAnswerGivesThePageTheDecodersError() {
        int from = loads();
        // On the native engine a missing source sends both the key event and
        // Epg.onMediaErrorParams, and the player is not left playing.
        play(MISSING);
        assertTrue(event(from, "EVENT_MEDIA_ERROR"));
        assertTrue(loadedSince(from, "javascript:Epg.onMediaErrorParams("));
        assertFalse(mp.isPlaying());

        mp.initJsPlayer(1);
        from = loads();
        play(MISSING);
        assertTrue(event(from, "EVENT_MEDIA_ERROR"));
        // On Ijk the error must come without a preceding EVENT_MEDIA_START.
        assertFalse(event(from, "EVENT_MEDIA_START"));
    }

    @Test
    public void statusFollowsThePlayback() {
        // Before any play, the duration is 0 and no replay is needed.
        assertEquals(0, mp.getMediaDuration());
        assertFalse(mp.isNeedReplay());
        play(SONG);
        idle(2000);
        // Duration is in whole seconds, the play time is 2 s after 2000 ms, and the position in ms
        // may drift by up to 50.
        assertEquals(Device.MEDIA_MS / 1000, mp.getMediaDuration());
        assertEquals(2, mp.getCurrentPlayTime());
        assertEquals(2000, mp.getCurrentPosition(), 50);
        assertTrue(mp.isNeedReplay());
        // Pausing leaves isNeedReplay true, so the page can still offer a replay.
        mp.pause();
        assertFalse(mp.isPlaying());
        assertTrue(mp.isNeedReplay());
    }

    @Test
    public void nativeTransportPausesSeeksWindsAndStops() {
        play(SONG);
        mp.pause();
        idle(1000);
        // While paused, 1000 ms of idle leaves the play time at 0.
        assertEquals(0, mp.getCurrentPlayTime());
        mp.resume();
        assertTrue(mp.isPlaying());
        // Seeks to 2 s; the first argument stays as the page passes it.
        mp.playByTime(1, 2);
        idle(0);
        assertEquals(2, mp.getCurrentPlayTime());

        // From 2 s, one second of idle at fastForward(2) reaches 4 s, where normal speed would
        // give 3.
        mp.fastForward(2);
        idle(1000);
        assertEquals(4, mp.getCurrentPlayTime());
        // A speed of 0 leaves the player playing.
        mp.fastForward(0);
        assertTrue(mp.isPlaying());
        int from = loads();
        // From 4 s, one second at fastRewind(-4) reaches 0, and hitting the start sends
        // EVENT_MEDIA_REWIND_AUTO_PLAY.
        mp.fastRewind(-4);
        idle(1000);
        assertEquals(0, mp.getCurrentPlayTime());
        assertTrue(event(from, "EVENT_MEDIA_REWIND_AUTO_PLAY"));

        idle(3000);
        mp.playFromStart();
        idle(0);
        assertEquals(0, mp.getCurrentPlayTime());
        from = loads();
        mp.replay();
        idle(0);
        assertTrue(event(from, "EVENT_MEDIA_START"));
        // from still marks the loads before replay; a seek to five seconds before the end, with no
        // time passing, already brings EVENT_MEDIA_END.
        mp.playByTime(1, Device.MEDIA_MS / 1000 - 5);
        idle(0);
        assertTrue(event(from, "EVENT_MEDIA_END"));

        play(SONG);
        // Stop ends playback and removes the window in the same call, with no idle needed.
        mp.stop();
        assertFalse(mp.isPlaying());
        assertNull(surface());
    }

    @Test
    public void ijkTransportPausesSeeksRestartsAndStops() {
        mp.initJsPlayer(1);
        play(SONG);
        mp.pause();
        // On Ijk, pause and resume are checked after idle(0), unlike on the native engine.
        idle(0);
        assertFalse(mp.isPlaying());
        mp.resume();
        idle(0);
        assertTrue(mp.isPlaying());
        mp.playByTime(1, 4);
        idle(0);
        assertEquals(4, mp.getCurrentPlayTime());
        mp.playFromStart();
        idle(0);
        assertEquals(0, mp.getCurrentPlayTime());
        int from = loads();
        mp.replay();
        idle(0);
        assertTrue(event(from, "EVENT_MEDIA_START"));
        mp.stop();
        idle(0);
        assertFalse(mp.isPlaying());
        assertNull(surface());
    }

    @Test
    public void audioChannelAndMuteOnBothEngines() {
        play(SONG);
        // On the native engine each call steps Stereo to Left and back to Stereo; Left silences
        // the right volume.
        mp.switchAudioChannel();
        assertEquals("Left", mp.getCurrentAudioChannel());
        assertEquals(0f, decoder().getRightVolume(), 0);
        mp.switchAudioChannel();
        assertEquals("Stereo", mp.getCurrentAudioChannel());
        // Mute flag 1 sets the decoder's left volume to 0, and flag 0 brings it back to 1.
        mp.setMuteFlag(1);
        assertEquals(0f, decoder().getLeftVolume(), 0);
        mp.setMuteFlag(0);
        assertEquals(1f, decoder().getLeftVolume(), 0);

        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // Set to 6 before the Ijk part; after the two channel switches below the stream volume
        // reads 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        mp.initJsPlayer(1);
        play(SONG);
        // On Ijk, switchAudioChannel(1) steps Left and then Right; Right silences the left volume,
        // and muting then silences the right one.
        mp.switchAudioChannel(1);
        assertEquals("Left", mp.getCurrentAudioChannel());
        mp.switchAudioChannel(1);
        assertEquals("Right", mp.getCurrentAudioChannel());
        assertEquals(0f, decoder().getLeftVolume(), 0);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        mp.setMuteFlag(1);
        assertEquals(0f, decoder().getRightVolume(), 0);
    }

    @Test
    public void theNativeWindowMovesWithSetSurfaceViewAndTranslate() {
        mp.initMediaPlayer(SONG, 100, 60, 640, 360);
        idle(0);
        // Moves the live window to (200, 100) at 320 by 180 without stopping playback.
        mp.setSurfaceView(200, 100, 320, 180);
        idle(0);
        View window = surface();
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) window.getLayoutParams();
        assertEquals(Arrays.asList(200, 100, 320, 180), Arrays.asList(placed.leftMargin, placed.topMargin, placed.width, placed.height));
        // A 300 ms move by (40, 20) shows up as translation on top of the margins: 200 + 40 = 240
        // and 100 + 20 = 120.
        mp.translate(40, 20, 300);
        idle(300);
        assertEquals(240f, placed.leftMargin + window.getTranslationX(), 0);
        assertEquals(120f, placed.topMargin + window.getTranslationY(), 0);
        assertTrue(mp.isPlaying());

        // each move starts from the rectangle last placed: by setSurfaceView, or by a new play
        mp.setSurfaceView(300, 200, 640, 360);
        // From the rectangle at (300, 200) the same kind of move lands at 310 and 210, not on the
        // earlier translated spot.
        mp.translate(10, 10, 300);
        idle(300);
        assertEquals(310f, placed.leftMargin + window.getTranslationX(), 0);
        assertEquals(210f, placed.topMargin + window.getTranslationY(), 0);
        // A new play at (200, 100) becomes the base, so the move by (40, 20) gives 240 and 120
        // again.
        mp.initMediaPlayer(SONG, 200, 100, 640, 360);
        idle(0);
        mp.translate(40, 20, 300);
        idle(300);
        // Looked up again because the new play may have placed a different view.
        window = surface();
        assertEquals(240f, ((FrameLayout.LayoutParams) window.getLayoutParams()).leftMargin + window.getTranslationX(), 0);
        assertEquals(120f, ((FrameLayout.LayoutParams) window.getLayoutParams()).topMargin + window.getTranslationY(), 0);
    }

    @Test
    public void theIjkWindowTranslatesFromWhereSetSurfaceViewPlacedIt() {
        mp.initJsPlayer(1);
        // The Ijk window starts at (640, 360) and is then moved to (100, 60) before it translates.
        mp.initMediaPlayer(SONG, 640, 360, 320, 180);
        idle(0);
        mp.setSurfaceView(100, 60, 640, 360);
        mp.translate(40, 20, 300);
        idle(0);
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) surface().getLayoutParams();
        // On Ijk the move changes the margins themselves and is done after idle(0): 100 + 40 = 140
        // and 60 + 20 = 80.
        assertEquals(140, placed.leftMargin);
        assertEquals(80, placed.topMargin);

        mp.setSurfaceView(300, 200, 640, 360);
        mp.translate(10, 10, 300);
        idle(0);
        // The same LayoutParams object keeps the result, and the move again starts from the last
        // setSurfaceView: 300 + 10 and 200 + 10.
        assertEquals(310, placed.leftMargin);
        assertEquals(210, placed.topMargin);
    }

    @Test
    public void leavingTheAppPausesThePlayerAndComingBackResumesIt() {
        play(SONG);
        idle(2000);
        controller.pause().stop();
        // With the app stopped, 3000 ms of idle must leave the play time at 2, so playback really
        // paused.
        idle(3000);
        assertFalse(mp.isPlaying());
        assertEquals(2, mp.getCurrentPlayTime());
        controller.restart().start().resume();
        idle(0);
        // Coming back resumes from the same 2 s rather than from the start.
        assertTrue(mp.isPlaying());
        assertEquals(2, mp.getCurrentPlayTime());
    }

    @Test
    public void theKaraokeScoreWaitsForTheUsbMicrophoneThenScoresEachLine() throws Exception {
        // Serves a .ksc file of two timed lines, each with the same '300,300,' field.
        server.put(StandInServer.RES + "ksc/song.ksc", ("karaoke.add('00:00.100', '00:01.000', 'La la', '300,300,');\n"
                + "karaoke.add('00:01.000', '00:02.000', 'Lo lo', '300,300,');\n").getBytes(StandardCharsets.UTF_8), "text/plain");
        String ksc = "http://cdn.example/lmwc-res/ksc/song.ksc";
        mp.initJsPlayer(1);
        play(SONG);
        mp.start(ksc);
        // With no USB microphone, start() never fetches the .ksc file from the server.
        assertNull("no USB microphone on this machine: the score does not start", server.last("song.ksc"));

        // behind the microphone check: what start hands the player once the microphone is there
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        int from = loads();
        // Calls the player directly with the .ksc URL, skipping the microphone check that start()
        // applies.
        mp.mMediaPlayer.setDataSource(ksc);
        // Alternates 100 ms of idle with 60 ms of real sleep, up to 25 rounds, and stops as soon
        // as the page gets Epg.voiceScoreing('75/2'.
        for (int ms = 0; ms < 2500 && !loadedSince(from, "javascript:if(typeof menuWindow === 'undefined'){Epg.voiceScoreing('75/2')"); ms += 100) {
            idle(100);
            Thread.sleep(60);
        }
        assertTrue(loadedSince(from, "javascript:if(typeof menuWindow === 'undefined'){Epg.voiceScoreing('75/2')"));
        // Stops the recording so it does not carry over past the test.
        mp.stopRecord();
    }
}
