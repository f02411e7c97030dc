/*
 * Plays short sounds from a raw resource name, an http/https URL that is first downloaded to the
 * cache directory, or a file path. playSound lazily creates the pool and the path-keyed map, then
 * loads and registers the sound on an AsyncTask. Loading finishes in SoundPool's completion
 * callback, which marks the entry loaded and starts playback. Because that callback can fire
 * before the background thread has put the entry into mData, completions without an entry are
 * parked in mPendingLoads and replayed after registration, with both sides locked on
 * mPendingLoads. The stop, pause, resume and release methods act on the stream and sample ids
 * stored per path.
 */
package com.torrono.ott.lib.universal.soundpool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoundPoolHelper {
    private String TAG = "SoundPoolHelper";
    private SoundPool mSoundPool; // 音效播放池
    /**
     * Keyed by the exact path string passed to playSound; created by init() and set to null by
     * release().
     */
    private Map<String, Resource> mData; //已加载的音效资源数据s
    private Context mContext;
    /**
     * sampleId to load status for completions that found no entry yet; guarded by synchronizing on
     * this map, together with the put into mData.
     */
    private final Map<Integer, Integer> mPendingLoads = new HashMap<>(); // 已加载完成但尚未登记的音效

    /**
     * loop holds SoundPool's loop count: -1 repeats until stopped, 0 plays once. streamId comes
     * from the latest play and is 0 before any play. loaded is set only by a successful
     * completion.
     */
    private class Resource {
        public String path;
        public int soundId;
        public int streamId;
        public int loop;
        public boolean loaded;
    }

    public SoundPoolHelper(Context context) {
        mContext = context;
    }

    /**
     * 初始化音效池，存放map，监听等
     */
    private void init() {
        // Lazy setup: both the pool and the map are created again on the first playSound after
        // release().
        if (mSoundPool == null) {
            // 参数2为音频流,配置为 AudioManager.STREAM_MUSIC
            // 音频的质量。目前没有效果，配置为0
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            // 注册一个在样本被加载时将被调用的回调函数。
            mSoundPool.setOnLoadCompleteListener(onLoadCompleteListener);
        }

        if (mData == null) {
            mData = new ConcurrentHashMap<>();
        }
    }

    /**
     * 异步文件加载回调，主要是为了兼容资源延迟加载
     */
    private SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if (mData != null) {
                Resource resource;
                // Lookup and parking share the lock used for registration, so a completion is
                // either matched to an entry here or parked and later replayed by playSound, never
                // lost.
                synchronized (mPendingLoads) {
                    resource = findResource(sampleId);
                    if (resource == null) {
                        mPendingLoads.put(sampleId, status);
                    }
                }
                if (resource != null) {
                    // Status 0 means success. On failure the entry is removed, so the next
                    // playSound for that path loads it again.
                    if (status == 0) {
                        resource.loaded = true;
                        startPlay(resource);
                    } else {
                        Log.e(TAG, "文件加载失败，sampleId:" + sampleId + ", status:" + status);
                        mData.remove(resource.path);
                    }
                }
            }
        }
    };

    /**
     * 根据sampleId 检索Resource资源
     */
    private Resource findResource(int sampleId) {
        Resource res = null;
        // Scans every entry, so cost grows with the number of loaded sounds; if several entries
        // matched, the last one seen would be returned.
        for (Resource data : mData.values()) {
            if (data.soundId == sampleId) {
                res = data;
            }
        }
        return res;
    }

    /**
     * 开始播放
     */
    private void startPlay(Resource data) {
        // The loaded check keeps play from running before the sample is ready; full left and right
        // volume, priority 1 and normal rate 1.0.
        if (mSoundPool != null && data != null && data.loaded) {
            data.streamId = mSoundPool.play(data.soundId, 1.0f, 1.0f, 1, data.loop, 1.0f);
        }
    }

    /**
     * 播放指定路径的音频
     *
     * @param path 音频路径,支持url，文件路径，raw目录下的文件名
     * @param loop 是否循环播放
     */
    public void playSound(final String path, final boolean loop) {
        // Null or empty paths are ignored; init() runs on the caller's thread before the
        // background task reads mData.
        if (TextUtils.isEmpty(path)) return;

        init();
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Resource resData = mData.get(path);
                if (resData != null) {
                    // An entry that exists but is not loaded is still loading, so this call does
                    // nothing and the completion callback plays it.
                    if (resData.loaded) {
                        //如果是循环播放，则先停止播放，然后重复调用play()
                        if (resData.loop == -1) {
                            stop(path);
                            playSound(path, loop);
                        } else {
                            // A non-looping sound takes the loop flag from this call and is played
                            // again from the already-loaded sample.
                            resData.loop = loop ? -1 : 0;
                            startPlay(resData);
                        }
                    }
                } else {
                    int soundId = 0;
                    // Source order: raw resource name, then URL, then file path. A path such as
                    // "/sdcard/a.mp3" is not a valid field name, so getRawResourceId returns -1
                    // and the later branches decide.
                    int rawId = getRawResourceId(path);
                    if (rawId != -1) { //res/raw目录下的资源
                        soundId = mSoundPool.load(mContext, rawId, 1);
                    } else if (path.startsWith("http://") || path.startsWith("https://")) {
                        // The cache file is named from path.hashCode(), so the same URL always
                        // writes to the same file.
                        File tmp = new File(mContext.getCacheDir(), "sound_" + path.hashCode());
                        if (download(path, tmp.getAbsolutePath())) {
                            soundId = mSoundPool.load(tmp.getAbsolutePath(), 1); //加载来自内部存储的身材文件时，会回调onLoadCompleteListener
                        }
                    } else { //内部存储上的资源
                        soundId = mSoundPool.load(path, 1); //加载来自内部存储的身材文件时，会回调onLoadCompleteListener
                    }
                    // load returns 0 on failure; nothing is stored, so a later call tries again.
                    if (soundId == 0) {
                        Log.e(TAG, "资源load失败-->" + path);
                    } else {
                        Resource newData = new Resource();
                        newData.soundId = soundId;
                        newData.path = path;
                        newData.loop = loop ? -1 : 0;
                        Integer status;
                        // Registration and draining the parked status happen under the callback's
                        // lock; a status found here is replayed directly on this background
                        // thread.
                        synchronized (mPendingLoads) {
                            mData.put(path, newData);
                            status = mPendingLoads.remove(soundId);
                        }
                        if (status != null) {
                            onLoadCompleteListener.onLoadComplete(mSoundPool, soundId, status);
                        }
                    }
                }

                return null;
            }
            /**
             * 从网络下载文件
             * @param url 下载地址
             * @param path 保存路径
             * @return 是否下载成功
             */
            private boolean download(String url, String path) {
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path))
                    return false;

                boolean flag = false;
                InputStream is = null;
                FileOutputStream fi = null;
                try {
                    URL mURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) mURL
                            .openConnection();
                    // 10-second connect and read timeouts; only HTTP 200 writes a file, and any
                    // other code returns false.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == 200) {
                        File file = new File(path);
                        fi = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = 0;
                        is = conn.getInputStream();
                        while ((ch = is.read(buf)) != -1) {
                            fi.write(buf, 0, ch);
                        }
                        fi.flush();
                        fi.close();
                        // The file is written completely and closed before this, so load reads
                        // finished data; the file is removed when the VM exits.
                        file.deleteOnExit();
                        flag = true;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtil.closeQuietly(fi);
                    FileUtil.closeQuietly(is);
                }
                return flag;
            }
        };

        task.execute();

        LTLog.d(TAG, ">>> 播放音频 path:" + path + "loop:" + loop);
    }

    /**
     * 检索Raw目录下的资源id
     *
     * @param resName 资源名
     * @return 资源id，未找到时为-1
     */
    private int getRawResourceId(String resName) {
        String pack = mContext.getPackageName();
        Class raw = null;
        int id = -1;
        try {
            // Looks up the field named resName in the app package's R$raw class by reflection; any
            // lookup failure leaves id at -1.
            raw = Class.forName(pack + ".R$raw");
            Field field = raw.getDeclaredField(resName);
            id = field.getInt(raw);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 停止所有
     */
    public void stopAll() {
        // Stops and unloads every tracked sound and empties the map, but keeps the pool, so a
        // later playSound reuses it.
        if (mData != null && mSoundPool != null) {
            for (Resource data : mData.values()) {
                mSoundPool.stop(data.streamId);
                mSoundPool.unload(data.soundId);
            }
            mData.clear();

            LTLog.d(TAG, ">>> 停止所有 ");
        }
    }

    /**
     * 停止当前
     */
    public void stop(String path) {
        // Because stop also unloads, a later playSound loads the source again; for a URL that
        // means downloading it again.
        if (path != null && mData != null) {
            Resource data = mData.get(path);
            if (mSoundPool != null && data != null) {
                mSoundPool.stop(data.streamId);
                mSoundPool.unload(data.soundId);
                mData.remove(data.path);
            }

            LTLog.d(TAG, ">>> 停止播放 ");
        }
    }

    /**
     * 暂停当前
     */
    public void pause(String path) {
        if (path != null && mData != null) {
            Resource data = mData.get(path);
            if (mSoundPool != null && data != null) {
                // Acts only on the stream id from the latest play of this path.
                mSoundPool.pause(data.streamId);
            }

            LTLog.d(TAG, ">>> 暂停播放 ");
        }
    }

    /**
     * 暂停所有
     */
    public void pauseAll() {
        if (mSoundPool != null) {
            // autoPause pauses every active stream in the pool, including streams whose entries
            // are no longer in mData.
            mSoundPool.autoPause();
        }

        LTLog.d(TAG, ">>> 暂停所有播放 ");
    }

    /**
     * 恢复当前
     */
    public void resume(String path) {
        if (path != null && mData != null) {
            Resource data = mData.get(path);
            if (mSoundPool != null && data != null) {
                mSoundPool.resume(data.streamId);
            }

            LTLog.d(TAG, ">>> 恢复播放 path:" + path);
        }
    }

    /**
     * 恢复所有
     */
    public void resumeAll() {
        if (mSoundPool != null) {
            // Resumes each tracked entry's latest stream.
            for (Resource data : mData.values()) {
                mSoundPool.resume(data.streamId);
            }

            LTLog.d(TAG, ">>> 恢复所有播放 ");
        }
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // Runs only when both the pool and the map exist; after it, playSound rebuilds them
        // through init().
        if (mSoundPool != null && mData != null) {
            mSoundPool.release();
            mSoundPool = null;
            mData.clear();
            mData = null;
            synchronized (mPendingLoads) {
                mPendingLoads.clear();
            }

            LTLog.d(TAG, ">>> 释放资源 ");
        }
    }


}
