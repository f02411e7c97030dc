/*
 * Checks that starting the Robolectric application fills BaseConfig's static fields and stores the
 * channel code under channelCode in the lmwc preferences, then that a later BaseConfig.initConfig
 * call takes the channel from those preferences instead.
 */
package com.torrono.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.torrono.ott.lib.universal.common.config.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicApplicationTest {

    @Test
    public void startSetsConfigAndKeepsTheSavedChannel() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BasicApplication);
        // The channel read at start and the one written to preferences must agree; the second half
        // then changes only the stored value.
        assertEquals("shafa", BaseConfig.CHANNEL_CODE);
        assertEquals("shafa", app.getSharedPreferences("lmwc", Context.MODE_PRIVATE).getString("channelCode", null));
        assertEquals("HYBRID", BaseConfig.APP_MODE_CODE);
        assertEquals("http://cdn.example/lmwc-res/login.html?1=1", BaseConfig.EPG_HOME_SERVER);
        assertEquals("http://api.example:8400/lmwc-api/gsg/app/check-apk-upgrade", BaseConfig.APK_UPDATE_SERVER_NEW);
        assertTrue(BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED);

        // the next start reads the channel saved before
        app.getSharedPreferences("lmwc", Context.MODE_PRIVATE).edit().putString("channelCode", "skyworth").commit();
        // Calling initConfig again plays the part of a new start on the same device.
        BaseConfig.initConfig(app);
        assertEquals("skyworth", BaseConfig.CHANNEL_CODE);
    }
}
