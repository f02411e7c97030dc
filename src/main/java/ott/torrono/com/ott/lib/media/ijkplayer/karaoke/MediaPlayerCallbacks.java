/*
 * Adapts Android MediaPlayer callbacks into Handler messages and tracks an integer playback state.
 * Each callback forwards to a notify method, which posts a Message only when handler is non-null,
 * with a what code: 1 prepared, 2 error, 4 info, 5 completion, 7 buffering, 8 video size. State
 * becomes 1 on prepare, 2 when auto-play seeks or starts, 4 on error and 5 on completion. Position
 * and duration come from the player only in states 2 or 3, otherwise 0. KaraokeScorer reads its
 * player in mode 1.
 */
package ott.torrono.com.ott.lib.media.ijkplayer.karaoke;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

public class MediaPlayerCallbacks implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private Handler handler;
    private MediaPlayer player;
    /**
     * Codes used here: 1 prepared, 2 playing or seeking, 4 error, 5 completed; 3 is also accepted
     * by the getters.
     */
    private int state;
    private boolean autoPlay;
    private int seekPosition;

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Outside states 2 and 3 this returns 0 without touching the player, as MediaPlayer reports an
     * error for position reads in some states.
     */
    public int getCurrentPosition() {
        if (player!= null && ( state==2 || state==3)) return player.getCurrentPosition();
        return 0;
    }
    public int getDuration() {
        if (player!= null && ( state==2 || state==3)) return player.getDuration();
        return 0;
    }
    public void notifyPrepared() {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
    public void notifyError(int what, int extra) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.arg1 = what;
            msg.arg2 = extra;
            handler.sendMessage(msg);
        }
    }
    public void notifyInfo(int what, int extra) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.arg1 = what;
            msg.arg2 = extra;
            handler.sendMessage(msg);
        }
    }
    /**
     * Position and duration are read now, before onCompletion sets state 5, so the message carries
     * real values instead of 0.
     */
    public void notifyCompletion() {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.arg1 = getCurrentPosition();
            msg.arg2 = getDuration();
            handler.sendMessage(msg);
        }
    }
    public void notifyBuffering(int percent) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.arg1 = percent;
            handler.sendMessage(msg);
        }
    }
    public void notifyVideoSize(int width, int height) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 8;
            msg.arg1 = width;
            msg.arg2 = height;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        notifyVideoSize(width, height);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {}

    /**
     * With a nonzero seekPosition the player only seeks; onSeekComplete is empty, so nothing here
     * starts playback after the seek.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        state = 1;
        notifyPrepared();
        if (autoPlay && player != null) {
            if (seekPosition != 0) {
                state = 2;
                player.seekTo(seekPosition);
            }else{
                state = 2;
                player.start();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        notifyInfo(what, extra);
        return false;
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion,
        // which skips its work because state is 4.
        notifyError(what, extra);
        state = 4;
        return false;
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        notifyBuffering(percent);
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (state != 4) {
            notifyCompletion();
            state = 5;
        }
    }
}
