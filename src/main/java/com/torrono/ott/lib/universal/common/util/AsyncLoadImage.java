/*
 * Loads bitmaps by URL in three steps: an in-memory map of weak references, then a file already
 * stored under mDirPath, then a download through the DownloadController singleton. Cache and file
 * hits call the callback at once, on the calling thread. A download first records the caller's obj
 * in mHashHistory and passes this object as both status and progress listener.
 * onDownloadStatusChange later takes obj back out, decodes the saved file, caches it and calls
 * onload, or calls onError. release recycles the cached bitmaps and drops the map; after that,
 * loads still work but nothing is cached.
 */
package com.torrono.ott.lib.universal.common.util;

import android.graphics.Bitmap;

import com.torrono.ott.lib.universal.common.download.DownloadController;
import com.torrono.ott.lib.universal.common.http.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.universal.common.http.IOnProgressChangeListener;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AsyncLoadImage implements IOnDownLoadStatusChangeListener, IOnProgressChangeListener {

    /**
     * Folder used to resolve both the local-file check and the download target path. The same
     * value is used again when the finished file is decoded, so it should be set before loadBitmap
     * and not changed while downloads run.
     */
    private String mDirPath;
    private Callback mCallback;
    /**
     * Weak references let a cached bitmap be collected once nothing else holds it. A lookup can
     * then come back empty and falls through to the file or download path. release sets this map
     * to null.
     */
    private HashMap<String, WeakReference<Bitmap>> mHashImages = new HashMap<>();
    /**
     * Maps each URL being downloaded to the obj its caller passed, so the result can be delivered
     * with that same object.
     */
    private HashMap<String, Object> mHashHistory = new HashMap<>();

    public interface Callback {
        void onload(final Bitmap bmp, Object obj);

        void onError(Object obj);
    }

    public AsyncLoadImage() {
    }

    public AsyncLoadImage(String dirPath) {
        mDirPath = dirPath;
    }

    public AsyncLoadImage(String dirPath, Callback callback) {
        mDirPath = dirPath;
        mCallback = callback;
    }

    public void setDirPath(String dirPath) {
        mDirPath = dirPath;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * A url that is null, empty or the text null in any letter case is dropped without any
     * callback.
     */
    public void loadBitmap(String url, Object obj) {
        if (url != null && !"".equals(url) && !"null".equalsIgnoreCase(url)) {
            WeakReference<Bitmap> bmpCache = null;
            final HashMap<String, WeakReference<Bitmap>> images = mHashImages;
            if (images != null) {
                synchronized (images) {
                    bmpCache = images.get(url);
                }
            }
            // A recycled bitmap is treated like a missing one, so a stale reference left after
            // recycling is reloaded rather than returned.
            Bitmap bmp = (bmpCache != null
                          ? bmpCache.get() : null);
            if (bmp == null
                || bmp.isRecycled()) {
                final String path = FileUtil.getLocalFileNameFromUrl(url,
                                                                     mDirPath);
                if (FileUtil.isExistFile(url, mDirPath)) {
                    bmp = BitmapUtil.getLocalBitmapFromUrl(url, mDirPath);
                    saveRefrenceBitmap(url, bmp);
                    if (mCallback != null) {
                        mCallback.onload(bmp, obj);
                    }
                } else {
                    final DownloadController mController = DownloadController
                        .getInstance();
                    // The history entry is written before startDownload, so it already exists when
                    // the status callback looks it up. A second load of the same URL before the
                    // first one ends replaces the stored obj, and only the later object is
                    // returned.
                    putHistory(url, obj);
                    mController.startDownload(url, path, 0L, 0L, 1, obj, this,
                                              this);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onload(bmp, obj);
                }
            }
        }
    }

    public void cancelOneLoad(String url) {
        DownloadController mController = DownloadController.getInstance();
        mController.stopDownload(url);
    }

    public void cancelLoad() {
        if (mHashHistory != null) {
            final DownloadController mController = DownloadController
                .getInstance();
            Set<String> keys = mHashHistory.keySet();
            for (String key : keys) {
                mController.stopDownload(key);
            }
        }
    }

    /**
     * Stops every recorded download first, then recycles each still-reachable cached bitmap under
     * the map lock. Afterwards mHashImages is null, so the cache lookup in loadBitmap and
     * saveRefrenceBitmap both skip it.
     */
    public void release() {
        if (mHashImages != null) {
            cancelLoad();
            synchronized (mHashImages) {
                Collection<WeakReference<Bitmap>> coll = mHashImages.values();
                WeakReference<Bitmap> ref;
                for (Iterator<WeakReference<Bitmap>> iterator = coll.iterator(); iterator.hasNext(); ) {
                    ref = iterator.next();
                    if (ref != null) {
                        Bitmap bmp = ref.get();
                        if (bmp != null
                            && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                }
                mHashImages.clear();
                mHashImages = null;
            }
        }
    }

    private void putHistory(String key, Object obj) {
        synchronized (mHashHistory) {
            if (mHashHistory == null) {
                mHashHistory = new HashMap<String, Object>();
            }
            mHashHistory.put(key, obj);
        }
    }

    private Object removeHistory(String key) {
        Object result = null;
        synchronized (mHashHistory) {
            if (mHashHistory != null) {
                result = mHashHistory.remove(key);
            }
        }
        return result;
    }

    /**
     * A status is acted on only while a callback is set; without one, the URL stays in
     * mHashHistory and no result is reported. Statuses other than 0 and 255 are ignored.
     */
    @Override
    public void onDownloadStatusChange(String url, int status) {
        // status 0: download finished, 255: download failed
        if (url != null
            && mHashHistory != null
            && mCallback != null
            && status == 0) {
            // Removing the entry returns the obj given to loadBitmap for this URL, or null if none
            // was recorded.
            final Object obj = removeHistory(url);
            final Bitmap bmp = BitmapUtil.getLocalBitmapFromUrl(url, mDirPath);
            if (bmp != null) {
                saveRefrenceBitmap(url, bmp);
                mCallback.onload(bmp, obj);
            }
        } else if (url != null 
                && mHashHistory != null && mCallback != null 
                && status == 255) {
            final Object obj = removeHistory(url);
            mCallback.onError(obj);
            // The file at the download path is deleted after a failure, so a later loadBitmap
            // downloads again instead of reading it from disk.
            final String path = FileUtil.getLocalFileNameFromUrl(url, mDirPath);
            FileUtil.deleteFile(path);
        }
    }

    /**
     * Progress is not used; only the final status drives the callbacks.
     */
    @Override
    public void onProgressChange(long current, long total) {

    }

    /**
     * Only non-null keys and bitmaps are cached, and nothing is stored once release has cleared
     * the map.
     */
    private void saveRefrenceBitmap(String key, Bitmap bmp) {
        final HashMap<String, WeakReference<Bitmap>> images = mHashImages;
        if (key != null
            && bmp != null
            && images != null) {
            synchronized (images) {
                images.put(key, new WeakReference<Bitmap>(bmp));
            }
        }
    }

}
