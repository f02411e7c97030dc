/*
 * Static entry points that tie a Context to the DynamicClassLoader singleton, whose folder is the
 * app's private "dynamic" directory. startLoadDynamic builds a JSON request from the newest local
 * jar's version, the package name and a channel code, then posts it. getDynamicDexClassLoader
 * wraps the newest jar on disk in a DexClassLoader. getDynamicFilePath and getDynamicVersion read
 * the same newest-jar lookup.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicClassLoaderUtil
{
    public static void startLoadDynamic(Context con, String channelCode, String apiUrl,
                    DynamicClassLoader.IDynamicClassLoaderCallback callback)
    {
        if (con != null)
        {
            DynamicClassLoader dynamicLoader = null;
            dynamicLoader = DynamicClassLoader.getInstance(getDynamicDirPath(con));

            // With no local jar the fixed fallback version is sent. jarFileName follows the
            // OTT_DYNAMIC_<version>.jar pattern that DynamicClassLoader saves under.
            String versionCode = getDynamicVersion(con);

            if (versionCode == null)
            {
                versionCode = "20150921";
            }

            String appCode = con.getPackageName();
            String jarFileName = "OTT_DYNAMIC_" + versionCode + ".jar";

            JSONObject upDatePostJson = new JSONObject();

            try
            {
                upDatePostJson.put("versionCode", versionCode);
                upDatePostJson.put("packageName", appCode);
                upDatePostJson.put("channelCode", channelCode);
                upDatePostJson.put("jarFileName", jarFileName);

                dynamicLoader.checkDynamicJar(apiUrl, upDatePostJson.toString(), callback);
            }
            catch (JSONException e)
            {
                // Errors reach the caller through onDynamicException; nothing is thrown.
                if (callback != null)
                {
                    callback.onDynamicException(e);
                }

                e.printStackTrace();
            }
        }
        else
        {
            if (callback != null)
            {
                callback.onDynamicException(new Exception("context is null"));
            }
        }
    }

    /**
     * Returns null when the context is null, no jar is found, or the found path no longer exists.
     */
    public static DexClassLoader getDynamicDexClassLoader(Context con)
    {
        if (con != null)
        {
            String currentJarPath = getDynamicFilePath(con);

            if (!TextUtils.isEmpty(currentJarPath))
            {
                File currentJarFile = new File(currentJarPath);

                if (currentJarFile.exists())
                {
                    // Optimized dex output goes to the private "dex" directory. The parent is the
                    // context's class loader, so the jar's classes can resolve the app's classes.
                    // A null library path means no native library folder.
                    File dexOutputDir = con.getApplicationContext().getDir("dex", 0);
                    DexClassLoader classLoader = new DexClassLoader(currentJarPath, dexOutputDir.getAbsolutePath(),
                                    null, con.getClassLoader());
                    return classLoader;
                }
            }
        }

        return null;
    }

    public static String getDynamicFilePath(Context con)
    {
        if (con != null)
        {
            return DynamicClassLoader.getInstance(getDynamicDirPath(con)).getDynamicJarFilePath();

        }
        else
        {
            return null;
        }
    }

    public static String getDynamicVersion(Context con)
    {
        if (con != null)
        {
            return DynamicClassLoader.getInstance(getDynamicDirPath(con)).getDynamicJarVersion();

        }
        else
        {
            return null;
        }
    }

    /**
     * The app's private folder that holds the downloaded jar
     */
    private static String getDynamicDirPath(Context con)
    {
        // getDir with mode 0 creates the directory if missing. The trailing separator is required
        // because DynamicClassLoader appends file names directly.
        return con.getDir("dynamic", 0).getAbsolutePath() + File.separator;
    }
}
