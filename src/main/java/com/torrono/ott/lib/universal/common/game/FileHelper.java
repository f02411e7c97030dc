/*
 * Static helpers for fetching a file over HTTP and managing it on disk. downloadFile starts a
 * thread that runs startDownload, which checks the target directory, the response code and free
 * space from getAvailableSize. It then streams the body to a file named after the URL's last path
 * segment, reporting progress and a final result code through IDownloadCallback. unZipFile
 * extracts an archive, checking each entry's destination with checkInsideDirectory before writing;
 * renameFile and removeFile move or recursively delete paths. GameModuleManager defines its own
 * result codes over the same numbers with different meanings.
 */
package com.torrono.ott.lib.universal.common.game;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileHelper {

    private static final String TAG = FileHelper.class.getSimpleName();

    /**
     * 下载结果，成功
     */
    public static final int RESULT_DOWNLOAD_SUCCESS = 4097;

    /**
     * 下载结果，出错
     */
    public static final int RESULT_DOWNLOAD_ERROR = 4098;

    /**
     * 下载结果，空间不足
     */
    public static final int RESULT_DOWNLOAD_OUT_OF_SPACE = 4099;

    /**
     * 下载结果，不能创建文件目录
     */
    public static final int RESULT_DOWNLOAD_CANNOT_CREATE_DIRECTORY = 4100;


    /**
     * 文件下载回调接口
     */
    public interface IDownloadCallback {
        /**
         * 下载结果回调
         *
         * @param result 下载结果
         *               @see FileHelper#RESULT_DOWNLOAD_SUCCESS
         *               @see FileHelper#RESULT_DOWNLOAD_ERROR
         * @param downloadId 下载Id
         * @param filePath 下载文件的存放路径
         */
        void onDownloadResult(String downloadId, int result, String filePath);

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
     * 异步下载文件
     *
     * @param downloadId 下载Id
     * @param downloadUrl 下载url地址
     * @param outputFilePath 结果文件存放式路径
     * @param downloadCallback 下载回调
     */
    public static void downloadFile(final String downloadId, final String downloadUrl, final String outputFilePath, final IDownloadCallback downloadCallback) {
        // One new thread per call, so every callback arrives on that thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startDownload(downloadId, downloadUrl, outputFilePath, downloadCallback);
            }
        }).start();
    }

    /**
     * 文件下载方法
     *
     * @param downloadId 下载Id
     * @param downloadUrl 下载url地址
     * @param outputFilePath 结果文件存放式路径
     * @param downloadCallback 下载回调
     */
    private static void startDownload(String downloadId, String downloadUrl, String outputFilePath, IDownloadCallback downloadCallback) {
        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        // An empty URL or a null callback returns with no callback at all.
        if (TextUtils.isEmpty(downloadUrl) || downloadCallback == null) {
            return;
        }

        File outputDirectory = new File(outputFilePath);
        // mkdir creates only the last path level, so a missing parent directory ends here with
        // RESULT_DOWNLOAD_CANNOT_CREATE_DIRECTORY.
        if (!outputDirectory.exists()) {
            boolean isCreate = outputDirectory.mkdir();
            if (!isCreate) {
                downloadCallback.onDownloadResult(downloadId, RESULT_DOWNLOAD_CANNOT_CREATE_DIRECTORY, outputFilePath);
                return;
            }
        }

        // The saved name is everything after the last "/", e.g. a URL ending in "/games/pkg.zip"
        // with directory "/data/files" gives "/data/files/pkg.zip". The name is computed before
        // the try, so every error callback reports the same path.
        int lastIndex = downloadUrl.lastIndexOf("/");
        String saveFile = outputFilePath + File.separator + downloadUrl.substring(lastIndex + 1);

        try {
            URL url = new URL(downloadUrl);
            // 打开连接：http连接，可接收、缓存数据
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(10 * 1000);
            httpUrlConnection.setReadTimeout(10 * 1000);
            // 允许输入
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(false);
            // 请求方式：使用GET
            httpUrlConnection.setRequestMethod("GET");

            // 检测连接状态是否成功： 即 响应码=200 ? / 数据如何处理：默认自动连接
            if (HttpURLConnection.HTTP_OK != httpUrlConnection.getResponseCode()) {
                downloadCallback.onDownloadResult(downloadId, RESULT_DOWNLOAD_ERROR, saveFile);
                return;
            }

            // 步骤0：获取要下载的文件大小
            int fileLength = httpUrlConnection.getContentLength();
            if (fileLength >= getAvailableSize(outputFilePath)) {
                downloadCallback.onDownloadResult(downloadId, RESULT_DOWNLOAD_OUT_OF_SPACE, saveFile);
                return;
            }

            // 创建输出流对象
            File file = new File(saveFile);
            outputStream = new FileOutputStream(file);
            // 步骤1：获取输入流
            inputStream = httpUrlConnection.getInputStream();
            // 步骤2：往本地存储空间写文件
            byte[] buf = new byte[1024];
            int len;
            int totalSize = 0;
            int progressPercent = 0;
            // Progress is reported only when the integer percent changes, e.g. with a length of
            // 2048 and two 1024-byte reads the callback fires at 50 and then 100. With length -1,
            // the fileLength > 0 test suppresses progress entirely.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                totalSize += len;
                int nowPercent = (int) (((float) totalSize / fileLength) * 100);
                if (fileLength > 0 && nowPercent != progressPercent) {
                    downloadCallback.onDownloadProgress(downloadId, nowPercent, fileLength);
                    progressPercent = nowPercent;
                }
            }
            outputStream.flush();
            // Reported after the flush, but before the finally block closes the streams.
            downloadCallback.onDownloadResult(downloadId, RESULT_DOWNLOAD_SUCCESS, saveFile);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            downloadCallback.onDownloadResult(downloadId, RESULT_DOWNLOAD_ERROR, saveFile);
        } catch (IOException e) {
            e.printStackTrace();
            downloadCallback.onDownloadResult(downloadId, RESULT_DOWNLOAD_ERROR, saveFile);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取可用空间
     *
     * @param path 文件/目录的路径
     * @return 以b为单位表示的可用空间
     */
    public static int getAvailableSize(String path) {
        // An empty path yields 0, which makes any download with a known length fail the space
        // check in startDownload.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        StatFs statFs = new StatFs(path);
        long blockSize = 0;
        long blockCount = 0;
        long available = 0;
        // The long getters exist from API 18; older versions use the int getters, whose results
        // are widened to long before multiplying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && statFs != null) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
            available = statFs.getAvailableBlocksLong();
        } else if (statFs != null) {
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
            available = statFs.getAvailableBlocks();
        }
        long total = blockSize * blockCount;
        available = available * blockSize;
        // When no available blocks are reported, the total capacity is used instead.
        if (available <= 0) {
            available = total;
        }

        Log.i(TAG, "total:" + total);
        Log.i(TAG, "available:" + available);
        // Clamped to int range, e.g. 4096-byte blocks with 1,000,000 available give 4,096,000,000
        // bytes, returned as 2,147,483,647.
        return (int) Math.min(available, Integer.MAX_VALUE);
    }

    /**
     * 解压文件
     *
     * @param zipFile 要解压的文件路径
     * @param descDir 解压到的目录
     * @throws IOException
     */
    public static void unZipFile(String zipFile, String descDir) throws IOException {
        File pathFile = new File(zipFile);
        // A missing archive returns without error and extracts nothing.
        if (pathFile.exists()) {
            ZipFile zip = new ZipFile(pathFile);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory()) {
                        String name = descDir + File.separator + entry.getName();
                        // Only directory entry names are re-decoded: their characters are turned
                        // back into ISO-8859-1 bytes and read as GB2312. File entry names below
                        // are used as ZipFile reports them.
                        name = new String(name.getBytes("8859_1"), "GB2312");
                        File dirFile = new File(name);
                        // Each destination is checked before anything is created, so an entry such
                        // as "../x" throws IOException and stops extraction; entries already
                        // written remain on disk.
                        checkInsideDirectory(descDir, dirFile);
                        dirFile.mkdir();
                    } else {
                        File file = new File(descDir + File.separator + entry.getName());
                        checkInsideDirectory(descDir, file);
                        // Parents are created for each file, so archives without explicit
                        // directory entries still extract.
                        file.getParentFile().mkdirs();
                        // createNewFile returns false for an existing file, and the
                        // FileOutputStream below truncates it, so existing files are overwritten.
                        file.createNewFile();

                        OutputStream out = new FileOutputStream(file);
                        try {
                            InputStream in = zip.getInputStream(entry);
                            try {
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                            } finally {
                                in.close();
                            }
                        } finally {
                            out.close();
                        }
                    }
                }
            } finally {
                zip.close();
            }
        }
    }

    /**
     * 检查解压目标是否位于解压目录之内
     *
     * @param descDir 解压到的目录
     * @param target 解压目标文件
     * @throws IOException 目标不在解压目录之内
     */
    private static void checkInsideDirectory(String descDir, File target) throws IOException {
        // Canonical paths resolve ".", ".." and symbolic links before comparing. The trailing
        // separator in the prefix matters: with base "/d/game", an entry resolving to "/d/game2/a"
        // does not start with "/d/game/" and is rejected. The base itself passes through the
        // equality test.
        String basePath = new File(descDir + File.separator).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("zip entry is outside of target directory: " + target.getPath());
        }
    }

    /**
     * 移动文件
     *
     * @param oldPath 源文件目录
     * @param newPath 目标文件目录
     * @return true:移动成功；false:移动失败
     */
    public static boolean renameFile(String oldPath, String newPath) {
        File file = new File(oldPath);
        File newDirectory = new File(newPath);

        boolean isRename = false;
        // Renames only when the source exists and the destination does not; otherwise it returns
        // false and touches neither path.
        if (file.exists() && !newDirectory.exists()) {
            isRename = file.renameTo(newDirectory);
        }
        return isRename;
    }

    /**
     * 删除文件或文件目录
     *
     * @param path 文件路径
     */
    public static void removeFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Children are deleted first, because File.delete fails on a non-empty directory.
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                for (File subFile : subFiles) {
                    removeFile(subFile.getPath());
                }
            }
            // A failed delete is ignored; the caller gets no result.
            file.delete();
        }
    }

}
