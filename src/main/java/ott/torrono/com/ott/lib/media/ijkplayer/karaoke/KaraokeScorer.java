/*
 * Scores a karaoke session by following playback position against timed lyric lines and reporting
 * the microphone level as each line ends. start gets a parser from LyricCache, waits two seconds
 * on the calling thread, and, if lines exist, runs a ScoreTask on a new thread. The task starts
 * the VolumeMeter and polls the position about every 50 ms. When the position passes the current
 * line's end, it advances and sends "level/lineCount" to the listener. stop clears the shared
 * volatile flag, which ends the loop, and the task's finally then stops recording.
 */
package ott.torrono.com.ott.lib.media.ijkplayer.karaoke;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.Toast;

import ott.torrono.com.ott.lib.media.interfaces.PlayerListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class KaraokeScorer {

    /**
     * Picks the position source: 1 reads the callbacks' player, 2 the Android MediaPlayer, 3 the
     * IMediaPlayer; any other value makes isReady false and getPosition -1.
     */
    private int mode = -1;
    private PlayerListener listener = null;
    private MediaPlayer mediaPlayer = null;
    private MediaPlayerCallbacks playerListener = null;
    private IMediaPlayer player = null;
    private LyricParser lyrics = null;
    /**
     * Volatile because stop writes it on the caller's thread while ScoreTask reads it on its own
     * thread.
     */
    private volatile boolean scoring = false;
    private Activity activity;
    private VolumeMeter volumeMeter  = null;
    private Boolean active = true;

    public KaraokeScorer(Activity activity, IMediaPlayer player, PlayerListener listener) {

            this.activity = activity;
            this.player = player;
            this.listener = listener;
            mode = 3;

    }
    public void start(String url) {

        volumeMeter = new VolumeMeter();
        lyrics = LyricCache.getParser(url);
        // give the lyric download a head start before scoring begins
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If the download has produced no lines within the wait, scoring never starts; a later
        // start with the same URL reuses the cached parser, which may have lines by then.
        if (lyrics == null) return;
        if (lyrics.getLines().size() <= 0) return;

        scoring = true;
        new Thread(new ScoreTask()).start();
    }
    public void stop() {
        scoring = false;
    }

    /**
     * Example: with 10 lines, index 10 returns false and the loop ends; an exception while reading
     * the lines also yields false.
     */
    private Boolean isReady(int index) {

        try {
            if (mode == 1 && lyrics != null) {
                return index < lyrics.getLines().size() && playerListener != null;
            }
            if (mode == 2 && lyrics != null) {
                return index < lyrics.getLines().size() && mediaPlayer != null;
            }
            if (mode == 3 && lyrics != null) {
                return index < lyrics.getLines().size() && player != null;
            }

        } catch (Exception e) {}

        return false;
    }
    /**
     * Returns -1 when the mode matches no branch or the read throws; mode 3 narrows the long
     * position to int.
     */
    private int getPosition() {

        int val = -1;
        if (mode == 1 && playerListener.getPlayer() != null) {
            try {
                val = playerListener.getPlayer().getCurrentPosition();
            } catch (Exception e) {}
        } else if (mode == 2) {
            try {
                val = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {}
        }else if (mode == 3) {
            try {
                val = (int) player.getCurrentPosition();
            } catch (Exception e) {}
        }

        return val;
    }
    /**
     * Toast must run on the UI thread, and ScoreTask does not, so the message is posted through
     * runOnUiThread.
     */
    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    class ScoreTask implements Runnable {

        private int index = 0;
        private int position = 0;
        private int counter = 0;

        @Override
        public void run() {
            try {

                volumeMeter.start();
                while (isReady(index) && scoring) {

                    position = getPosition();
                    // An unreadable position pauses three seconds, then leaves the loop so that
                    // finally stops recording.
                    if (position == -1) { Thread.sleep(3000); break; }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) { e.printStackTrace(); }

                    // once playback passes the end of the current line, report the level for it
                    if (position > lyrics.getLines().get(index).getEnd()) {

                        // Example: line end 12500 and position 12520 move index from 0 to 1 and
                        // report the meter's level at that moment, such as "40/10".
                        index++;
                        if (volumeMeter.getLevel()>0) {
                            listener.onGrade(volumeMeter.getLevel() + "/" + lyrics.getLines().size());
                        }else {
                            listener.onGrade(volumeMeter.getLevel() + "/" + lyrics.getLines().size());
                        }
                    }
                }
            }catch (Exception e){
                showToast("出错了，重新开启录音");
            } finally {
                // Reached when stop() is called, the lyrics run out, the position is
                // unreadable, or a failure occurs.
                volumeMeter.setRecording(false);
            }
        }
    }
}
