/*
 * Loads plugin classes from the dex or APK path given to the single process-wide instance, asking
 * the host class loader first and only then its own dex.
 */
package com.sdk.commplatform.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {

    private static PluginClassLoader instance = null;

    PluginClassLoader(String dexPath, String optimizedDirectory,
                      String libraryPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libraryPath, parent);
    }

    @SuppressLint("NewApi")
    @Override
    protected Class<?> loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        Class<?> clazz = this.findLoadedClass(name);

        if (clazz == null) {
            String className = name;
            try {
                // Parent first, so a class present in both host and plugin always resolves to the
                // host's copy.
                clazz = getParent().loadClass(className);
            } catch (ClassNotFoundException e) {
                // not in the parent, look in the plugin itself below
            }
            if (clazz == null) {
                // Throws ClassNotFoundException when neither loader has the class.
                clazz = findClass(className);
            }
        }

        return clazz;
    }

    /**
     * The first call fixes the path for good. Later calls ignore both arguments. The optimized dex
     * goes in the APK's own folder, for example plugin/cache.
     */
    public static synchronized PluginClassLoader getInstance(Context context,
                                                             String path) {
        if (instance == null) {
            instance = new PluginClassLoader(path, IoUtils.parentDir(path), null,
                    context.getClassLoader());
            Log.i("SdkClassLoader", "loader == null");
        } else {
            Log.i("SdkClassLoader", "loader != null");
        }
        return instance;
    }
}
