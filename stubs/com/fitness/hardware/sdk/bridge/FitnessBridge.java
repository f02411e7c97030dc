/*
 * Stand-in for the fitness hardware SDK's bridge (the camera device that plays a course and watches
 * the exercise; vendor, not served by any registry), behind BridgeCallback. It downloads the course
 * that the page names, relative to the EPG server, into the cache and reports it, then launches the
 * play; the range check and the picture need the device's camera, which is not here, so the range
 * check does nothing and the picture upload fails. It reports on the main thread. Cache clean-up
 * deletes the cached files under a path that are older than the time gap, given in milliseconds;
 * unzipping extracts a cached course zip beside it.
 */
package com.fitness.hardware.sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.bridge.core.api.BridgeCallback;
import com.torrono.ott.lib.universal.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FitnessBridge implements BridgeCallback {
    private final Context mContext;
    private final FitnessCallback mCallback;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mEpgServer;

    public FitnessBridge(Context context, FitnessCallback callback, String apiServer, String epgServer) {
        mContext = context;
        mCallback = callback;
        invoke(apiServer, epgServer);
    }

    @Override
    public void invoke(String apiServer, String epgServer) {
        mEpgServer = epgServer;
    }

    @Override
    public void invokeWithResult(final boolean isExercise, final String relativePath, String callbackUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFitnessDownloadStart();
                    }
                });
                File course = new File(mContext.getCacheDir(), "fitness/" + relativePath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(new URL(mEpgServer), relativePath).openConnection();
                    long length = connection.getContentLengthLong();
                    course.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(course)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int read; (read = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            final int percent = length > 0 ? (int) (done * 100 / length) : 0;
                            mMain.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onFitnessDownloading(percent);
                                }
                            });
                        }
                    }
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onFitnessDownloadSuccess();
                            if (isExercise) {
                                mCallback.onFitnessPlayLaunchEM();
                            } else {
                                mCallback.onFitnessPlayLaunchCM();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    course.delete();
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onFitnessDownloadError();
                        }
                    });
                }
            }
        }, "fitness-course").start();
    }

    @Override
    public void reset() {
    }

    @Override
    public void notifyError(String relativePath, String callbackUrl) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onFitnessUploadPictureFailed();
            }
        });
    }

    @Override
    public void autoDeleteCache(String relativePath, String timeGap) {
        deleteOlder(new File(mContext.getCacheDir(), "fitness/" + relativePath), System.currentTimeMillis() - Long.parseLong(timeGap));
    }

    private static void deleteOlder(File file, long before) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteOlder(child, before);
            }
        } else if (file.lastModified() < before) {
            file.delete();
        }
    }

    @Override
    public void unzipFile(String relativePath) {
        File course = new File(mContext.getCacheDir(), "fitness/" + relativePath);
        try {
            FileUtil.unzip(course.getPath(), course.getParent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
