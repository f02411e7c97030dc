/*
 * Plays a background media stream for a web page and keeps a one-file-per-page disk cache of
 * non-m3u8 media. The page drives it through the play, stop, clear and getBGPlayerCacheSize
 * JavaScript bridge methods. play resolves the source with genPath, starts a 500 ms watcher on a
 * single-thread scheduler, and hands the source to NativePlayer on the main thread. Player start
 * and error callbacks are sent back to the page as fired key events through the WebView. The
 * SharedPreferences file named by KEY_CACHE maps each pageCode to the last downloaded url with its
 * query removed.
 */
package com.torrono.lib.app.health;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.ott.lib.log.http.HttpUtils;
import com.torrono.ott.lib.log.http.callback.DownloadFileCallback;
import com.torrono.ott.lib.log.utils.SPUtils;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ott.torrono.com.ott.lib.media.interfaces.PlayerListener;
import ott.torrono.com.ott.lib.media.original.NativePlayer;
import ott.torrono.ott.lib.web.core.WebViewApi;

public class BGPlayerHelperNew implements PlayerListener {

    /**
     * Used both as the SharedPreferences file name and as the subdirectory name under the app
     * cache dir, so clear() can remove the files and the stored paths together.
     */
    private static final String KEY_CACHE = "BGPlayerCache";

