/*
 * Wraps an ijkplayer media player behind the AbstractPlayer interface, placing a SurfaceView
 * inside a host FrameLayout and mapping positions given on a 1280x720 grid onto the real screen.
 * Opening a source first stops the current player on the UI thread. For video it then adds a
 * surface whose creation callback builds and asynchronously prepares a new player, while audio is
 * opened at once without a display. playerState tracks what the player has reached and targetState
 * what callers asked for, so the prepared callback can honour a pause requested during
 * preparation. Several interface methods map to channel, volume, seek and karaoke-scoring actions,
 * and a scheduled task can loop a clip back to its start.
 */
package ott.torrono.com.ott.lib.media.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ott.torrono.com.ott.lib.media.interfaces.AbstractPlayer;
import ott.torrono.com.ott.lib.media.interfaces.PlayerListener;
import ott.torrono.com.ott.lib.media.ijkplayer.karaoke.KaraokeScorer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoPlayer extends AbstractPlayer {
    private FrameLayout container;
    private View loadingView;
    private IMediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String dataSource;
    /**
     * Label of the current output channel mix, one of "Stereo", "Left" or "Right"; stopPlayer
     * resets it to "Stereo".
     */
    private String audioChannel = "Stereo";
    /**
     * Position passed to seekTo once the player is prepared; the open methods set it from their
     * first argument and playClip sets -1.
     */
    private int startPosition = 0;
    private int bufferingPercent;
    /**
     * Last requested video rectangle in 1280x720 units; viewRight and viewBottom hold the width
     * and height as passed to setDataSource, and reset reopens the source with these values.
     */
    private int viewLeft = 0;
    private int viewTop = 0;
    private int viewRight = 0;
    private int viewBottom = 0;
    /**
     * Real screen size in pixels, read once in the constructor and used to scale every 1280x720
     * coordinate.
     */
    private int screenWidth2 = 0;
    private int screenHeight2 = 0;
    private boolean initialized = false;
    private boolean hardwareDecode = true;
    private ScheduledExecutorService scheduledExecutor;

    /**
     * playerState is set to 1 after prepareAsync, 2 when prepared, 3 after start, 4 after pause, 5
     * after prepare releases the player, 6 on completion, 7 on error, and 0xff when no player
     * exists; targetState records the last state callers asked for so asynchronous callbacks can
     * act on it.
     */
    private int playerState = 0xff;
    private int targetState = 0xff;
    private int streamType = 1;      // 0为音频, 1为视频
    /**
     * Player creation waits for the surface: when the surface appears, an existing player is
     * attached to it, otherwise the stored source is opened now that a holder exists.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("info", "surfaceView is created");
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                bindDisplay(mediaPlayer, holder);
            } else {
                openVideo();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i("info", "surfaceView is surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("info", "surfaceView is surfaceDestroyed");
            // The holder is dropped and the display detached so the player does not draw into a
            // surface that no longer exists; the player itself is not released here.
            surfaceHolder = null;
            clearDisplay();
        }
    };

    /**
     * Playback is started here rather than by the player itself, because createMediaPlayer turns
     * start-on-prepared off.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            playerState = 2;
            setLoadingVisible(false);
            int seekToPosition = startPosition;
            // Seek, start and loop scheduling run unless a pause was requested during
            // preparation.
            if (targetState != 4) {
                if (isPlayable()) {
                    mediaPlayer.seekTo(seekToPosition);
                    startPlayer();
                    if (listener != null) listener.onMediaStart();
                    // A positive loop position posts loopSeekTask to the UI thread every 500 ms;
                    // the executor exists only when playClip created it for a positive loop
                    // position, and the other open methods reset the position to -1.
                    if (loopPosition > 0) {
                        loopFuture = scheduledExecutor.scheduleAtFixedRate(new Runnable() {
                            @Override
                            public void run() {
                                activity2.runOnUiThread(loopSeekTask);
                            }
                        }, 0, 500, TimeUnit.MILLISECONDS);
                    }
                } else {
                    if (listener != null) listener.onMediaError();
                }
            }
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (listener != null) {
                listener.onVideoSizeChange(width, height);
            }
        }
    };

    /**
     * Completion sets both states to 6, which isPlayable still accepts, so position and duration
     * queries keep working after the end.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            playerState = 6;
            targetState = 6;
            if (listener != null) listener.onMediaCompletion();
        }
    };

    /**
     * Info events are only logged; returning true reports each one as handled.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d("IJKPlayer", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.d("IJKPlayer", "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d("IJKPlayer", "MEDIA_INFO_BUFFERING_START:");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d("IJKPlayer", "MEDIA_INFO_BUFFERING_END:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Log.d("IJKPlayer", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d("IJKPlayer", "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d("IJKPlayer", "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d("IJKPlayer", "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Log.d("IJKPlayer", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Log.d("IJKPlayer", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    Log.d("IJKPlayer", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Log.d("IJKPlayer", "MEDIA_INFO_AUDIO_RENDERING_START:");
                    break;
            }
            return true;
        }
    };

    /**
     * Errors put both states at 7, which makes isPlayable false, hide the loading view and notify
     * the listener; openVideo also calls this directly when opening fails.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.d("IJKPlayer", "Error: " + framework_err + "," + impl_err);

            playerState = 7;
            targetState = 7;
            setLoadingVisible(false);
            if (listener != null) listener.onMediaError();
            return true;
        }
    };

    /**
     * Keeps the latest buffered percentage reported by the player; openVideo resets it to 0 for
     * each new player.
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                    bufferingPercent = percent;
                }
            };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener =
            new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    setLoadingVisible(false);
                }
            };

    /**
     * When true, the next surface is added above the container's other children with media-overlay
     * Z order; only playClip sets it.
     */
    private boolean overlayOnTop = false;
    /**
     * Position, compared against getCurrentPosition, at which loopSeekTask jumps back to 0; values
     * of 0 or less disable looping.
     */
    private int loopPosition = -1;
    private ScheduledFuture<?> loopFuture;
    /**
     * With loopPosition 30000 and the player reporting 30200, the next 500 ms tick seeks to 0, so
     * the clip replays from its start.
     */
    private Runnable loopSeekTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.getCurrentPosition() >= loopPosition) {
                    mediaPlayer.seekTo(0);
                }
            }
        }
    };

    private Activity activity2;

    private void initViews() {

    }

    /**
     * Loads the ijkplayer native libraries before createMediaPlayer makes any IjkMediaPlayer.
     */
    private void loadNativeLibraries() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    private void setupDefaults() {
    }

    /**
     * Display metrics are read only here, so all later scaling uses the screen size at
     * construction time.
     */
    public IjkVideoPlayer(Activity activity, FrameLayout container, View loading, PlayerListener listener) {
        super(activity, listener);
        this.activity2 = activity;
        this.container = container;
        this.loadingView = loading;
        initViews();

        //获取当前屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        this.activity2.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth2 = dm.widthPixels;
        screenHeight2 = dm.heightPixels;

        loadNativeLibraries();
        setupDefaults();
    }

    /**
     * Toggles the output between both channels and the left channel only, by setting the right
     * volume to 0 or back to 1; it never selects the right channel and does nothing without a
     * player.
     */
    @Override
    public void stop() {
        if (mediaPlayer == null) return;
        if ("Stereo".equals(audioChannel)) {
            mediaPlayer.setVolume(1, 0);
            audioChannel = "Left";
        } else {
            mediaPlayer.setVolume(1, 1);
            audioChannel = "Stereo";
        }
    }

    @Override
    public void setChannel(int channel) {

    }

    /**
     * Cycles the channel mix Stereo, Left, Right, Stereo through volume pairs (1,0), (0,1), (1,1);
     * the level argument is not consulted.
     */
    @Override
    public void setSpeedLevel(int level) {
        if ("Stereo".equals(audioChannel)) {
            mediaPlayer.setVolume(1, 0);
            audioChannel = "Left";
        } else {
            if ("Left".equals(audioChannel)) {
                mediaPlayer.setVolume(0, 1);
                audioChannel = "Right";
            } else {
                mediaPlayer.setVolume(1, 1);
                audioChannel = "Stereo";
            }
        }
    }

    /**
     * Reports the current channel label.
     */
    @Override
    public String getVersion() {
        return audioChannel;
    }

    /**
     * repeat 1 mutes both channels, repeat 0 restores full volume, and any other value leaves the
     * volume unchanged.
     */
    @Override
    public void setRepeatCount(int repeat) {
        if (mediaPlayer != null) {
            if (repeat == 1) {
                mediaPlayer.setVolume(0, 0);
            } else {
                if (repeat == 0) {
                    mediaPlayer.setVolume(1, 1);
                }
            }
        }
    }

    @Override
    public void setBufferSize(int bufferSize) {

    }

    @Override
    public void setStreamUrl(String streamUrl) {

    }

    @Override
    public void setAudioMode(int audioMode) {

    }

    /**
     * Opens mediaId as a full-screen video with start position -1.
     */
    @Override
    public void setSubtitle(String mediaId) {
        openSource(-1, mediaId);
    }

    @Override
    public void openSource(int aliasId, String mediaId) {
        openSourceWithType(aliasId, mediaId, 1);
    }

    /**
     * The offset argument becomes the stream type: 0 opens the url as audio, any other value as
     * video.
     */
    @Override
    public void setSubtitleOffset(String url, int offset) {
        openSourceWithType(-1, url, offset);
    }

    @Override
    public void openSourceWithType(int aliasId, String mediaId, int streamType) {
        // The first argument becomes the start seek position, and -1 width and height make
        // setupSurface fill the screen.
        this.startPosition = aliasId;
        this.loopPosition = -1;
        this.setDataSource(mediaId, streamType, 0, 0, -1, -1);
    }

    @Override
    public void setSubtitleArea(String url, int left, int top, int right, int bottom) {
        openSourceAt(-1, url, left, top, right, bottom);
    }

    /**
     * The last two arguments are a width and height on the 1280x720 grid, not right and bottom
     * edges.
     */
    @Override
    public void openSourceAt(int aliasId, String mediaId, int left, int top, int width, int height) {
        this.startPosition = aliasId;
        this.loopPosition = -1;
        this.setDataSource(mediaId, 1, left, top, width, height);
    }

    @Override
    public void openSourceFull(int startTime, String mediaId, String audioId, int left, int top, int right, int bottom) {
    }

    @Override
    public void openSourceWithName(int aliasId, String mediaName, String previousMediaId) {

    }

    /**
     * Releases the player, gives up audio focus and removes the surface on the UI thread, leaving
     * both states at 5; a later open builds a new player.
     */
    @Override
    public void prepare() {
        if (activity2 != null) {
            activity2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        AudioManager am = (AudioManager) activity2.getSystemService(Context.AUDIO_SERVICE);
                        am.abandonAudioFocus(null);
                        playerState = 5;
                    }
                    removeSurfaceView();
                    targetState = 5;
                }
            });
        }
    }

    /**
     * The target is set to 4 even when the player is not yet playable, so a pause requested during
     * preparation stops onPrepared from starting playback.
     */
    @Override
    public void pausePlayback() {
        if (activity2 != null) {
            activity2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isPlayable()) {
                        mediaPlayer.pause();
                        playerState = 4;
                    }
                    targetState = 4;
                }
            });
        }
    }

    /**
     * Starts or resumes playback on the UI thread; as in pausePlayback, targetState is updated
     * even before the player is playable.
     */
    @Override
    public void pause() {
        if (activity2 != null) {
            activity2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isPlayable()) {
                        mediaPlayer.start();
                        playerState = 3;
                    }
                    targetState = 3;
                }
            });
        }
    }

    /**
     * Seeks to the start without changing the play or pause state.
     */
    @Override
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
    }

    /**
     * Treats view as seconds and seeks to it in milliseconds, e.g. 90 becomes 90000; width is not
     * used.
     */
    @Override
    public void setScreenSize(int width, int view) {
        int rate = view * 1000;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(rate);
        }
    }

    /**
     * Whole seconds, truncated, e.g. 125900 ms gives 125; 0 while preparing, after an error or
     * with no player.
     */
    @Override
    public int getPosition() {
        return isPlayable() ? (int) (mediaPlayer.getCurrentPosition() / 1000) : 0;
    }

    @Override
    public int getDuration() {
        // The cast applies before the division, so a duration of 125900 ms yields 125.
        return isPlayable() ? (int) mediaPlayer.getDuration() / 1000 : 0;
    }

    @Override
    public int getBufferedPercent() {
        // Returns the player's current position unscaled, or 0 when not playable.
        return isPlayable() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Reopens the last source with the stored stream type and rectangle; nothing happens if no
     * source was ever set.
     */
    @Override
    public void reset() {
        if (!TextUtils.isEmpty(dataSource)) {
            setDataSource(dataSource, streamType, viewLeft, viewTop, viewRight, viewBottom);
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayable() ? mediaPlayer.isPlaying() : false;
    }

    /**
     * True while playing, or paused in state 4; completion, error or release all make it false.
     */
    @Override
    public boolean isFinished() {
        return isPlayable() && (mediaPlayer.isPlaying() || playerState == 4);
    }

    @Override
    public boolean isReady() {
        return streamType == 1 && isPlaying();
    }

    /**
     * Without a surface the rectangle is only stored for the next open; with one it is laid out
     * now and its scaled top-left becomes the base for setVideoSize, e.g. x 640 on a 1920-wide
     * screen gives fromX 960.
     */
    @Override
    public void setVideoRect(int x, int y, int viewX, int viewY) {
        if (surfaceView == null) {
            viewLeft = x;
            viewTop = y;
            viewRight = viewX;
            viewBottom = viewY;
            Log.i("AbstractPlayer", "设置获取画布大小");
        } else {
            super.layoutVideo(surfaceView, x, y, viewX, viewY);
            this.fromX = x * screenWidth2 / 1280;
            this.fromY = y * screenHeight2 / 720;
        }
    }

    /**
     * Builds a fresh player for dataSource, attaches the listeners and the current holder, and
     * starts asynchronous preparation, leaving playerState at 1 until onPrepared runs.
     */
    private void openVideo() {
        Log.i("info", "============openVideo============");
        Log.i("info", "open video : " + dataSource);
        Uri uri = parseUri(dataSource);
        // resetPlayer(false) keeps targetState, so a pause requested before the surface existed
        // still applies when preparation finishes.
        resetPlayer(false);
        try {
            mediaPlayer = createMediaPlayer(0);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            bufferingPercent = 0;

            // Android 4.0 and later use the Context-aware setDataSource with no headers; earlier
            // versions pass the URI as a string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSource(activity2, uri, null);
            } else {
                mediaPlayer.setDataSource(uri.toString());
            }
            // For audio streams surfaceHolder is null here, so the player runs with no display.
            bindDisplay(mediaPlayer, surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            playerState = 1;
        } catch (IOException ex) {
            Log.w("IJKPlayer", "Unable to open content: " + uri, ex);
            playerState = 7;
            targetState = 7;
            errorListener.onError(mediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            Log.w("IJKPlayer", "Unable to open content: " + uri, ex);
            playerState = 7;
            targetState = 7;
            errorListener.onError(mediaPlayer, 1, 0);
        }
    }

    /**
     * Returns null when no data source is set; otherwise a new IjkMediaPlayer with its options
     * applied before any data source is given.
     */
    public IMediaPlayer createMediaPlayer(int decodeType) {
        IjkMediaPlayer ijkMediaPlayer = null;
        if (dataSource != null) {
            ijkMediaPlayer = new IjkMediaPlayer();

            // HEVC hardware decoding follows hardwareDecode.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", hardwareDecode ? 1 : 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV16);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
            // Keeps the player from starting on its own after preparation, so onPrepared can seek
            // first and check targetState.
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        }
        return ijkMediaPlayer;

    }

    /**
     * Records the source and stream type on the caller's thread, then on the UI thread stops the
     * current player and either builds a surface for video, whose creation callback then opens it,
     * or opens audio directly.
     */
    private void setDataSource(String source, int type, int left, int top, int w, int h) {
        final int x = left, y = top, width = w, height = h;

        if (activity2 != null) {
            // Any type other than 0 is treated as video.
            streamType = type == 0 ? 0 : 1;
            this.dataSource = source;

            activity2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IjkVideoPlayer.this.stopPlayer();
                    if (streamType == 1) {
                        viewLeft = x;
                        viewTop = y;
                        viewRight = width;
                        viewBottom = height;
                        setLoadingVisible(true);
                        boolean opened = setupSurface(viewLeft, viewTop, viewRight, viewBottom);
                        // The listener hears an error here only when no surface could be made,
                        // that is without an activity or container.
                        if (!opened && listener != null) listener.onMediaError();
                    } else {
                        openVideo();
                    }
                }
            });
        }
    }

    /**
     * Converts a 1280x720 rectangle to pixels, e.g. on a 1920x1080 screen left 640, top 360 and
     * width 640 become 960, 540 and 960, while -1 for width or height takes the full screen
     * dimension.
     */
    private boolean setupSurface(int left, int top, int w, int h) {
        if (activity2 == null || container == null) return false;
        int windowLeft = left, windowTop = top, windowWidth = 0, windowHeight = 0;
        // 1280x672 按 720 高度计算
        if (screenHeight2 == 672 && screenWidth2 == 1280) {
            // The field itself is overwritten, so the 720 height holds for all later scaling in
            // this instance.
            screenHeight2 = 720;
        }
        windowLeft = windowLeft * screenWidth2 / 1280;
        windowTop = windowTop * screenHeight2 / 720;
        windowWidth = (w == -1 ? screenWidth2 : w * screenWidth2 / 1280);
        windowHeight = (h == -1 ? screenHeight2 : h * screenHeight2 / 720);

        surfaceView = new SurfaceView(activity2);
        // Index -1 appends the surface above the other children; index 0 places it beneath them.
        if (overlayOnTop) {
            container.addView(surfaceView, -1);
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
        } else {
            container.addView(surfaceView, 0);
        }

        // Existing layout params are reused when the container already supplied them, otherwise
        // new ones are made.
        FrameLayout.LayoutParams p =
                (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        if (p == null) {
            p = new FrameLayout.LayoutParams(windowWidth, windowHeight);
        } else {
            p.width = windowWidth;
            p.height = windowHeight;
        }
        p.leftMargin = windowLeft;
        p.topMargin = windowTop;

        // The scaled top-left is kept as the base for later setVideoSize offsets.
        this.fromX = windowLeft;
        this.fromY = windowTop;
        surfaceView.setLayoutParams(p);
        surfaceHolder = surfaceView.getHolder();
        // Registering the callback is what leads to openVideo once the surface is created.
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        return true;
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null holder detaches the display.
     */
    private void bindDisplay(IMediaPlayer mp, SurfaceHolder holder) {
        if (mp != null) {
            if (holder == null) {
                mp.setDisplay(null);
            } else {
                mp.setDisplay(holder);
            }
        }
    }

    public void clearDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Releases the player, resets both states, the channel label and audio focus, cancels any loop
     * task without interrupting a running one, and removes the surface; every open runs this
     * first.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            Log.i("info", "===========stopIJKPLAYER===========");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = 0xff;
            targetState = 0xff;
            audioChannel = "Stereo";
            AudioManager am = (AudioManager) activity2.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
        if (loopFuture != null) loopFuture.cancel(false);
        removeSurfaceView();
    }

    /**
     * Clears the surface and holder references so the next open builds a new surface.
     */
    private void removeSurfaceView() {
        if (container != null && surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
            container.removeView(surfaceView);
            surfaceView = null;
            surfaceHolder = null;
        }
    }

    /**
     * Unlike stopPlayer, this keeps the surface and, unless cleanState is true, targetState.
     */
    public void resetPlayer(boolean cleanState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = 0xff;
            if (cleanState) {
                targetState = 0xff;
            }
            AudioManager am = (AudioManager) activity2.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * targetState is set even when the player cannot start yet.
     */
    public void startPlayer() {
        if (isPlayable()) {
            mediaPlayer.start();
            playerState = 3;
        }
        targetState = 3;
    }

    /**
     * Playable means a player exists, has finished preparing and is not in error; states 2 through
     * 6 all qualify.
     */
    private boolean isPlayable() {
        return (mediaPlayer != null &&
                playerState != 0xff &&
                playerState != 7 &&
                playerState != 1);
    }

    /**
     * Returns null for a null or empty source.
     */
    private Uri parseUri(String source) {
        Uri uri = null;
        if (!TextUtils.isEmpty(source)) {
            uri = Uri.parse(source);
        }
        return uri;
    }

    /**
     * Current top-left of the surface in pixels, set by setupSurface and setVideoRect and moved by
     * setVideoSize.
     */
    private int fromX;
    private int fromY;

    KaraokeScorer castController;

    /**
     * Starts a KaraokeScorer on the current player, which may be null if nothing is open; release
     * depends on this having run first.
     */
    @Override
    public void setDataSource(String source) {
        castController = new KaraokeScorer(activity2, mediaPlayer, listener);
        castController.start(source);
    }

    /**
     * Needs a prior setDataSource(String) call, since castController is only created there.
     */
    @Override
    public void release() {
        castController.stop();
    }

    /**
     * Moves the surface by an offset on the 1280x720 grid, accumulating into fromX and fromY; e.g.
     * on a 1920-wide screen with fromX 960, x 64 gives a new left of 1056. The offsets are
     * computed on the caller's thread and applied on the UI thread.
     */
    @Override
    public void setVideoSize(int x, int y, int length) {
        Log.e("wtf", "dx:" + x + ", dy:" + y + ", fromX:" + fromX + ", fromY:" + fromY);
        final int left = fromX + screenWidth2 * x / 1280;
        final int top = fromY + screenHeight2 * y / 720;
        fromX = left;
        fromY = top;
        activity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no surface nothing moves, though fromX and fromY have already been updated.
                if (surfaceView != null && surfaceView.getLayoutParams() != null) {
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    p.leftMargin = left;
                    p.topMargin = top;

                    surfaceView.setLayoutParams(p);
                }
            }
        });
    }

    /**
     * Opens source as video with the given rectangle and Z order, starting from position -1, and
     * loops it back to 0 once it passes loop2EndTime when that is positive.
     */
    @Override
    public void playClip(String source, int left, int top, int w, int h, boolean overlay_top, int loop2EndTime) {
        this.overlayOnTop = overlay_top;
        this.loopPosition = loop2EndTime;
        // The executor is created once and kept for later clips.
        if (loopPosition > 0 && scheduledExecutor == null) {
            scheduledExecutor = Executors.newScheduledThreadPool(1);
        }
        this.startPosition = -1;
        this.setDataSource(source, 1, left, top, w, h);
    }
}
