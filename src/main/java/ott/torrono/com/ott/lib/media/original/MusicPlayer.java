/*
 * Each prepare call releases the current MediaPlayer and builds a new one. Its callbacks update
 * the state field and forward to the PlayerListener with this wrapper's id. Preparation runs
 * asynchronously and, with autoPlay on, normally ends in play. Controls check state first, so
 * calls made in the wrong state are ignored. Trick play pauses the MediaPlayer and runs trickTask
 * on the main-thread handler; trickTask seeks in steps and reposts itself until it reaches either
 * end, or until play, pause, stop, release or resumeNormalSpeed removes it.
 */
package ott.torrono.com.ott.lib.media.original;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.torrono.ott.lib.log.LTLog;

import java.io.IOException;

/**
 * NativePlayer 使用的系统播放器封装（android.media.MediaPlayer）。
 * 状态：0 空闲/准备中，1 已准备，2 播放中，3 暂停，4 停止，5 播放完成。
 * 声道：1 左声道，2 右声道，3 立体声，4 静音。
 * 快进快退（speed 正为快进、负为快退）每 500ms 跳 speed*500ms，退到开头时回调 onBeginning。
 * 播放完成时回调 onProgress(id, 当前位置, 总时长)。
 */
public class MusicPlayer {

    public interface PlayerListener {
        void onPrepared2(int id);

        void onInfo2(int id, int what, int extra);

        void onError2(int id, int what, int extra);

        void onProgress(int id, int cur, int total);

        void onBuffering(int id, int percentage);

        void onVideoSize(int id, int width, int height);

        void onBufferingUpdate2(int id);

        void onCompletion2(int id);

        void onBeginning();
    }

    /**
     * Both the delay between trick steps and the unit of each jump: speed 2 jumps 1000 ms every
     * 500 ms, and speed -4 goes back 2000 ms.
     */
    private static final int TRICK_STEP_MS = 500;
    /**
     * Counter shared by all instances; the first player gets id 1.
     */
    private static int sNextId = 0;

    private final int id;
    private final Activity activity;
    /**
     * Main-looper handler, so trickTask seeks on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private PlayerListener listener;
    private boolean autoPlay = true;
    private int state = 0;
    /**
     * Kept across prepare calls and applied to each new MediaPlayer in onPrepared.
     */
    private int channel = 3;
    private int speed = 0;

    private final Runnable trickTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain once the player is released or speed has been reset.
            if (mediaPlayer == null || speed == 0) {
                return;
            }
            // Example: at 1500 ms with speed -4, pos is -500, so it seeks to 0, returns to normal
            // speed and reports onBeginning. At 10000 ms it seeks to 8000 and reposts.
            int pos = mediaPlayer.getCurrentPosition() + speed * TRICK_STEP_MS;
            if (pos <= 0) {
                mediaPlayer.seekTo(0);
                resumeNormalSpeed();
                if (listener != null) {
                    listener.onBeginning();
                }
            } else if (pos >= mediaPlayer.getDuration()) {
                // Forward past the end, for example 59800 plus 1000 against a duration of 60000,
                // resumes normal playback from where the last step left it.
                resumeNormalSpeed();
            } else {
                mediaPlayer.seekTo(pos);
                handler.postDelayed(this, TRICK_STEP_MS);
            }
        }
    };

    public MusicPlayer(Activity activity) {
        this.activity = activity;
        this.id = ++sNextId;
    }

    /**
     * Only stored for the next prepare; setDisplay also applies the holder to the current player.
     */
    public void setSurface(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void prepare(String url) {
        // Starts clean: any trick play stops and state returns to 0 before the new player exists.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = 1;
                setChannel(channel);
                if (listener != null) {
                    listener.onPrepared2(id);
                }
                // The state check skips auto play when onPrepared2 has already changed state, for
                // example by calling play itself.
                if (autoPlay && state == 1) {
                    play();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onInfo2(id, what, extra);
                }
                return false;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion. With state 4, isPrepared stays false until the next prepare.
                state = 4;
                if (listener != null) {
                    listener.onError2(id, what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBuffering(id, percent);
                    listener.onBufferingUpdate2(id);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSize(id, width, height);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = 5;
                if (listener != null) {
                    // The final position and duration go out before onCompletion2.
                    listener.onProgress(id, mp.getCurrentPosition(), mp.getDuration());
                    listener.onCompletion2(id);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(activity, Uri.parse(url));
            if (surfaceHolder != null) {
                // A holder given earlier by setSurface or setDisplay is attached here.
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            LTLog.w(LTLog.TAG_MEDIA, "prepare failed: " + url + " " + e.getMessage());
            // An IOException from setDataSource is reported like a player error, with extra
            // MEDIA_ERROR_IO.
            state = 4;
            if (listener != null) {
                listener.onError2(id, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /**
     * 从头播放
     */
    public void play() {
        // Works in states 1, 2, 3 and 5, and always restarts from the head, unlike resume.
        if (isPrepared()) {
            handler.removeCallbacks(trickTask);
            speed = 0;
            if (mediaPlayer.getCurrentPosition() > 0) {
                mediaPlayer.seekTo(0);
            }
            mediaPlayer.start();
            state = 2;
        }
    }

    public void pause() {
        if (mediaPlayer != null && state == 2) {
            handler.removeCallbacks(trickTask);
            speed = 0;
            mediaPlayer.pause();
            state = 3;
        }
    }

    public void resume() {
        if (mediaPlayer != null && state == 3) {
            mediaPlayer.start();
            state = 2;
        }
    }

    public void stop() {
        handler.removeCallbacks(trickTask);
        speed = 0;
        if (isPrepared()) {
            mediaPlayer.stop();
        }
        // State 4 is set even when nothing was stopped.
        state = 4;
    }

    public void release() {
        handler.removeCallbacks(trickTask);
        speed = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = 0;
    }

    public void seekTo(long ms) {
        if (isPrepared()) {
            mediaPlayer.seekTo((int) ms);
        }
    }

    public boolean isTrickMode() {
        return speed != 0;
    }

    public int getSpeed() {
        return speed;
    }

    public void resumeNormalSpeed() {
        handler.removeCallbacks(trickTask);
        // Restarts output only when trick play had paused a playing player; otherwise it just
        // clears speed.
        if (speed != 0 && mediaPlayer != null && state == 2) {
            mediaPlayer.start();
        }
        speed = 0;
    }

    public void setSpeed(int speed) {
        // Only in state 2: the player is paused and trickTask moves the position until normal
        // speed resumes.
        if (mediaPlayer != null && state == 2) {
            handler.removeCallbacks(trickTask);
            this.speed = speed;
            mediaPlayer.pause();
            handler.postDelayed(trickTask, TRICK_STEP_MS);
        }
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
        if (mediaPlayer != null) {
            // Channel 1 gives volumes (1, 0), 2 gives (0, 1) and 3 gives (1, 1); 4 or any other
            // value gives (0, 0).
            float left = (channel == 1 || channel == 3) ? 1f : 0f;
            float right = (channel == 2 || channel == 3) ? 1f : 0f;
            mediaPlayer.setVolume(left, right);
        }
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        // False during trick play, since the MediaPlayer is paused while state stays 2.
        return mediaPlayer != null && state == 2 && mediaPlayer.isPlaying();
    }

    public int getState() {
        return state;
    }

    private boolean isPrepared() {
        // True in states 1, 2, 3 and 5.
        return mediaPlayer != null && state >= 1 && state != 4;
    }
}
