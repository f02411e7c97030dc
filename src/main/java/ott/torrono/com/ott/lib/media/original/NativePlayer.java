/*
 * Plays media through a MusicPlayer and shows its video on a SurfaceView added to the given
 * FrameLayout. Opening a URL posts work to the UI thread. That work first stops and releases any
 * current player and surface. In surface mode it then adds a new SurfaceView sized from 1280x720
 * design coordinates, and the player is created only when the surface callback reports the surface
 * ready; mode 0 creates the player at once without a surface. Player callbacks start playback,
 * apply the audio channel setting, seek to a saved start position, and report start, error and end
 * to the listener. A scheduled task can loop a clip by seeking back to zero.
 */
package ott.torrono.com.ott.lib.media.original;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.audio.channel.AudioChannelPlayer;
import com.torrono.ott.lib.log.LTLog;
import com.mirono.main.iprouting.IpChangeManager;
import com.mirono.sdk.MironoSdk;
import ott.torrono.com.ott.lib.media.interfaces.AbstractPlayer;
import ott.torrono.com.ott.lib.media.interfaces.PlayerListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NativePlayer extends AbstractPlayer {

    private static final String TAG = NativePlayer.class.getSimpleName();
    /**
     * 1 means video on a surface and 0 means no surface is created; openUrl sets it from the view
     * mode, and reset replays it.
     */
    private int playMode = 1;
    private String url;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MusicPlayer player;
    /**
     * The surface rectangle in 1280x720 design coordinates, kept so reset can reopen at the same
     * place; a width or height of -1 means the full screen size.
     */
    private int cropLeft;
    private int cropTop;
    private int cropWidth;
    private int cropHeight;
    /**
     * Position in milliseconds to seek to once prepared; -1 means no seek, and onPrepared sets it
     * back to -1 after seeking.
     */
    private long seekOnStart = -1;
    /**
     * The current channel choice; each toggle in setSpeedLevel flips it between stereo and left,
     * and getVersion returns it.
     */
    private String audioChannel = CHANNEL_STEREO;
    private View loadingView;
    private String province;
    private String urlKey;
    /**
     * Chooses what onProgress does: false tears the player down and reports completion, true
     * reopens the same URL.
     */
    private boolean resumePending = false;
    private int channelMode;
    /**
     * Uses the looper of the thread that constructs the player. For level 101, onPrepared posts an
     * empty message 2000 ms after start, and the handler then re-applies whatever audioChannel
     * holds through setChannelMode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (audioChannel == CHANNEL_STEREO) {
                setChannelMode("stereo");
            } else if (audioChannel == CHANNEL_LEFT) {
                setChannelMode("lmono");
            } else if (audioChannel == CHANNEL_RIGHT) {
                setChannelMode("rmono");
            }
        }
    };

    private String referer;

    /**
     * Only stores references; no surface or player is created until a source is opened.
     */
    public NativePlayer(Activity activity, String province, FrameLayout frameLayout, View loadingView, PlayerListener listener) {
        super(activity, listener);
        this.province = province;
        this.frameLayout = frameLayout;
        this.loadingView = loadingView;
        LTLog.d(LTLog.TAG_MEDIA, ">>> 创建原生播放器！！！");
    }

    @Override
    public void setBufferSize(int bufferInKB) {
    }

    @Override
    public void setSubtitle(String url) {
        // Opens the URL as an ordinary source with no start position, through the same path as
        // openSource.
        openSource(-1, url);
    }

    @Override
    public void openSource(int pos, String url) {
        // View mode 1 selects surface mode with a zero-origin rectangle of -1 width and height,
        // which means full screen.
        openSourceWithType(pos, url, 1);
    }

    @Override
    public void setSubtitleOffset(String url, int viewMode) {
        openSourceWithType(-1, url, viewMode);
    }
    @Override
    public void setSubtitleArea(String url, int left, int top, int right, int bottom) {
        // The four edges are passed on as the left, top, width and height of the design-coordinate
        // rectangle.
        openSourceAt(-1, url, left, top, right, bottom);
    }

    @Override
    public void openSourceWithType(int pos, String url, int viewMode) {
        // Looping is switched off before a plain source opens: with loopPositionMs at -1 and no
        // scheduler, onPrepared2 schedules no seek task for the new stream.
        seekOnStart = pos;
        loopPositionMs = -1;
        stopLoop();
        openUrl(url, viewMode, 0, 0, -1, -1);
    }

    @Override
    public void openSourceAt(int pos, String url, int left, int top, int width, int height) {
        seekOnStart = pos;
        loopPositionMs = -1;
        stopLoop();
        openUrl(url, 1, left, top, width, height);
    }

    @Deprecated
    @Override
    public void openSourceWithName(int pos, String url, String name) {
    }

    @Deprecated
    @Override
    public void openSourceFull(int pos, String url, String name, int left, int top, int width, int height) {
    }

    @Override
    public void prepare() {
        // Tears playback down on the UI thread: the loop is stopped, the player is stopped and
        // released, and the surface is removed. The URL is kept, so reset can reopen it later.
        if (null != activity){
            loopPositionMs = -1;
            stopLoop();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != player) {
                        player.stop();
                        player.release();
                        player = null;
                    }
                    removeSurface();
                }
            });
        }
    }

    @Override
    public void pausePlayback() {
        if (null != activity){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != player) {
                        player.pause();
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        if (null != activity){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resumes playback. If the surface was destroyed in the meantime, the current
                    // position in milliseconds is saved as the start position and the source is
                    // reopened through reset, which builds a new surface. Otherwise the existing
                    // player resumes.
                    if (null != player) {
                        if (null == surfaceHolder) {
                            seekOnStart = getBufferedPercent(); //防止再次创建SurfaceView时，从头播放
                            reset();
                            LTLog.i(NativePlayer.class.getSimpleName(), "恢复播放，从新创建SurfaceView");
                        } else {
                            player.resume();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void resume() {
        // Unlike pause, this calls play directly on the caller's thread.
        if (null != player) {
            player.play();
        }
    }

    @Override
    public void setScreenSize(int type, int seconds) {
        // Converts seconds to milliseconds, so 90 seconds seeks to 90000.
        int positionMs = seconds * 1000;
        if (null != player) {
            player.seekTo((long) positionMs);
        }
    }

    @Override
    public void setAudioMode(int speed) {
        // Fast forward: a positive speed is applied and zero returns to normal speed. A press
        // during rewind only returns to normal speed. Negative speeds are ignored here.
        if (null != player) {
            // 快退中再按快进，恢复正常速度
            if (player.isTrickMode() && player.getSpeed() < 0) {
                player.resumeNormalSpeed();
            } else if (speed == 0) {
                player.resumeNormalSpeed();
            } else if (speed > 0) {
                player.setSpeed(speed);
            }
        }
    }

    @Override
    public void setChannel(int speed) {
        // Rewind mirrors setAudioMode: a negative speed is applied and zero returns to normal
        // speed. A press during fast forward only returns to normal speed. Positive speeds are
        // ignored.
        if (null != player) {
            // 快进中再按快退，恢复正常速度
            if (player.isTrickMode() && player.getSpeed() > 0) {
                player.resumeNormalSpeed();
            } else if (speed == 0) {
                player.resumeNormalSpeed();
            } else if (speed < 0) {
                player.setSpeed(speed);
            }
        }
    }

    @Override
    public void stop() {
        // Passes channelMode as the level, so this runs the same channel toggle as the matching
        // setSpeedLevel case.
        setSpeedLevel(channelMode);
    }

    @Override
    public void setSpeedLevel(int level) {
        // Every case flips audioChannel between stereo and left, each through a different
        // mechanism. Nothing happens without a player, and unknown levels do nothing.
        if (null != player) {
            switch (level) {
                case 0:
                    // Level 0 decides from the player's own channel value, 3 or 1, rather than
                    // from audioChannel.
                    if (player.getChannel() == 3) {
                        player.setChannel(1);
                        audioChannel = CHANNEL_LEFT;
                    } else {
                        player.setChannel(3);
                        audioChannel = CHANNEL_STEREO;
                    }
                    break;
                case 1:
                case 101:
                    // Levels 1 and 101 pass a mode string to the hidden MediaPlayer parameter call
                    // in setChannelMode.
                    if (audioChannel == CHANNEL_STEREO) {
                        audioChannel = CHANNEL_LEFT;
                        setChannelMode("lmono");
                    } else {
                        audioChannel = CHANNEL_STEREO;
                        setChannelMode("stereo");
                    }
                    break;
                case 2:
                case 102:
                    // Levels 2 and 102 broadcast a flag of 0 or 2 and update audioChannel; the
                    // player's channel is not set here.
                    Intent intent = new Intent();
                    intent.setAction("com.ahgd.gxtx.soundchange");
                    if (player.getChannel() == 3) {
                        intent.putExtra("flag", 0);
                        activity.sendBroadcast(intent);
                        audioChannel = CHANNEL_LEFT;
                    } else {
                        intent.putExtra("flag", 2);
                        activity.sendBroadcast(intent);
                        audioChannel = CHANNEL_STEREO;
                    }
                    break;
                case 3:
                case 103:
                    // Works only when the wrapped player is an AudioChannelPlayer; otherwise
                    // audioChannel is left unchanged.
                    if (player.getPlayer() != null && player.getPlayer() instanceof AudioChannelPlayer) {
                        AudioChannelPlayer audioChannelPlayer = ((AudioChannelPlayer) player.getPlayer());
                        if (audioChannel == CHANNEL_STEREO) {
                            audioChannelPlayer.setPosition(AudioChannelPlayer.ChannelPosition.LEFT);
                            audioChannel = CHANNEL_LEFT;
                        } else {
                            audioChannelPlayer.setPosition(AudioChannelPlayer.ChannelPosition.CENTER);
                            audioChannel = CHANNEL_STEREO;
                        }
                    }
                    break;
                case 4:
                case 104:
                    // Moving to left passes output mode 1 and moving back to stereo passes 0, both
                    // applied through setOutputChannel.
                    int mode = 0;
                    if (audioChannel == CHANNEL_STEREO) {
                        audioChannel = CHANNEL_LEFT;
                        mode = 1;
                    } else {
                        audioChannel = CHANNEL_STEREO;
                        mode = 0;
                    }
                    setOutputChannel(mode);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getVersion() {
        return audioChannel;
    }

    @Override
    public void setRepeatCount(int mode) {
        // Mode 1 sets player channel 4 and mode 0 sets 3; other values, or no player, do nothing.
        if (player != null) {
            if (mode == 1) {
                player.setChannel(4);
            } else if (mode == 0) {
                player.setChannel(3);
            }
        }
    }

    @Override
    public int getPosition() {
        // Player positions are in milliseconds; integer division gives whole seconds, so 61500
        // becomes 61.
        return null != player ? player.getCurrentPosition() / 1000 : 0;
    }

    @Override
    public int getDuration() {
        return null != player ? player.getDuration() / 1000 : 0;
    }

    @Override
    public int getBufferedPercent() {
        // Returns the raw position in milliseconds; pause stores this value as the start position
        // for seeking.
        return null != player ? player.getCurrentPosition() : 0;
    }

    @Override
    public void reset() {
        // Reopens the last URL with the saved mode and rectangle; before any open, url is null and
        // nothing happens. seekOnStart is left as it is, so a position saved by pause survives the
        // reopen.
        if (null != url) {
            openUrl(url, playMode, cropLeft, cropTop, cropWidth, cropHeight);
        }
    }

    @Override
    public boolean isPlaying() {
        return null != player && player.isPlaying();
    }

    @Override
    public boolean isFinished() {
        // True while the player is playing or when its state equals 3.
        return null != player
                && (player.isPlaying() || player.getState() == 3);
    }

    @Override
    public boolean isReady() {
        // Only surface mode can report ready.
        return playMode == 1 && isPlaying();
    }

    @Override
    public void setStreamUrl(String streamUrl) {
        // The key is read in openUrl, so it must be set before a source is opened to take effect.
        urlKey = streamUrl;
    }

    private void openUrl(String url, int viewMode, final int left, final int top, final int width, final int height) {
        if (null != activity) {
            // Any viewMode other than 0 means surface mode.
            playMode = (viewMode == 0) ? 0 : 1;
            // For this province the URL is routed through the Mirono proxy and then rewritten by
            // IpChangeManager. This happens before encrypt, so the key is applied to the rewritten
            // URL.
            if ("heilongjiang_gd".equals(province)) {
                String proxyPlayUrl = MironoSdk.getInstance().getProxyPlayUrl(url);
                String replacedPlayUrl = IpChangeManager.getInstance().getChangeUrl(proxyPlayUrl);
                url = replacedPlayUrl;
                Log.i("heilongjiangMediaPlayer", "url-->" + url);
            }
            // The resolved URL is stored for reset and for createPlayer, which the surface
            // callback calls later.
            this.url = encrypt(url);
            // The URL and mode are set on the caller's thread; the teardown and rebuild run on the
            // UI thread because they touch views and the player.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The old player and surface go first, so at most one player and one
                    // SurfaceView exist at a time.
                    pauseVideo();
                    releasePlayer();
                    removeSurface();
                    if (playMode == 1) {
                        cropLeft = left;
                        cropTop = top;
                        cropWidth = width;
                        cropHeight = height;
                        setLoadingVisible(true);
                        // The player is not created here; surfaceCreated creates it once the new
                        // surface exists.
                        boolean success = createSurface(cropLeft, cropTop, cropWidth, cropHeight);
                        if (!success) {
                            // A missing activity or frame layout ends here, with an error reported
                            // and the loading view left visible.
                            notifyError(-1, -1, -1);
                            LTLog.w(LTLog.TAG_MEDIA, "画布创建失败！！！");
                        }
                    } else {
                        // Without a surface the player is created at once, with whatever
                        // surfaceHolder holds; removeSurface has cleared it if a surface existed.
                        createPlayer(NativePlayer.this.url);
                    }
                }
            });
        }
    }

    private String encrypt(String url) {
        // With no key set, the URL is used as given.
        if (!TextUtils.isEmpty(urlKey)) {
            return resolvePath(url, urlKey);
        }
        return url;
    }

    private void pauseVideo() {
        // Only a playing player is stopped, which also resets the channel choice to stereo; a
        // paused player is just released by the next step.
        if (null != player && player.isPlaying()) {
            player.stop();
            audioChannel = CHANNEL_STEREO;
        }
    }

    public void releasePlayer() {
        if (null != player) {
            player.release();
            player = null;
        }
    }

    private void removeSurface() {
        if (frameLayout != null
                && surfaceView != null) {
            // Clearing surfaceHolder marks the surface as gone; pause checks this to decide
            // whether to rebuild.
            surfaceView.setVisibility(View.GONE);
            frameLayout.removeView(surfaceView);
            surfaceView = null;
            surfaceHolder = null;
        }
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

    private boolean createSurface(int x, int y, int w, int h) {
        boolean result;
        if (null == activity || null == frameLayout) {
            LTLog.w(LTLog.TAG_MEDIA, ">>> 画布容器为空!!!");
            result = false;
        } else {
            // A 1280x672 screen is treated as 720 tall, and the field keeps the new value for
            // later calls.
            if (screenHeight == 672 && screenWidth == 1280) {
                screenHeight = 720;
            }
            // 按1280x720的设计尺寸换算到实际屏幕
            int left = screenWidth * x / 1280;
            int top = screenHeight * y / 720;
            // On a 1920x1080 screen, x 640 gives left 960 and y 360 gives top 540. A width or
            // height of -1 fills that screen dimension.
            int width = (w == -1) ? screenWidth : screenWidth * w / 1280;
            int height = (h == -1) ? screenHeight : screenHeight * h / 720;
            surfaceView = new SurfaceView(activity);
            frameLayout.getChildCount();
            LTLog.d(LTLog.TAG_MEDIA, "往" + frameLayout + "的第一层，添加SurfaceView");
            // Overlay mode appends the view last, at the top of the stacking order, and puts its
            // surface above the window. Otherwise the view is inserted at index 1, which needs at
            // least one child already in the layout.
            if (overlayOnTop) {
                frameLayout.addView(surfaceView, -1);
                surfaceView.setZOrderOnTop(true);
                surfaceView.setZOrderMediaOverlay(true);
            } else {
                frameLayout.addView(surfaceView, 1);
            }
            // addView supplies default layout params to a view added without any, so this normally
            // reuses them and only resizes.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            if (null == lp) {
                lp = new FrameLayout.LayoutParams(width, height);
            } else {
                lp.width = width;
                lp.height = height;
            }
            lp.leftMargin = left;
            lp.topMargin = top;
            // A new surface starts untranslated, so setVideoSize offsets count from this
            // placement.
            offsetX = 0;
            offsetY = 0;
            surfaceView.setLayoutParams(lp);
            surfaceHolder = surfaceView.getHolder();
            // The callback creates the player once the surface exists.
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
            // The buffer is fixed at the full screen size, whatever the view's rectangle.
            surfaceHolder.setFixedSize(screenWidth, screenHeight);
            result = true;
        }
        return result;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LTLog.i(TAG, "surfaceView is created");
            surfaceHolder = holder;
            // Only the first creation builds a player; a surface recreated while a player exists
            // just updates the holder.
            if (player == null) {
                createPlayer(url);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LTLog.i(TAG, "surfaceView is Changed");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the holder tells pause that the surface must be rebuilt before resuming.
            surfaceHolder = null;
            LTLog.i(TAG, "surfaceView is Destroyed");
        }
    };

    private void createPlayer(String url) {
        // A null URL creates nothing and reports nothing.
        if (null != url) {
            try {
                LTLog.i(TAG, "create video player" + url);
                player = new MusicPlayer(activity);
                // For anhui_sarft the surface is attached after preparation, in onPrepared2,
                // instead of before it.
                if (!"anhui_sarft".equalsIgnoreCase(province)) {
                    player.setSurface(surfaceHolder);
                }
                player.setListener(playerListener);
                // Autoplay is off; onPrepared starts playback after applying the channel setting.
                player.setAutoPlay(false);
                player.prepare(url);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Each failure path releases the half-built player, hides the loading view and
                // reports -1 codes.
                onCreatePlayerFailed();
            } catch (SecurityException e) {
                e.printStackTrace();
                onCreatePlayerFailed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onCreatePlayerFailed();
            }
        }
    }

    private void onCreatePlayerFailed() {
        releasePlayer();
        setLoadingVisible(false);
        notifyError(-1, -1, -1);
    }

    private MusicPlayer.PlayerListener playerListener = new MusicPlayer.PlayerListener() {

        @Override
        public void onPrepared2(int id) {
            LTLog.i(TAG, " play on prepared ");
            if ("anhui_sarft".equalsIgnoreCase(province)) {
                if (null != player) {
                    player.setDisplay(surfaceHolder);
                }
            }
            onPrepared();
            // Holds the same monitor as stopLoop, so the scheduler cannot be shut down between the
            // null check and the scheduling call.
            synchronized (NativePlayer.this) {
                if (loopPositionMs > 0 && null != scheduler) {
                    if (null != loopTask) {
                        loopTask.cancel(false);
                    }
                    // Posts the seek check to the UI thread every 500 ms, starting at once; any
                    // task from an earlier preparation is cancelled first.
                    loopTask = scheduler.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(loopSeekTask);
                        }
                    }, 0, 500, TimeUnit.MILLISECONDS);
                }
            }
        }

        @Override
        public void onInfo2(int id, int what, int extra) {
            // Buffering shows and hides the loading view only in surface mode.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (playMode == 1) {
                    setLoadingVisible(true);
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (playMode == 1) {
                    setLoadingVisible(false);
                }
            }
        }

        @Override
        public void onError2(int id, int arg1, int arg2) {
            setLoadingVisible(false);
            notifyError(id, arg1, arg2);
            LTLog.w(LTLog.TAG_MEDIA, "playerId:" + id + "what:" + arg1 + "extra:" + arg2);
        }

        @Override
        public void onProgress(int id, int cur, int total) {
            // Either tears down and reports completion, or reopens the same URL when a resume is
            // pending.
            if (!resumePending) {
                prepare();
                notifyCompletion();
            } else {
                reset();
            }
        }

        @Override
        public void onBuffering(int id, int percentage) {
        }

        @Override
        public void onVideoSize(int id, int width, int height) {
            if (null != listener) {
                listener.onVideoSizeChange(width, height);
            }
        }

        @Override
        public void onBufferingUpdate2(int id) {
        }

        @Override
        public void onCompletion2(int id) {
        }

        @Override
        public void onBeginning() {
            notifyFastRewind();
        }
    };

    private void onPrepared() {
        if (null != player) {
            // Applies the channel setting for the configured mode before playback starts; 101 is
            // deferred by 2000 ms through the handler.
            if (channelMode == 101) {
                handler.sendEmptyMessageDelayed(0, 2000);
            } else if (channelMode == 102) {
                // 102无需处理
            } else if (channelMode == 103) {
                ((AudioChannelPlayer) player.getPlayer())
                        .setPosition(AudioChannelPlayer.ChannelPosition.CENTER);
            } else if (channelMode == 104) {
                setOutputChannel(0);
            }
            // Play is called first, then any saved start position is applied and cleared, so a
            // later preparation does not seek again.
            player.play();
            if (seekOnStart != -1) {
                player.seekTo(seekOnStart);
                seekOnStart = -1;
            }
            setLoadingVisible(false);
            listener.onMediaStart();
        }
    }

    private void setOutputChannel(int mode) {
        try {
            // The settings class and its static method are looked up by name at runtime. If either
            // is absent, the error is printed and the call has no effect.
            Class<?> clazz = Class.forName("org.ngb.util.setting.AudioSetting");
            Method func = clazz.getMethod("setOutputChannelMode", int.class);
            func.invoke(null, mode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private boolean setChannelMode(String mode) {
        if (null != player) {
            MediaPlayer nativePlayer = player.getPlayer();
            if (null != nativePlayer) {
                try {
                    // setParameter is not public API, so it is reached by reflection, with 2003
                    // passed as given alongside the mode string. Any reflection failure returns
                    // false.
                    Method func = MediaPlayer.class.getDeclaredMethod("setParameter", int.class, String.class);
                    if (null != func) {
                        func.invoke(nativePlayer, 2003, mode);
                        return true;
                    } else {
                        return false;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void setVideoRect(int x, int y, int w, int h) {
        // Without a surface the rectangle is only stored, for the next reset to use; otherwise the
        // surface is laid out at once.
        if (surfaceView == null) {
            cropLeft = x;
            cropTop = y;
            cropWidth = w;
            cropHeight = h;
            Log.i("AbstractPlayer", "设置获取画布大小");
        } else {
            super.layoutVideo(surfaceView, x, y, w, h);
            // the next move starts from this rectangle: the moves so far are undone
            setVideoSize(-offsetX, -offsetY, 0);
        }
    }

    @Override
    public void setVideoSize(int x, int y, int time) {
        if (surfaceView != null) {
            // Offsets accumulate across calls from the rectangle last placed: with offsetX 100,
            // x=20 moves to 120. The translation is added on top of the layout margins.
            int mX = offsetX + x;
            int mY = offsetY + y;
            offsetX = mX;
            offsetY = mY;

            PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", mX);
            PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", mY);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(surfaceView, translationX, translationY);
            // time is the animation length in milliseconds; 0 moves the surface immediately.
            objectAnimator.setDuration(time);
            objectAnimator.start();
        }
    }

    /**
     * When true, the next surface is added above the other views and the window.
     */
    private boolean overlayOnTop = false;
    private int offsetX, offsetY;
    /**
     * Loop point in milliseconds for clips; any value below 1 disables looping.
     */
    private int loopPositionMs = -1;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> loopTask;

    /**
     * Shares its monitor with the scheduling block in onPrepared2. The scheduler is discarded, so
     * playClip must create a new one before looping can restart.
     */
    private synchronized void stopLoop() {
        if (null != scheduler) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        loopTask = null;
    }

    private Runnable loopSeekTask = new Runnable() {
        @Override
        public void run() {
            if (null != player && null != player.getPlayer()) {
                // Once playback reaches the loop point, for example 10000 ms, the clip seeks back
                // to zero; this runs on the UI thread.
                if (player.getPlayer().getCurrentPosition() >= loopPositionMs) {
                    player.getPlayer().seekTo(0);
                }
            }
        }
    };

    @Override
    public void playClip(String url, int offsetX, int offsetY, int repeatTimes, int repeatInterval,
                         boolean overlayOnTop, int loopPositionMs) {
        this.overlayOnTop = overlayOnTop;
        this.loopPositionMs = loopPositionMs;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        stopLoop();
        // A scheduler exists only for looping clips; onPrepared2 schedules the seek task on it
        // once the clip is prepared.
        if (this.loopPositionMs > 0) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        seekOnStart = -1;
        // Clips always use surface mode. The offsets become the left and top, and repeatTimes and
        // repeatInterval are passed as the width and height in design coordinates.
        openUrl(url, 1, offsetX, offsetY, repeatTimes, repeatInterval);
    }

    /**
     * onProgress reads this flag to choose between completion and reopening.
     */
    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    /**
     * 设置Referer
     */
    public void setReferer(String referer) {
        // Only stored here.
        this.referer = referer;
    }
}
