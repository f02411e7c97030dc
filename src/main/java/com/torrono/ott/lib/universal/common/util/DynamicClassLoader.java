/*
 * Checks a remote API for a newer dynamic jar, downloads it into a local folder, and reports which
 * downloaded jar is newest. A caller starts with checkDynamicJar, which posts to HttpController.
 * onHttpResponse parses the reply into mDownloadUrl and mDownloadVersionCode. On code 0 with a
 * non-empty URL it calls updateDynamicJar, which hands the download to DownloadController with
 * this object as both status and progress listener. Outcomes are relayed to the one stored
 * callback. The newest local jar is found by scanning the save folder for OTT_DYNAMIC names and
 * comparing the third underscore-separated part of each name, parsed as yyyyMMdd.
 */
package com.torrono.ott.lib.universal.common.util;

import android.text.TextUtils;

import com.torrono.ott.lib.universal.common.download.DownloadController;
import com.torrono.ott.lib.universal.common.http.HttpController;
import com.torrono.ott.lib.universal.common.http.HttpMessage;
import com.torrono.ott.lib.universal.common.http.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.universal.common.http.IOnProgressChangeListener;
import com.torrono.ott.lib.universal.common.http.IOnResponseListener;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicClassLoader implements IOnDownLoadStatusChangeListener, IOnProgressChangeListener,
                IOnResponseListener
{
    /**
     * Created lazily by getInstance; the DynamicClassLoaderUtil helpers reach this class through
     * it.
     */
    public static DynamicClassLoader mInstance;

    /**
     * Folder scanned for jars and used as the download target. File names are appended to it with
     * no separator added, so it must already end with one; DynamicClassLoaderUtil adds
     * File.separator.
     */
    private String mDynamicSaveDirPath;

    /**
     * Passed as the command id with the HTTP post and checked in onHttpResponse, so replies
     * carrying another command on this listener are ignored.
     */
    public static final int DYNAMIC_API_COMMAND = 20150918;

    private String mApiUrl;

    /**
     * Set from the "url" key of the last parsed reply; updateDynamicJar downloads from it and
     * cancelUpdate cancels by it.
     */
    private String mDownloadUrl;

    /**
     * Set from the "versionCode" key of the last parsed reply. It names the saved file, and
     * onDynamicDownloadStatusChange rebuilds the same name to delete a failed download, so it must
     * not change while a download runs.
     */
    private String mDownloadVersionCode;

    /**
     * Callback of the most recent checkDynamicJar call with a non-null URL; each such call
     * replaces it, so only the latest caller hears responses and download events.
     */
    private IDynamicClassLoaderCallback mCallback;

    public static final int DOWNLOAD_DOING = 1;

    public static final int DOWNLOAD_DONE = 2;

    public static final int DOWNLOAD_FAIL = 3;

    private DynamicClassLoader(String dynamicSaveDirPath)
    {
        mDynamicSaveDirPath = dynamicSaveDirPath;
    }

    /**
     * The folder is fixed by the first call; later calls return that instance and ignore their
     * argument. synchronized keeps two concurrent first calls from creating two instances.
     */
    public synchronized static DynamicClassLoader getInstance(String dynamicSaveDirPath)
    {
        if (mInstance == null)
        {
            mInstance = new DynamicClassLoader(dynamicSaveDirPath);
        }

        return mInstance;
    }

    public String getDynamicJarVersion()
    {
        return getMaxVersionCode();
    }

    public String getDynamicJarFilePath()
    {
        return getMaxVersionFilePath();
    }

    public String getDynamicDownloadUrl()
    {
        return mDownloadUrl;
    }

    /**
     * The URL and callback are stored before posting because the reply arrives later in
     * onHttpResponse, which reads them from fields. A null URL reports an exception to the given
     * callback instead of posting.
     */
    public void checkDynamicJar(String apiUrl, String postContent, IDynamicClassLoaderCallback callback)
    {
        if (apiUrl != null)
        {
            mApiUrl = apiUrl;
            mCallback = callback;
            HttpController.getInstance().httpSimplePost(DYNAMIC_API_COMMAND, mApiUrl, postContent, this);
        }
        else
        {
            if (callback != null)
            {
                callback.onDynamicException(new Exception("request url is null"));
            }
        }
    }

    /**
     * Returns the version part of the newest jar's name. For example, OTT_DYNAMIC_v.jar loses its
     * extension and splits on "_" into OTT, DYNAMIC, v, giving v. Returns null when no matching
     * jar exists or the name does not split into exactly three parts.
     */
    private String getMaxVersionCode()
    {
        if (mDynamicSaveDirPath != null)
        {
            ArrayList<File> fileList = getFileList(mDynamicSaveDirPath);
            File maxVersionFile = getMaxVersionFile(fileList);

            if (maxVersionFile != null)
            {
                String fileName = maxVersionFile.getName();
                String subFileName = fileName.substring(0, fileName.lastIndexOf("."));
                String[] arr = subFileName.split("_");

                if (arr.length == 3)
                {
                    return arr[2];
                }
            }
        }

        return null;
    }

    /**
     * Absolute path of the same jar getMaxVersionCode reads, or null when none is found.
     */
    private String getMaxVersionFilePath()
    {
        if (mDynamicSaveDirPath != null)
        {
            ArrayList<File> fileList = getFileList(mDynamicSaveDirPath);
            File maxVersionFile = getMaxVersionFile(fileList);

            if (maxVersionFile != null)
            {
                return maxVersionFile.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Keeps folder entries whose names start with OTT_DYNAMIC. Returns null when the folder is
     * missing or cannot be listed, and an empty list when nothing matches.
     */
    private ArrayList<File> getFileList(String saveDirPath)
    {
        if (saveDirPath != null)
        {
            File saveDir = new File(saveDirPath);

            if (saveDir.exists())
            {
                File[] fileArrays = saveDir.listFiles();

                if (fileArrays != null)
                {
                    ArrayList<File> fileList = new ArrayList<File>();

                    for (File file : fileArrays)
                    {
                        if (file.getName().startsWith("OTT_DYNAMIC"))
                        {
                            fileList.add(file);
                        }
                    }

                    return fileList;
                }
            }
        }

        return null;
    }

    /**
     * Picks the file whose name carries the newest version code (OTT_DYNAMIC_&lt;version&gt;.jar).
     */
    private File getMaxVersionFile(ArrayList<File> fileList)
    {
        if (fileList != null)
        {
            // maxIndex stays 0 unless some version parses to a later time than the running
            // maximum, so the first file is the fallback. For example, with files A then B, both
            // later than the starting threshold and B later than A: A wins at i=0, then B replaces
            // it at i=1, and B is returned. Names that are not three parts, or that fail to parse,
            // are skipped with the exception printed.
            int maxIndex = 0;
            String maxVersionCode = "20150919";

            if (fileList.size() > 1)
            {
                for (int i = 0; i < fileList.size(); i++)
                {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

                    String fileName = fileList.get(i).getName();
                    String subFileName = fileName.substring(0, fileName.lastIndexOf("."));
                    String[] arr = subFileName.split("_");

                    if (arr.length == 3)
                    {
                        try
                        {
                            String versionCode = arr[2];

                            long preVersionCode = simpleDateFormat.parse(maxVersionCode).getTime();
                            long curVersionCode = simpleDateFormat.parse(versionCode).getTime();

                            if (curVersionCode > preVersionCode)
                            {
                                maxIndex = i;
                                maxVersionCode = versionCode;
                            }
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                return fileList.get(maxIndex);
            }
            else if (fileList.size() == 1)
            {
                // A single file is returned without checking its name or version.
                return fileList.get(0);
            }
        }

        return null;
    }

    /**
     * Downloads to <folder>OTT_DYNAMIC_<versionCode>.jar, passing this as both status and progress
     * listener. A null URL, or one without '/', is reported as DOWNLOAD_FAIL and no download
     * starts.
     */
    private void updateDynamicJar()
    {
        if (mDownloadUrl != null)
        {
            int lastIndex = mDownloadUrl.lastIndexOf('/');

            if (lastIndex != -1)
            {
                DownloadController.getInstance().startDownload(mDownloadUrl,
                                mDynamicSaveDirPath + "OTT_DYNAMIC_" + mDownloadVersionCode + ".jar", 0L, 0L, 0, null,
                                this, this);
            }
            else
            {
                if (mCallback != null)
                {
                    mCallback.onDynamicDownloadStatusChanged(DOWNLOAD_FAIL);
                }
            }
        }
        else
        {
            if (mCallback != null)
            {
                mCallback.onDynamicDownloadStatusChanged(DOWNLOAD_FAIL);
            }
        }
    }

    /**
     * Cancels by the URL from the last parsed reply.
     */
    public void cancelUpdate()
    {
        DownloadController.getInstance().cancelDownload(mDownloadUrl);
    }

    /**
     * optInt gives 0 and optString gives "" for missing keys. A reply without "code" therefore
     * counts as 0, and a missing "url" leaves mDownloadUrl empty, which onHttpResponse checks.
     * Returns -255 when the text is null or not JSON; the two fields then keep their previous
     * values.
     */
    public int processDynamicResponse(String response)
    {
        if (response != null)
        {
            JSONObject json;

            try
            {
                json = new JSONObject(response);
                int code = json.optInt("code");
                mDownloadUrl = json.optString("url");
                mDownloadVersionCode = json.optString("versionCode");

                return code;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return -255;
    }

    @Override
    public void onHttpResponse(int command, HttpMessage message)
    {
        if (command == DYNAMIC_API_COMMAND)
        {
            try
            {
                // HttpMessageUtil.getString returns null for a failed request, which is reported
                // as a response with no new jar.
                String response = HttpMessageUtil.getString(message);

                if (response != null)
                {
                    // Only code 0 with a non-empty URL means a new jar. The callback hears true
                    // before updateDynamicJar starts, so the jar is not on disk yet;
                    // DynamicClassLoaderHelper waits for the download status instead.
                    if (processDynamicResponse(response) == 0 && !TextUtils.isEmpty(mDownloadUrl))
                    {
                        if (mCallback != null)
                        {
                            mCallback.onDynamicResponse(true, response);
                        }

                        updateDynamicJar();
                    }
                    else
                    {
                        if (mCallback != null)
                        {
                            mCallback.onDynamicResponse(false, response);
                        }
                    }
                }
                else
                {
                    if (mCallback != null)
                    {
                        mCallback.onDynamicResponse(false, response);
                    }
                }
            }
            catch (IOException e)
            {
                // An IOException while reading or unzipping the reply goes to onDynamicException
                // rather than onDynamicResponse.
                e.printStackTrace();

                if (mCallback != null)
                {
                    mCallback.onDynamicException(e);
                }
            }
        }
    }

    @Override
    public void onDownloadStatusChange(String url, int code)
    {
        if (mCallback != null)
        {
            // Download code 0 maps to DOWNLOAD_DONE; any other code maps to DOWNLOAD_FAIL.
            if (code == 0)
            {
                mCallback.onDynamicDownloadStatusChanged(DOWNLOAD_DONE);
            }
            else
            {
                mCallback.onDynamicDownloadStatusChanged(DOWNLOAD_FAIL);
            }
        }

        // On failure the partly written jar is deleted. Its path is rebuilt from
        // mDynamicSaveDirPath and mDownloadVersionCode, not from url, so the newest-jar lookup
        // then falls back to an earlier jar.
        if (code != 0 && mDownloadUrl != null)
        {
            int lastIndex = mDownloadUrl.lastIndexOf('/');

            if (lastIndex != -1)
            {
                File file = new File(mDynamicSaveDirPath + "OTT_DYNAMIC_" + mDownloadVersionCode + ".jar");
                file.delete();
            }
        }
    }

    @Override
    public void onProgressChange(long total, long currentSize)
    {
        // total and currentSize are forwarded as max and progress.
        if (mCallback != null)
        {
            mCallback.onDynamicDownloadProgressChanged(total, currentSize);
        }
    }

    /**
     * Sequence seen by a caller: onDynamicResponse after the reply, then download status and
     * progress only when isNewDex was true. onDynamicException is called when the request cannot
     * be read or sent.
     */
    public static interface IDynamicClassLoaderCallback
    {
        public void onDynamicResponse(boolean isNewDex, String response);

        public void onDynamicException(Exception e);

        public void onDynamicDownloadStatusChanged(int status);

        public void onDynamicDownloadProgressChanged(long max, long progress);
    }
}
