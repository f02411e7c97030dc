/*
 * Plays a muted, looping background video behind a web page and caches non-HLS sources on disk per
 * page code. Page script calls play, stop, clear and getBGPlayerCacheSize through the JavaScript
 * bridge; play tears down any current player, builds a new MediaPlayer and SurfaceView, and adds
 * the view to the container on the main thread. Once the surface exists, surfaceCreated picks a
 * source through genPath and prepares asynchronously; onPrepared starts playback and a 100 ms
 * watcher that rewinds near the end. Playback errors are reported to the page as a script event
 * and let a finished download restart playback from the local file.
 */
package com.torrono.lib.app.health;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.torrono.lib.app.R;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.ott.lib.log.http.HttpUtils;
import com.torrono.ott.lib.log.http.callback.DownloadFileCallback;
import com.torrono.ott.lib.log.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ott.torrono.ott.lib.web.core.WebViewApi;

public class BGPlayerHelper implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {

    /**
     * Names both the SharedPreferences file that maps each page code to its last downloaded URL
     * and the cache subdirectory that holds the downloaded files.
     */
    private static final String KEY_CACHE = "BGPlayerCache";

    private Context mContext;
    private ViewGroup mContainer;
    private WebViewApi mMixWebView;
    private Handler mHandler;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;

