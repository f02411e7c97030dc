/*
 * Builds Resources for an uninstalled plugin APK. A new AssetManager is pointed at the file
 * through reflected addAssetPath, the package name is read from the manifest tag, and the host's
 * display metrics and configuration are reused so values resolve for the same screen. Every
 * failure leaves as a RuntimeException.
 */
package com.sdk.commplatform.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

public class PluginApk {
    private String packageName;
    private Resources resources;
    private AssetManager assets;

    PluginApk(String packageName, Resources resources, AssetManager assets) {
        this.packageName = packageName;
        this.resources = resources;
        this.assets = assets;
    }


    public Resources getResources() {
        return resources;
    }

    public static PluginApk loadApk(Context context, String apk) {
        XmlResourceParser parser = null;
        try {
            // AssetManager's constructor is not public API, so both creating it and adding the
            // path go through reflection.
            AssetManager am = AssetManager.class.newInstance();
            Method addAssetPath = am.getClass().getMethod("addAssetPath", new Class[]{String.class});
            addAssetPath.invoke(am, new Object[]{apk});
            String packageName = null;
            parser = am.openXmlResourceParser("AndroidManifest.xml");
            parseLoop:
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.nextToken()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("manifest".equals(parser.getName())) {
                            packageName = parser.getAttributeValue(null, "package");
                            break parseLoop;
                        }
                }
            }
            parser.close();
            // Nulling the parser after closing keeps the finally block from closing it a second
            // time.
            parser = null;
            if (packageName == null) {
                throw new RuntimeException("package not found in AndroidManifest.xml [" + apk + ']');
            }

            Resources hostResources = context.getResources();
            Resources resources = new Resources(am, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
            PluginApk instance = new PluginApk(packageName, resources, am);
            return instance;
        } catch (Exception ex) {
            // Runtime exceptions, including the missing-package one, pass through unchanged.
            // Checked ones are wrapped.
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

    }

}
