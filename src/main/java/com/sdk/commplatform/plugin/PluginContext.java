/*
 * A Context that answers with a plugin's Resources, AssetManager and class loader, falling back to
 * the wrapped base when those are null. createPluginContext builds a fresh android.app.ContextImpl
 * by reflection, either through its copy constructor or through createAppContext fed with the
 * base's main thread and package info. It injects the plugin Resources into mResources, wraps the
 * impl and registers the wrapper as its outer context, so calls made from inside the impl come
 * back through these overrides. Any reflective failure is printed and yields null.
 */
package com.sdk.commplatform.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PluginContext extends ContextWrapper {

    private Resources resources;
    private ClassLoader classLoader;

    public PluginContext(Context base, Resources res) {
        super(base);
        resources = res;
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the plugin Resources so asset lookups match resource lookups.
        return resources == null ? super.getAssets() : resources.getAssets();
    }

    @Override
    public Resources getResources() {
        return resources == null ? super.getResources() : resources;
    }

    @Override
    public ClassLoader getClassLoader() {
        // Stays the base's loader until setClassLoader is given a non-null one.
        return classLoader != null ? classLoader : super.getClassLoader();
    }


    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }


    // Follows the wrapper chain down to the innermost context that has no non-null base.
    private static Object unwrapContext(Context context) {
        Context current = context;

        while (current instanceof ContextWrapper) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == null) {
                break;
            }
            current = base;
        }

        return current;
    }

    public static Context createPluginContext(Context base, Resources resources,
                                              ClassLoader classLoader, String packageName) {
        try {
            Class<?> contextImplClass = Class.forName("android.app.ContextImpl");
            Field fi_mResources = contextImplClass.getDeclaredField("mResources");
            fi_mResources.setAccessible(true);
            Object context = null;
            try {
                // Tries the copy constructor first and falls back to the static factory only when
                // that constructor does not exist.
                Constructor<?> cn_contextImplClass = contextImplClass
                        .getConstructor(contextImplClass);
                context = cn_contextImplClass.newInstance(unwrapContext(base));
            } catch (NoSuchMethodException e) {
                Method m_createAppContext = contextImplClass.getDeclaredMethod(
                        "createAppContext", Class.forName("android.app.ActivityThread"),
                        Class.forName("android.app.LoadedApk"));
                Field fi_mPackageInfo = contextImplClass.getDeclaredField("mPackageInfo");
                Field fi_mMainThread = contextImplClass.getDeclaredField("mMainThread");
                fi_mPackageInfo.setAccessible(true);
                fi_mMainThread.setAccessible(true);
                m_createAppContext.setAccessible(true);
                // createAppContext is static, so the receiver argument is ignored. Both fields are
                // read from the innermost base, which must be a ContextImpl or get throws and the
                // method returns null.
                context = m_createAppContext.invoke(contextImplClass,
                        fi_mMainThread.get(unwrapContext(base)),
                        fi_mPackageInfo.get(unwrapContext(base)));
            }

            // Setting the field on the impl as well as on the wrapper means code holding either
            // one sees the plugin resources.
            fi_mResources.set(context, resources);

            PluginContext pluginContext = new PluginContext((Context) context, resources);
            // An explicit loader wins. Otherwise the base's loader is used, and with both null
            // getClassLoader falls back to the impl's.
            if (classLoader != null) {
                pluginContext.setClassLoader(classLoader);
            } else if (base != null) {
                pluginContext.setClassLoader(base.getClassLoader());
            }

            Method outContextMethod = contextImplClass.getDeclaredMethod("setOuterContext",
                    new Class<?>[]{Context.class});
            outContextMethod.setAccessible(true);
            // Makes the impl report the wrapper as its outer context.
            outContextMethod.invoke(context, pluginContext);
            return pluginContext;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

}