    private static final int STATE_MEDIA_ERROR = -1;
    private static final int STATE_MEDIA_IDLE = 0;
    private static final int STATE_MEDIA_PREPARE = 1;
    private static final int STATE_MEDIA_PLAY = 1;
    /**
     * Set to play in onPrepared, to error in onError and back to idle by stop; stop and the
     * download callback branch on it.
     */
    private int mMediaState = STATE_MEDIA_IDLE;

    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mWatcherFuture;
    /**
     * Runs every 100 ms on the executor thread while playing; with a 10000 ms video a position of
     * 9950 meets the 9900 threshold and seeks to 0, so playback rewinds just before the end in
     * addition to setLooping.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The field is copied to a local so stop nulling it mid-run can't cause a null
            // dereference; a player reset or released meanwhile throws IllegalStateException,
            // which is caught.
            MediaPlayer player = mMediaPlayer;
            if (player != null) {
                try {
                    int duration = player.getDuration();
                    int curPosition = player.getCurrentPosition();
                    if (curPosition >= (duration - 100)) {
                        Log.e("wtf", "#! 重新播放：curPosition:" + curPosition + ", duration:" + duration);
                        player.seekTo(0);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private String pageCode = null;
    private String url = null;

    public BGPlayerHelper(Context context, ViewGroup container, WebViewApi webView) {
        mContext = context;
        mContainer = container;
        mMixWebView = webView;

        // Bound to the main looper so view changes and page script calls can be posted from bridge
        // calls and player callbacks on any thread.
        mHandler = new Handler(Looper.getMainLooper());

        Log.d("", "dev BGPlayerHelper");
    }

    /**
     * Muted and looping, with this object as every listener; it must run before surfaceCreated,
     * which only prepares when mMediaPlayer is set.
     */
    private void initBGPlayer() {
        mMediaPlayer = new MediaPlayer();
        //循环播放
        mMediaPlayer.setLooping(true);
        //静音
        mMediaPlayer.setVolume(0, 0);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    private String genPath(String pageCode, String url) {
        String path = "";
        // Both inputs are required; with either empty the path stays empty and surfaceCreated
        // plays the bundled welcome video.
        if (!TextUtils.isEmpty(pageCode) && !TextUtils.isEmpty(url)) {
            path = url;
            String temp = url;
            // The query is stripped for the format check, the cache record and the file name: a
            // URL ending "/v/a.mp4?t=1" gives temp ending "/v/a.mp4" and name "a.mp4", while path
            // keeps the full URL for streaming.
            if (temp.contains("?")) {
                temp = temp.substring(0, temp.indexOf("?"));
            }
            // HLS playlists are streamed directly and never cached.
            if (!temp.endsWith(".m3u8")) {
                String oldPath = SPUtils.getString(mContext, KEY_CACHE, pageCode, "");
                String cacheDir = mContext.getCacheDir() + File.separator + KEY_CACHE + File.separator;
                String name = temp.substring(temp.lastIndexOf("/") + 1);
                // A new URL for this page code starts a download, and this call still returns the
                // remote URL, so playback starts from the network while the file arrives.
                if (!temp.equals(oldPath)) {
                    final String remoteUrl = temp;
                    HttpUtils.downloadFile(temp, cacheDir, name, new DownloadFileCallback() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFinish(String filePath) {
                            // The previous file is deleted only if its name differs, since a
                            // same-named file in this directory is the one just written.
                            if (!TextUtils.isEmpty(oldPath)) {
                                // 删除旧缓存
                                String oldName = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                                String oldFilePath = cacheDir + oldName;
                                File file = new File(oldFilePath);
                                if (file.exists() && !oldName.equals(name)) {
                                    file.delete();
                                }
                            }

                            // The query-free URL is recorded only after a finished download, so a
                            // failed download keeps the old record and a later play tries again.
                            SPUtils.putString(mContext, KEY_CACHE, pageCode, remoteUrl);

                            // Only a player that already failed on the remote source is switched
                            // to the local file; a stream that is playing is left alone and the
                            // cache is used from the next play.
                            if (mMediaPlayer != null && mMediaState == STATE_MEDIA_ERROR) {
                                Log.e("wtf", "缓存完成，原地址播放有误，手工再次播放，mMediaState:" + mMediaState);
                                //播放有误
                                try {
                                    mMediaPlayer.reset();
                                    mMediaPlayer.setDataSource(filePath);
                                    //静音
                                    mMediaPlayer.setVolume(0, 0);
                                    mMediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                } else {
                    // 没有更换地址
                    File cacheFile = new File(cacheDir + name);
                    // The local file is used if present; if it is gone, the record is dropped so
                    // the next call sees a new URL and downloads again, while this call streams
                    // the remote URL.
                    if (cacheFile.exists()) {
                        // 有缓存
                        path = cacheDir + name;
                    } else {
                        // 没有缓存
                        SPUtils.remove(mContext, KEY_CACHE, pageCode);
                    }
                }
            }
        }

        return path;
    }

    @JavascriptInterface
    public void play(String pageCode, String url) {
        Log.d("", "dev play");

        Log.e("wtf", "pageCode:" + pageCode + ", url:" + url);

        // stop runs first, so a second play replaces the current video rather than stacking
        // another player and surface.
        stop();

        initBGPlayer();

        // One single-thread executor is created lazily and reused for all later watchers; stop
        // does not shut it down.
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        }

        this.pageCode = pageCode;
        this.url = url;

        mSurfaceView = new SurfaceView(mContext);
        //设置布局大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSurfaceView.setLayoutParams(params);

        mSurfaceHolder = mSurfaceView.getHolder();
        // Playback setup waits for surfaceCreated, which fires only after the view is attached, so
        // nothing plays until the posted addView runs.
        mSurfaceHolder.addCallback(this);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceView != null) {
                    // Index 0 places the video under the container's other children.
                    mContainer.addView(mSurfaceView, 0);
                }
            }
        });
    }

