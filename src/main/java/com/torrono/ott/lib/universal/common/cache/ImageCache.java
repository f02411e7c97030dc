/*
 * Loads bitmaps by URL through a two-level cache shared by the whole process: an in-memory
 * LruCache capped at one eighth of the heap limit and a 10 MB DiskLruCache in a startUp folder
 * under the app cache directory, both keyed by the MD5 hex of the URL. loadBitmap tries memory,
 * then disk, then an HttpURLConnection download on a new thread, and reports through
 * OnImageLoadListener from that thread. loadImage checks only memory and disk on the caller's
 * thread, reports failure on a miss and hands the URL to saveImageToCache. That method downloads
 * the raw bytes to disk in the background and then fills the memory cache.
 */
package com.torrono.ott.lib.universal.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存类
 */

public class ImageCache {


    /**
     * 缓存图像的回调接口。
     */
    public interface OnImageLoadListener {

        /**
         * 图片加载成功
         */
        void onLoadSuccess(Bitmap bitmap);

        /**
         * 图片加载失败
         */
        void onLoadFailure();
    }


    /**
     * 图片硬盘缓存类。
     */

    private DiskLruCache mDiskLruCache;


    /**
     * 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时会将最少最近使用的图片移除掉。
     */

    private LruCache<String, Bitmap> mLruCache;


    /**
     * 硬盘缓存的缓存大小。
     */

    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10;


    /**
     * ImageCache的实例。
     */

    private static volatile ImageCache mInstance;

    /**
     * Context given to the first getInstance call, kept for the life of the single instance.
     */
    private Context mContext;


    /**
     * 获取ImageCache的实例。
     */

