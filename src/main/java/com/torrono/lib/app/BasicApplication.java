/*
 * Runs the base application startup, then sets the shared application mode code to HYBRID.
 */
package com.torrono.lib.app;

import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.web.app.BaseApplication;

public class BasicApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseConfig.APP_MODE_CODE = "HYBRID";
    }
}
