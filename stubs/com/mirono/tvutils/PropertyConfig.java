/*
 * Stand-in for the Mirono SDK's com.mirono.tvutils.PropertyConfig (vendor library, not served):
 * reads a .properties file from the app's assets; a missing file gives no properties.
 */
package com.mirono.tvutils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyConfig {
    private final Properties properties = new Properties();

    public PropertyConfig(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            Logger.log("PropertyConfig: no " + fileName + ": " + e.getMessage());
        }
    }

    public String getProperty(String key, String defValue) {
        return properties.getProperty(key, defValue);
    }
}
