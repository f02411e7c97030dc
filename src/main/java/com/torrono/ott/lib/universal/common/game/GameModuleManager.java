/*
 * Downloads a game archive into the app's files directory through FileHelper. It then extracts the
 * archive into a directory named after the package, keeping the previous copy as a backup until
 * extraction succeeds. Results reach the caller through IGameModuleCallback on FileHelper's
 * download thread. The instance is a lazily created singleton holding the Context from its first
 * getInstance call, which downloadAndUnzip uses for every path it builds.
 */
package com.torrono.ott.lib.universal.common.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class GameModuleManager {

    private static final String TAG = GameModuleManager.class.getSimpleName();

    /**
     * 结果，下载出错
     */
    public static final int RESULT_ERROR_DOWNLOAD = 4097;

    /**
     * 结果，解压出错
     */
    public static final int RESULT_ERROR_UNZIP = 4098;

    /**
     * 最终下载解压结果，成功
     */
    public static final int RESULT_SUCCESS = 4099;

    /**
     * 游戏下载解压回调接口
     */
    public interface IGameModuleCallback {
        /**
         * 下载解压结果回调
         *
         * @param result 最终下载解压结果
         *               @see GameModuleManager#RESULT_ERROR_DOWNLOAD
         *               @see GameModuleManager#RESULT_ERROR_UNZIP
         *               @see GameModuleManager#RESULT_SUCCESS
         * @param downloadId 下载Id
         * @param outputFilePath 结果文件存放路径
         */
        void onDownloadAndUnzipResult(String downloadId, int result, String outputFilePath);

        /**
         * 下载进度回调
         *
         * @param downloadId 下载Id
         * @param progressPercent 下载进度百分比
         * @param fileLength 下载的文件大小
         */
        void onDownloadProgress(String downloadId, int progressPercent, int fileLength);
    }

    /**
     * Created once under the class lock. mContext is set only alongside it, so a context passed to
     * later getInstance calls is ignored.
     */
    private static GameModuleManager mGameModuleManager;
    private static Context mContext;

    /**
     * 获取游戏下载解压管理器
     *
     * @param context 上下文
     * @return 游戏下载解压管理器
     */
    public static GameModuleManager getInstance(Context context) {
        if (mGameModuleManager == null) {
            synchronized (GameModuleManager.class) {
                if (mGameModuleManager == null) {
                    mGameModuleManager = new GameModuleManager();
                    mContext = context;
                }
            }
        }
        return mGameModuleManager;
    }

    private GameModuleManager() {
    }

    /**
     * 异步下载解压游戏
     *
     * @param downloadId 下载Id
     * @param packageName 要下载解压的游戏包名
     * @param downloadUrl 下载url地址
     * @param callback 下载回调
     */
    public void downloadAndUnzip(final String downloadId, final String packageName, String downloadUrl, final IGameModuleCallback callback) {
        // Returns silently on an empty URL or a null callback, matching FileHelper's own check.
        if (TextUtils.isEmpty(downloadUrl) || callback == null) {
            return;
        }

        // The archive is saved directly in the files directory, which getFilesDir creates if
        // needed, so FileHelper's directory check passes.
        File downloadFile = new File(mContext.getFilesDir().getPath());
        FileHelper.downloadFile(downloadId, downloadUrl, downloadFile.getPath(), new FileHelper.IDownloadCallback() {
            @Override
            public void onDownloadResult(final String downloadId, int result, String filePath) {
                // Only these two codes are handled as download failures, and their callback always
                // carries an empty path.
                if (FileHelper.RESULT_DOWNLOAD_ERROR == result) {
                    Log.i(TAG, "下载出错...");
                    callback.onDownloadAndUnzipResult(downloadId, RESULT_ERROR_DOWNLOAD, "");
                } else if (FileHelper.RESULT_DOWNLOAD_OUT_OF_SPACE == result) {
                    Log.i(TAG, "存储容量不足...");
                    callback.onDownloadAndUnzipResult(downloadId, RESULT_ERROR_DOWNLOAD, "");
                } else {
                    String outputFilePath = mContext.getFilesDir().getPath() + File.separator + packageName;
                    String backFilePath = outputFilePath + "_backup";
                    // Moves the current extraction aside. renameFile returns false when there is
                    // no previous copy or a backup already exists; the result is not used, and the
                    // steps below run either way.
                    FileHelper.renameFile(outputFilePath, backFilePath);

                    File outputDirectory = new File(outputFilePath);
                    if (!outputDirectory.exists()) {
                        boolean isCreate = outputDirectory.mkdir();
                        if (!isCreate) {
                            callback.onDownloadAndUnzipResult(downloadId, RESULT_ERROR_UNZIP, "");
                            return;
                        }
                    }

                    // On extraction failure, the partial output is deleted, the backup is moved
                    // back and the archive is removed. Example: for package "demo", "<files>/demo"
                    // is deleted and "<files>/demo_backup" becomes "<files>/demo" again.
                    try {
                        FileHelper.unZipFile(filePath, outputFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileHelper.removeFile(outputFilePath);
                        FileHelper.renameFile(backFilePath, outputFilePath);
                        FileHelper.removeFile(filePath);
                        callback.onDownloadAndUnzipResult(downloadId, RESULT_ERROR_UNZIP, "");
                        return;
                    }

                    // After success, neither the archive nor the backup is kept.
                    FileHelper.removeFile(filePath);
                    FileHelper.removeFile(backFilePath);

                    // Logs every path under the cache and files directories before reporting
                    // success.
                    Log.i(TAG, "*********************" + mContext.getCacheDir().getPath() + "************************");
                    printDirectory(mContext.getCacheDir());
                    Log.i(TAG, "*********************" + mContext.getFilesDir().getPath() + "************************");
                    printDirectory(mContext.getFilesDir());
                    callback.onDownloadAndUnzipResult(downloadId, RESULT_SUCCESS, outputFilePath);
                }
            }

            @Override
            public void onDownloadProgress(String downloadId, int progressPercent, int fileLength) {
                Log.i(TAG, "id-->" + downloadId);
                Log.i(TAG, "progress-->" + progressPercent);
                Log.i(TAG, "total-->" + fileLength);
                callback.onDownloadProgress(downloadId, progressPercent, fileLength);
            }
        });
    }

    /**
     * A post-order walk: a directory's contents are logged before the directory itself, and a
     * missing path logs nothing.
     */
    private void printDirectory(File dirPath) {
        if (dirPath.exists()) {
            if (dirPath.isDirectory()) {
                for (File file: dirPath.listFiles()) {
                    printDirectory(file);
                }
            }
            Log.i(TAG, "--" + dirPath.getPath());
        }
    }

}