    public static ImageCache getInstance(Context context) {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the volatile field makes the fully built instance visible to other threads.
        // The context passed on later calls is ignored.
        if (mInstance == null) {
            synchronized (ImageCache.class) {
                if (mInstance == null) {
                    mInstance = new ImageCache(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * 构造方法私有化
     */
    private ImageCache(Context context) {
        mContext = context;


        /** 设置图片缓存大小 */
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 程序最大可用内存的1/8作为ImageCache的使用空间
        int cacheSize = maxMemory / 8;
        // The limit is in bytes because sizeOf reports each bitmap's byte count; for example, a
        // maxMemory of 256 MB gives a 32 MB limit, which holds about eight 1920x1080 RGB_565
        // bitmaps of about 4 MB each.
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };


        /** 设置图片硬盘缓存空间 */
        // 设置图片硬盘缓存空间路径
        File diskCacheDir = new File(context.getCacheDir().getAbsolutePath() + File.separator + "startUp");
        // mkdir creates only the last directory level, which is enough here because the parent is
        // the app cache directory.
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdir();
        }
        // 构建图片硬盘缓存空间
        try {
            // App version 1 and one value per entry, so each key maps to a single stream at index
            // 0, the index every read and write below uses. Past the 10 MB limit (10485760 bytes)
            // the library evicts the least recently used entries. An IOException here is only
            // printed.
            mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据传入的url地址获取一个Bitmap。
     */

    public void loadBitmap(final String url, final OnImageLoadListener listener) {
        // An empty or null url reports failure at once on the caller's thread, without starting a
        // thread.
        if (TextUtils.isEmpty(url)) {
            listener.onLoadFailure();
        } else {
            // With a non-empty url and a null listener, nothing is loaded.
            if (listener != null) {
                // Each call starts its own thread, and every listener callback runs on that thread
                // rather than the caller's, so the listener must post any UI work back itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The MD5 hex of the url is the key for both the memory cache and the disk
                        // cache.
                        final String key = hashKeyForDisk(url);
                        // 先到内存中查找是否存在，有的话直接加载内存中的图片
                        Bitmap bitmap = mLruCache.get(key);
                        if (bitmap != null) {
                            listener.onLoadSuccess(bitmap);
                        } else {
                            try {
                                // 再到硬盘缓存中查找是否存在，有的话直接加载硬盘中的图片
                                DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                                if (snapShot != null) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha,
                                    // which halves the memory-cache cost of each decoded image.
                                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                                    InputStream is = snapShot.getInputStream(0);
                                    Bitmap newBitmap = BitmapFactory.decodeStream(is, null, opts);
                                    // The snapshot is closed right after decoding to release its
                                    // stream; a failed decode falls through to the network
                                    // download.
                                    snapShot.close();
                                    // 解码失败时newBitmap为null
                                    if (newBitmap != null) {
                                        listener.onLoadSuccess(newBitmap);
                                        mLruCache.put(key, newBitmap);
                                        // Returning here skips the download; the listener is told
                                        // before the bitmap enters the memory cache.
                                        return;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // 在内存和硬盘缓存中均未找到，就去网络找
                            Bitmap newBitmap = downloadImageFromNetwork(url);
                            if (newBitmap == null) {
                                listener.onLoadFailure();
                            } else {
                                listener.onLoadSuccess(newBitmap);
                                mLruCache.put(key, newBitmap);
                                try {
                                    // 下载得到的图片写入硬盘缓存空间
                                    DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                                    // The disk write is skipped when edit returns null.
                                    if (editor != null) {
                                        OutputStream outputStream = editor.newOutputStream(0);
                                        // The decoded bitmap is re-encoded as PNG instead of
                                        // storing the downloaded bytes; PNG is lossless, so the
                                        // quality value 100 has no effect.
                                        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        outputStream.close();
                                        editor.commit();
                                    }
                                    // flush forces pending journal records to the file system.
                                    mDiskLruCache.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }


    /**
     * Looks up the image on the caller's thread, checking memory and then disk only. On a miss it
     * reports failure at once and starts saveImageToCache, so a later call with the same url can
     * find the image. Disk hits decode with the default bitmap config, not RGB_565 as in
     * loadBitmap.
     */
    public void loadImage(String url, OnImageLoadListener listener) {
        final String key = hashKeyForDisk(url);
        // 先到内存中查找是否存在，有的话直接加载内存中的图片
        Bitmap bitmap = mLruCache.get(key);
        if (bitmap != null) {
            listener.onLoadSuccess(bitmap);
        } else {
            try {
                // 再到硬盘缓存中查找是否存在，有的话直接加载硬盘中的图片
                DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                if (snapShot != null) {
                    InputStream is = snapShot.getInputStream(0);
                    Bitmap newBitmap = BitmapFactory.decodeStream(is);
                    snapShot.close();
                    // 解码失败时newBitmap为null
                    if (newBitmap != null) {
                        listener.onLoadSuccess(newBitmap);
                        mLruCache.put(key, newBitmap);
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 在内存和硬盘缓存中均未找到，返回失败并在后台下载到缓存
            listener.onLoadFailure();
            // The download runs on its own thread, and the listener is not called again when it
            // finishes.
            saveImageToCache(url);
        }
    }

    /**
     * 网络下载保存缓存
     */
    public void saveImageToCache(final String url) {
        // Stores the downloaded bytes unchanged on disk, then reads them back to fill the memory
        // cache; each call starts a separate thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String key = hashKeyForDisk(url);
                    // 写入缓存
                    DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    // edit returns null while another edit of this key is open, for example a
                    // concurrent call for the same url, and this download is then skipped.
                    if (editor == null) {
                        return;
                    }
                    OutputStream outputStream = editor.newOutputStream(0);
                    // downloadImageToStream closes outputStream itself; commit publishes the entry
                    // only after a complete 200 response, and abort discards the partial bytes.
                    if (downloadImageToStream(url, outputStream)) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                    mDiskLruCache.flush();
                    // Reading back after commit means a body that cannot be decoded leaves the
                    // memory cache unchanged; after an abort, this read can find an older entry
                    // for the key or nothing.
                    DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                    if (snapShot != null) {
                        InputStream is = snapShot.getInputStream(0);
                        Bitmap newBitmap = BitmapFactory.decodeStream(is);
                        snapShot.close();
                        // 解码失败时newBitmap为null
                        if (newBitmap != null) {
                            mLruCache.put(key, newBitmap);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 根据传入的url，从网络上下载图片。
     */

    private Bitmap downloadImageFromNetwork(String urlString) {
        // Returns null for a non-200 status, a body that cannot be decoded, or any I/O failure; no
        // timeouts are set, so the blocking calls use the connection defaults.
        Bitmap mBitmap = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode sends the request; for a status such as 404 no body is read and null
            // is returned.
            if (HttpURLConnection.HTTP_OK == mHttpURLConnection.getResponseCode()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                InputStream mInputStream = mHttpURLConnection.getInputStream();
                mBitmap = BitmapFactory.decodeStream(mInputStream, null, options);
            }
            mHttpURLConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }


    /**
     * 将一张网络上的图片转成流后直接存放到本地。
     */

    private boolean downloadImageToStream(String urlString, OutputStream outputStream) {
        // Copies a response body into outputStream without decoding it, and returns true only
        // after a 200 response has been copied to its end.
        boolean is_saved = false;
        HttpURLConnection mHttpURLConnection = null;
        BufferedInputStream buffInputStream = null;
        try {
            URL url = new URL(urlString);
            mHttpURLConnection = (HttpURLConnection) url.openConnection();
            // Ten-second limits for connecting and for each read make a stalled server end in an
            // exception and a false result instead of blocking the worker thread.
            mHttpURLConnection.setConnectTimeout(10 * 1000);
            mHttpURLConnection.setReadTimeout(10 * 1000);
            if (HttpURLConnection.HTTP_OK == mHttpURLConnection.getResponseCode()) {
                InputStream mInputStream = mHttpURLConnection.getInputStream();
                buffInputStream = new BufferedInputStream(mInputStream, 8 * 1024);
                BufferedOutputStream buffOutputStream = new BufferedOutputStream(outputStream, 8 * 1024);
                // The body is read in 1 KB chunks through 8 KB buffers on both sides; read returns
                // -1 at the end of the body.
                byte[] mByte = new byte[1024];
                int len;
                while ((len = buffInputStream.read(mByte)) != -1) {
                    buffOutputStream.write(mByte, 0, len);
                }
                mHttpURLConnection.disconnect();
                buffInputStream.close();
                buffOutputStream.close();
                // Set only after every chunk is written and the buffered output is closed, which
                // flushes it into the cache editor's stream.
                is_saved = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffInputStream != null) {
                try {
                    buffInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // outputStream is closed on every path, including failures, so callers must not write
            // to it afterwards.
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
            }
        }
        return is_saved;
    }


    /**
     * 使用MD5算法对传入的key进行哈希并返回。
     */

    private String hashKeyForDisk(String key) {
        // MD5 turns any url into 16 bytes, written as 32 lowercase hex characters, which gives a
        // fixed-length key made only of characters DiskLruCache accepts. If MD5 is unavailable,
        // the fallback uses the decimal String hash code.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }


    /**
     * 将字节数组转换成十六进制字符串。
     */

    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255, which gives "ff"
            // instead of "ffffffff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Values below 16 get a leading zero, so byte 10 gives "0a" and every byte adds
            // exactly two characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