    private Context mContext;
    private NativePlayer mNativePlayer;
    /**
     * Main-looper handler; JavaScript bridge calls and download callbacks reach the player and the
     * WebView through it.
     */
    private Handler mHandler;
    /**
     * Created lazily by play() and shut down and nulled by stop(), so a play after a stop gets a
     * fresh scheduler.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    private WebViewApi mMixWebView;//媒体事件通知网页

    /**
     * Polled every 500 ms on the scheduler thread, not the main thread. While playing, once the
     * position is within 2 of the duration (for example duration 100 and position 98) it calls
     * setScreenSize(0,0).
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mNativePlayer != null && mNativePlayer.isPlaying()) {
                int dura = mNativePlayer.getDuration();
                int pos = mNativePlayer.getPosition();
                Log.d("", "#! mNativePlayer--> " + dura + "   " + pos);
                if (pos >= dura - 2) {
                    mNativePlayer.setScreenSize(0,0);
                }
            }
        }
    };

    public BGPlayerHelperNew(Activity context, String url, FrameLayout flPlayerContainer,WebViewApi mixWebView) {
        mContext = context;
        mMixWebView = mixWebView;
        mNativePlayer = new NativePlayer(context, url, flPlayerContainer, null, this);
        mNativePlayer.setResumePending(true);
        mHandler = new Handler(Looper.getMainLooper());
        Log.d("wtf","qlx BGPlayerHelper");
    }

    /**
     * Returns the source to play for a page. It is empty if either argument is empty, the
     * unchanged url for m3u8 streams, and the cached file path when the stored url matches and its
     * file still exists. In any other case it is the remote url while a download runs in the
     * background. Example: a url ending in /a.mp4?t=1 that is already stored for the page, with
     * BGPlayerCache/a.mp4 present, yields that local file; if the file is gone the stored entry is
     * dropped and the remote url is returned.
     */
    private String genPath(String pageCode, String url) {
        String path = "";
        if (!TextUtils.isEmpty(pageCode) && !TextUtils.isEmpty(url)) {
            path = url;
            String urlRemovedParam;
            if (url.contains("?")) {//去掉url参数
                urlRemovedParam = url.substring(0, url.indexOf("?"));
            } else {
                urlRemovedParam = url;
            }

            // Playlists are streamed directly and never cached.
            if (!urlRemovedParam.endsWith(".m3u8")) {
                String oldPath = SPUtils.getString(mContext, KEY_CACHE, pageCode, "");
                final String cacheDir = mContext.getCacheDir() + File.separator + KEY_CACHE + File.separator;
                // The cache file is named after the last path segment, so two urls with the same
                // file name share one cache file.
                String fileName = urlRemovedParam.substring(urlRemovedParam.lastIndexOf("/") + 1);
                if (!urlRemovedParam.equals(oldPath)) {
                    //文件地址不一样则下载新文件,下载完成后删除旧文件
                    final String tmpPath = urlRemovedParam;
                    // The download is asynchronous and genPath returns before it ends, so the
                    // first play of a new url uses the remote source.
                    HttpUtils.downloadFile(urlRemovedParam, cacheDir, fileName, new DownloadFileCallback() {
                        @Override
                        public void onFinish(final String response) {
                            if (!TextUtils.isEmpty(oldPath)) {
                                String oldFileName = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                                String oldFilePath = cacheDir + oldFileName;
                                File oldFile = new File(oldFilePath);
                                // Skipped when the names match, because the new download was
                                // written to that same file.
                                if (oldFile.exists() && !oldFileName.equals(fileName)) {
                                    //noinspection ResultOfMethodCallIgnored
                                    oldFile.delete();
                                }
                            }

                            // After the download, the callback's response string is passed to
                            // setSubtitle on the main thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mNativePlayer.setSubtitle(response);
                                }
                            });
                            // Stored only after a finished download, so a failed download keeps
                            // the old entry and the next play tries again.
                            SPUtils.putString(mContext, KEY_CACHE, pageCode, tmpPath);//记录当前播放文件地址
                        }

                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
                } else {
                    //判断缓存文件是否存在
                    String cachePath = cacheDir + fileName;
                    File cacheFile = new File(cachePath);
                    if (cacheFile.exists()) {
                        path = cacheDir + fileName;
                    } else {
                        // Dropping the stale entry makes the next play for this page download the
                        // file again.
                        SPUtils.remove(mContext, KEY_CACHE, pageCode);
                    }
                }
            }
        }
        return path;
    }

    @JavascriptInterface
    public void play(final String pageCode, String url) {
        Log.e("wtf", "pageCode:" + pageCode + ", url:" + url);
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(1);
        }
        // Schedules mRunnable with a 500 ms period, starting at once.
        mScheduledExecutorService.scheduleAtFixedRate(mRunnable, 0, 500, TimeUnit.MILLISECONDS);
    
        final String path = genPath(pageCode, url);
        // The referer is the url as given, query included.
        mNativePlayer.setReferer(url);
        Log.e("wtf", "path:" + path);
        // Bridge methods are called off the main thread, so the player is driven through mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNativePlayer.setSubtitle(path);
            }
        });
    }

    @JavascriptInterface
    public void stop() {
        Log.e("wtf", "stop");
        // prepare() is the call this helper uses to end playback. The scheduler is then shut down
        // so the watcher stops polling.
        mNativePlayer.prepare();
    
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    @JavascriptInterface
    public void clear() {
        Log.e("wtf", "clear");
        String cacheDir = mContext.getCacheDir() + File.separator + KEY_CACHE;
        File file = new File(cacheDir);
        if (file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        }
        // The stored paths are removed along with the files, so each page downloads again on its
        // next play.
        SPUtils.removeAllSPData(mContext, KEY_CACHE);
    }

    @JavascriptInterface
    public float getBGPlayerCacheSize() {
        Log.e("wtf", "getBGPlayerCacheSize");
        long size = 0l;
        String cacheDir = mContext.getCacheDir() + File.separator + KEY_CACHE;
        File file = new File(cacheDir);
        if (file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.exists()) {
                    size += f.length();
                }
            }
        }
        // Division happens in float, so fractional MiB are kept. For example, 3,670,016 bytes
        // gives 3.5.
        return size / 1024f / 1024f;
    }

    /**
     * Posted to the main thread so the WebView call runs there; the page receives
     * EVENT_MEDIA_START_BG as a fired key event.
     */
    @Override
    public void onMediaStart() {
        //通知网页媒体开始播放
        mHandler.post(new Runnable() {
            public void run() {
                if(mMixWebView!=null) {
                    mMixWebView.loadUrl(WebCommonUtil.getFireKeyEventJs("EVENT_MEDIA_START_BG"));
                }
            }
        });
    }

    @Override
    public void onMediaCompletion() {
    }

    /**
     * Same main-thread path as onMediaStart, but it reports EVENT_MEDIA_ERROR_BG.
     */
    @Override
    public void onMediaError() {
        //通知网页媒体播放出错
        mHandler.post(new Runnable() {
            public void run() {
                if(mMixWebView!=null) {
                    mMixWebView.loadUrl(WebCommonUtil.getFireKeyEventJs("EVENT_MEDIA_ERROR_BG"));
                }
            }
        });
    }

    @Override
    public void onMediaErrorParams(int what, int arg1, int arg2) {
    }

    @Override
    public void OnMediaFastRewindAutoPlay() {
    }

    public void OnGradeCallback(
            String command) {
    }

    public void OnRecordCallback(String command, int mediaId) {
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }

    @Override
    public void onGrade(String hardware) {
    }
}
