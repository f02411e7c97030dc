/*
 * Turns the check-and-download sequence of DynamicClassLoader into one answer: a DexClassLoader
 * for the newest local jar, or null when there is none. getDexClassLoaderFromDynamicJar stores the
 * context and result callback, then starts the check. The loader is delivered when the reply
 * reports no new jar, when the request fails, or when a started download ends.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.Context;

import dalvik.system.DexClassLoader;

public class DynamicClassLoaderHelper implements DynamicClassLoader.IDynamicClassLoaderCallback
{
    private Context mCon;

    public void getDexClassLoaderFromDynamicJar(final Context con, String channelCode, String apiUrl,
                    IDynamicDexClassLoaderCallback callback)
    {
        // Both fields are set before the check starts because every reply handler reads them.
        mCon = con;
        mDexClassLoaderCallback = callback;
        DynamicClassLoaderUtil.startLoadDynamic(con, channelCode, apiUrl, this);
    }

    public static interface IDynamicDexClassLoaderCallback
    {
        public void onDynamicResponse(DexClassLoader classLoader);
    }

    private IDynamicDexClassLoaderCallback mDexClassLoaderCallback;

    @Override
    public void onDynamicResponse(boolean isNewDex, String response)
    {
        // true means a download is about to start; the loader is built later in
        // onDynamicDownloadStatusChanged, once the file is complete.
        if (!isNewDex)
        {
            DexClassLoader dexClassLoader = DynamicClassLoaderUtil.getDynamicDexClassLoader(mCon);

            if (mDexClassLoaderCallback != null)
            {
                mDexClassLoaderCallback.onDynamicResponse(dexClassLoader);
            }
        }
    }

    @Override
    public void onDynamicException(Exception e)
    {
        DexClassLoader dexClassLoader = DynamicClassLoaderUtil.getDynamicDexClassLoader(mCon);

        if (mDexClassLoaderCallback != null)
        {
            mDexClassLoaderCallback.onDynamicResponse(dexClassLoader);
        }
    }

    @Override
    public void onDynamicDownloadStatusChanged(int status)
    {
        // A failed download has already deleted its partial file, so the loader then wraps the
        // newest earlier jar, or is null.
        if (status == DynamicClassLoader.DOWNLOAD_DONE || status == DynamicClassLoader.DOWNLOAD_FAIL)
        {
            DexClassLoader dexClassLoader = DynamicClassLoaderUtil.getDynamicDexClassLoader(mCon);

            if (mDexClassLoaderCallback != null)
            {
                mDexClassLoaderCallback.onDynamicResponse(dexClassLoader);
            }
        }
    }

    @Override
    public void onDynamicDownloadProgressChanged(long max, long progress)
    {

    }
}