    @JavascriptInterface
    public void stop() {
        Log.d("", "dev stop");

        Log.e("wtf", "stop");

        if (mWatcherFuture != null) {
            // cancel(false) lets a watcher run already in progress finish rather than interrupting
            // it.
            mWatcherFuture.cancel(false);
            mWatcherFuture = null;
        }
        if (mMediaPlayer != null) {
            // The player is stopped only in the play state; reset and release follow in every
            // state.
            if (mMediaState == STATE_MEDIA_PREPARE || mMediaState == STATE_MEDIA_PLAY) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            try {
                // 解除绑定SurfaceHolder
                mMediaPlayer.setDisplay(null);
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (mSurfaceView != null) {
            // The removal runs later on the main thread, so the view is captured here; the fields
            // are cleared only if no newer surface has replaced them, as when stop inside play
            // posts this removal before play assigns its new surface.
            final SurfaceView surfaceView = mSurfaceView;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContainer.removeView(surfaceView);
                    if (mSurfaceView == surfaceView) {
                        mSurfaceView = null;
                        mSurfaceHolder = null;
                    }
                }
            });
        }
        // With the player nulled and state idle, a late surfaceCreated or onPrepared for the old
        // surface finds no player and does nothing.
        mMediaState = STATE_MEDIA_IDLE;
        pageCode = null;
        url = null;
    }

    @JavascriptInterface
    public void clear() {
        Log.e("wtf", "clear");
        // Deletes every cached video and every page-code record, so each page downloads its source
        // again on its next play.
        String cacheDir = mContext.getCacheDir() + File.separator + KEY_CACHE;
        File file = new File(cacheDir);
        if (file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }
        SPUtils.removeAllSPData(mContext, KEY_CACHE);
    }

    @JavascriptInterface
    public float getBGPlayerCacheSize() {
        Log.e("wtf", "getBGPlayerCacheSize");
        long size = 0;
        // Sums the sizes of the files in the cache directory and converts bytes to megabytes:
        // 5,242,880 bytes returns 5.0.
        String cacheDir = mContext.getCacheDir() + File.separator + KEY_CACHE;
        File file = new File(cacheDir);
        if (file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.exists()) {
                    size += f.length();
                }
            }
        }

        // 转换成M
        return size / 1024f / 1024f;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("", "dev surfaceCreated");
        try {
            // Both the player and the holder must still exist; after stop the player is gone and
            // the callback does nothing.
            if (mMediaPlayer != null && mSurfaceHolder != null) {
                // reset returns the player to idle so a data source can be set even if it was used
                // before.
                mMediaPlayer.reset();
                //设置视频画布
                mMediaPlayer.setDisplay(mSurfaceHolder);
                Log.e("wtf", "设置背景视频画布");

                String path = genPath(pageCode, url);
                Log.e("wtf", "path:" + path);
                try {
                    // An empty path selects the bundled welcome_video raw resource; otherwise the
                    // path is a remote URL or a cached file.
                    if (TextUtils.isEmpty(path)) {
                        mMediaPlayer.setDataSource(mContext,
                                Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/"
                                        + R.raw.welcome_video));
                    } else {
                        mMediaPlayer.setDataSource(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mMediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nothing is released here; teardown is left to stop.
        Log.d("wtf", "surfaceDestroyed");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("", "dev onPrepared");
        // Skips a stale callback arriving after stop has released and cleared the player.
        if (mMediaPlayer != null) {
            Log.e("wtf", "背景视频开始播放");
            mMediaPlayer.start();
            mMediaState = STATE_MEDIA_PLAY;

            if (mScheduledExecutorService != null) {
                // Any earlier watcher is cancelled so only one rewind check runs per player,
                // starting immediately and repeating every 100 ms.
                if (mWatcherFuture != null) {
                    mWatcherFuture.cancel(false);
                }
                mWatcherFuture = mScheduledExecutorService.scheduleAtFixedRate(mRunnable, 0, 100, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("wtf", "错误：mp:" + mp + ", what:" + what + ", extra:" + extra);

        // The page is told of the failure on the main thread by loading the script from
        // getFireKeyEventJs for EVENT_MEDIA_ERROR_BG.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMixWebView != null) {
                    mMixWebView.loadUrl(WebCommonUtil.getFireKeyEventJs("EVENT_MEDIA_ERROR_BG"));
                }
            }
        });

        // The error state is what lets a download finishing later retry playback from the local
        // file.
        mMediaState = STATE_MEDIA_ERROR;

        // Returning false means MediaPlayer also calls onCompletion, which does nothing here.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.e("wtf", "信息：mp:" + mp + ", what:" + what + ", extra:" + extra);
        // Info events are only logged; false leaves them unhandled.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }
}
