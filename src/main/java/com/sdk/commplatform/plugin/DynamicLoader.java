/*
 * Decides which plugin APK path later loading should use: a fresh copy of the bundled raw "tvsdk"
 * resource in the private cache directory, or an earlier downloaded file. loadSdk sets apkName
 * from the channel, refreshes the cache copy, then compares the static version read from the
 * encrypted raw "channel" resource with the one saved in VersionStore. A changed version deletes
 * the download and picks the cache copy. A matching version goes through judgeLoadDynamicApk and
 * judgeStaticAndDynamic, which check the download's SHA-256 against the saved hash and its
 * embedded ext version. Each branch writes the shared dynamicPath that getDynamicPath returns, and
 * every file helper depends on apkName, so loadSdk must run first.
 */
package com.sdk.commplatform.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sdk.commplatform.core.codec.CodecKeys;
import com.sdk.commplatform.core.codec.CodecUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.jar.JarFile;

public final class DynamicLoader {

    /**
     * Set by the first loadSdk call and never cleared, so later calls skip all work; getCacheFile
     * and getDownloadFile build their file names from it.
     */
    private static volatile String apkName = null;
    //程序动态加载的sdk路径
    private static volatile String dynamicPath = "";
    /**
     * Entry inside the downloaded APK that readExtVersionFromJar opens to find the ext version.
     */
    private static String configPath = "res/raw/config.properties";

    /**
     * 将 raw 中的 tvsdk 拷贝到插件 cache 目录，再比较当前静态版本号与上一次保存的静态版本号：
     * 一致则判断下载的插件能否动态加载；不一致则保存当前静态版本号、删除下载文件并加载本地缓存。
     *
     * @param context   上下文
     * @param channelId 渠道号，插件文件名为 channelId + ".apk"
     */
    public static void loadSdk(final Context context, final String channelId) throws InvalidKeyException, NoSuchAlgorithmException, Exception {
        // Only a call made while apkName is still empty does anything, so the channel passed to
        // the first call fixes the file name for the rest of the process.
        if (StringUtil.isEmpty(apkName)) {
            apkName = channelId + ".apk";
            //每次都重新拷贝本地sdk
            copyCacheSdkFromRaw(context);
            //获得当前静态版本
            final String currentStaticVersion = readStaticVersion(context);
            //获得上一次静态版本
            final String lastStaticVersion = CodecUtil.decryptToString(CodecUtil.decodeString(VersionStore.getStaticVersion(context)), CodecKeys.primaryKey());
            Log.d("SdkUtils", "currentStaticVersion = " + currentStaticVersion + ",lastStaticVersion = " + lastStaticVersion);
            // A missing saved version counts as a change. For example, saved "3" with current "4"
            // saves "4", drops the download and picks the cache copy.
            if (StringUtil.isEmpty(lastStaticVersion) || !lastStaticVersion.equals(currentStaticVersion)) {
                VersionStore.saveStaticVersion(context, CodecUtil.encodeBytes(CodecUtil.encrypt(currentStaticVersion, CodecKeys.primaryKey())));
                // The download was matched against the previous static version, so it is removed
                // rather than checked again.
                deleteDownFile(context);
                dynamicPath = getCacheFile(context).getAbsolutePath();
            } else {
                //判断下载文件加载是否适配当前的静态库
                judgeLoadDynamicApk(context, currentStaticVersion);
            }
        }
    }


    /**
     * 动态加载判断，判断下载的文件与当前静态库是否适配
     * @param context 上下文
     * @param currentStaticVersion 当前静态版本
     */
    private static void judgeLoadDynamicApk(Context context, final String currentStaticVersion) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, Exception {
        Log.d("SdkUtils", "judgeLoadDynamicApk");
        final File downFile = getDownloadFile(context);
        if (downFile.exists()) {
            final String downamicfileStr = getDownloadFile(context).getAbsolutePath();
            final String lastDownHash = CodecUtil.decryptToString(CodecUtil.decodeString(VersionStore.getSdkFileHash(context)), CodecKeys.primaryKey()); //解密上一次保存的下载文件hash
            // Hashes the whole file on every start. IO errors propagate out of loadSdk.
            final String currentDownHash = IoUtils.fileSha256(downamicfileStr);
            Log.d("SdkUtils", "lastDownHash = " + lastDownHash + "currentDownHash = " + currentDownHash);
            // Only an exact match with the saved hash lets the download go on to the version
            // check. Any other result falls back to the cache copy.
            if (StringUtil.isEmpty(lastDownHash) || !lastDownHash.equals(currentDownHash)) {
                //如果上一次下载hash为空或者与本次不一致，则静态加载
                dynamicPath = getCacheFile(context).getAbsolutePath();
            } else {
                judgeStaticAndDynamic(context, downamicfileStr, currentStaticVersion);
            }
        } else {
            //如果下载不存在，则本地加载
            dynamicPath = getCacheFile(context).getAbsolutePath();
        }
    }

