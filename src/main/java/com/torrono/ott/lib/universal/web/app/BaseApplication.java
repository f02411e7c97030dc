/*
 * Runs app-wide setup when the process starts. BaseConfig.initConfig is called first, so anything
 * it sets is already in place when initChannelCharacteristics reads BaseConfig.CHANNEL_CODE and
 * the package name to do per-channel setup. The logging library is configured last. The other
 * lifecycle overrides only pass through to Application.
 */
package com.torrono.ott.lib.universal.web.app;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.torrono.ott.lib.log.Builder;
import com.torrono.ott.lib.log.LogConfig;
import com.torrono.ott.lib.log.utils.DateUtil;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.util.DomyboxDeviceInfo;
import com.mirono.sdk.MironoSdk;
import com.xiaomi.mistatistic.sdk.b_2;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BaseConfig.initConfig(this);
        initChannelCharacteristics();
        // Logging setup uses level 5, turns debug mode and the master switch on, caches logs
        // locally under "LutongCache" for 3 days, turns upload off, and ends file names with
        // ".txt". The date prefix is taken once here, so it stays at the start date for as long as
        // the process runs.
        Builder builder = new Builder()
                .setLogLevel(5)
                .setLogDebugMode(true)
                .setMasterSwitch(true)
                .setCache(true)
                .setUpload(false)
                .setCachePath("LutongCache")
                .setCacheDay(3)
                .setPrefix(DateUtil.getCurTime(DateUtil.FORMAT_YYYY_MM_DD))
                .setSuffix(".txt");
        // This runs after channel setup, so the channel step logs its own messages straight
        // through android.util.Log.
        LogConfig.init(getApplicationContext(), builder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Only the "domybox", "xiaomi" and "heilongjiang_gd" channels do anything here. "alibaba", any
     * other code, a null code, or a xiaomi build with an unlisted package name does nothing. The
     * literal comes first in each equals, so a null CHANNEL_CODE cannot throw.
     */
    private void initChannelCharacteristics() {
        // Logged at error level on every start, with the channel code and package name that
        // together pick the branch below.
        Log.e("BaseApplication", String.format("initChannelCharacteristics, BaseConfig.CHANNEL_CODE=%s, getPackageName()=%s ", BaseConfig.CHANNEL_CODE, getPackageName()));
        if (!"alibaba".equals(BaseConfig.CHANNEL_CODE)) {
            if ("domybox".equals(BaseConfig.CHANNEL_CODE)) {
                // Device code setup runs only for the domybox channel, and it gets the application
                // context.
                DomyboxDeviceInfo.initDeviceCode(getApplicationContext(), "lt_user_id");
            } else if ("heilongjiang_gd".equals(BaseConfig.CHANNEL_CODE)) {
                // its player plays through the Mirono SDK's local proxy (NativePlayer)
                MironoSdk.getInstance().start2(getApplicationContext(), "");
            } else if ("xiaomi".equals(BaseConfig.CHANNEL_CODE)) {
                // Xiaomi statistics are initialized with the app id and key of the running package
                if ("com.torrono.kalaok2".equals(getPackageName())) {
                    // Each listed package makes the same call with the channel code as the last
                    // argument. Only the health package also logs afterwards.
                    b_2.a(getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", BaseConfig.CHANNEL_CODE);
                } else if ("com.torrono.ott.health".equals(getPackageName())) {
                    b_2.a(getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", BaseConfig.CHANNEL_CODE);
                    Log.e("BaseApplication", "MiStatInterface.initialize");
                } else if ("com.torrono.ott.ggly".equals(getPackageName())) {
                    b_2.a(getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", BaseConfig.CHANNEL_CODE);
                } else if ("com.torrono.ott.lama".equals(getPackageName())) {
                    b_2.a(getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", BaseConfig.CHANNEL_CODE);
                } else if ("com.torrono.ott.ysj".equals(getPackageName())) {
                    b_2.a(getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", BaseConfig.CHANNEL_CODE);
                } else if ("com.torrono.ott.erge".equals(getPackageName())) {
                    b_2.a(getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", BaseConfig.CHANNEL_CODE);
                }
            }
        }
    }

}