    /**
     * 根据静态版本号判断是否适配动态sdk 库
     * @param context 上下文
     * @param filePath 路径
     * @param currentStaticVersion 当前静态版本库
     */
    private static void judgeStaticAndDynamic(Context context, String filePath, String currentStaticVersion) {
        // Returns "" when the entry cannot be read or decrypted, and may return null when the key
        // is absent.
        String extVersion = DynamicLoader.readExtVersionFromJar(filePath);//从jar中读取扩展
        //如果适配，则动态加载
        if (!StringUtil.isEmpty(extVersion) && extVersion.contains(currentStaticVersion)) {
            Log.d("SdkUtils", "doJudgeStaticAndDynamic is adapt");
            dynamicPath = filePath;
        } else {
            Log.d("SdkUtils", "doJudgeStaticAndDynamic is not adapt");
            //如果不适配，则加载本地
            dynamicPath = getCacheFile(context).getAbsolutePath();
        }
    }


    /**
     * 静态版本号变化时，删除已下载的插件文件
     */
    private static void deleteDownFile(Context context) {
        Log.d("SdkUtils", "deleteDownFile");
        final File downFile = getDownloadFile(context);
        if (downFile.exists())
            downFile.delete();
    }

    /**
     * 拷贝资源目录下的压缩包到私有目录下
     */
    private static void copyCacheSdkFromRaw(Context context) {
        // The old copy is removed first, so a failed copy leaves no stale file behind.
        File cacheFile = getCacheFile(context);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        try {
            copyTvsdkToCache(context);
            Log.d("SdkUtils", "copyCacheSdkFromRaw");
        } catch (IOException e) {
            // Copy failures are only printed, and loadSdk still goes on to point at the cache
            // file.
            e.printStackTrace();
        }
    }

    /**
     * 读取当前静态版本号
     */
    public static String readStaticVersion(Context context) {
        // Reads the raw "channel" resource, decrypts all of it with the primary key and parses the
        // result as properties. Returns "" if the key is absent or any step throws.
        Properties properties = new Properties();
        InputStream inputStream = null;
        String currentSdkStaticVersion = "";
        try {
            inputStream = context.getResources().openRawResource(
                    context.getResources().getIdentifier("channel", "raw",
                            context.getPackageName()));
            // A missing resource gives identifier 0, so openRawResource throws and the catch below
            // returns "".
            String value = CodecUtil.decryptToString(IoUtils.readBytes(inputStream),
                    CodecKeys.primaryKey());
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    value.getBytes("UTF-8"));
            properties.load(bais);
            String curVersion = properties.getProperty("CurrentSdkStaticVersion");
            if (curVersion != null) {
                currentSdkStaticVersion = curVersion;
            }
            Log.i("SdkUtils", "CurrentSdkStaticVersion = "
                    + curVersion);
        } catch (Exception e) {
            Log.e("SdkUtils", "readChannelConfig exception ", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("SdkUtils", "e = ", e);
                }
            }
        }
        return currentSdkStaticVersion;
    }

    /**
     * 从jar中读取扩展版本
     */
    private static String readExtVersionFromJar(String filePath) {
        Log.d("SdkUtils", "readConfig filePath = " + filePath);
        String extVersion = "";
        Properties properties = new Properties();
        InputStream inputStream = null;
        JarFile jarFile = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // Loads the whole entry into memory in 1 KB chunks before decrypting it with the
            // secondary key.
            byte[] bufs = new byte[1024];
            jarFile = new JarFile(filePath);
            // If the entry is absent, the stream cannot be opened and the catch turns the result
            // into "".
            inputStream = jarFile.getInputStream(jarFile.getEntry(configPath));
            outputStream = new ByteArrayOutputStream();
            int len = -1;
            while ((len = inputStream.read(bufs)) > 0) {
                outputStream.write(bufs, 0, len);
            }
            byte[] byteArr = outputStream.toByteArray();
            byteArr = CodecUtil.decrypt(byteArr, CodecKeys.secondaryKey());
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArr);
            properties.load(bais);
            extVersion = properties.getProperty("SdkStaticVersionExt");
            Log.d("SdkUtils", "readConfig SdkStaticVersionExt = " + extVersion);
        } catch (Exception e) {
            e.printStackTrace();
            extVersion = "";
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return extVersion;
    }


    /**
     * Opens the raw resource named "tvsdk" and writes it over the cache file. Both streams are
     * closed even on failure, and the IOException reaches copyCacheSdkFromRaw.
     */
    private static void copyTvsdkToCache(Context context) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            Resources resources = context.getResources();
            in = resources.openRawResource(resources.getIdentifier("tvsdk", "raw", context.getPackageName()));
            final File cacheFile = getCacheFile(context);
            out = new FileOutputStream(cacheFile);
            IoUtils.copy(in, out);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Resolves to plugin/cache/<apkName> under the app's private dir and creates the cache folder
     * if needed.
     */
    private static File getCacheFile(Context context) {
        File pluginDir = getPluginDir(context);
        File dir = new File(pluginDir, "cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, apkName);
    }

    /**
     * Same file name as the cache copy, but inside plugin/download.
     */
    public static File getDownloadFile(Context context) {
        return new File(getDownloadDir(context), apkName);
    }

    public static File getDownloadDir(Context context) {
        File pluginDir = getPluginDir(context);
        File dir = new File(pluginDir, "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns whatever loadSdk last chose. Callers must run loadSdk first to get a real path.
     */
    public static String getDynamicPath() {
        Log.d("SdkUtils", "load dynamic path = " + dynamicPath);
        return dynamicPath;
    }

    private static File getPluginDir(Context context) {
        // getDir gives a private directory for "plugin" that all the cache and download paths sit
        // under.
        File dir = context.getDir("plugin", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


}
