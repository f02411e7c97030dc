/*
 * Holds app-wide settings as mutable static fields that start with defaults and are overwritten by
 * initConfig, which has to run with a valid Context before other code reads the server addresses.
 * initConfig loads or seeds the channel code in local preferences and sets fixed server roots. It
 * then derives the home page and update endpoints from those roots and reads the product flavor
 * from manifest meta-data through getAppMetaData.
 */
package com.torrono.ott.lib.universal.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torrono.ott.lib.log.utils.SPUtils;
import com.torrono.ott.lib.universal.common.util.AppUtil;

public class BaseConfig {

    public static final String PRODUCT_FLAVOR_STANDALONE = "standalone";
    public static final String PRODUCT_FLAVOR_PLUGIN = "plugin";

    public static String PRODUCT_CODE = "blkg";
    public static String APP_CODE = "DEFAULT_APP_CODE_PLACEHOLDER";
    public static String USER_ID;

    public static boolean IS_DEBUG = true;
    public static String CHANNEL_CODE;
    public static boolean IS_CROSSWALK_ENABLED;
    public static boolean IS_WHITELIST_ENABLED;

    /**
     * Empty by default and not set by initConfig; CrosswalkManager posts its compatibility query
     * here and gets no response while it stays empty.
     */
    @Deprecated
    public static String PLATFORM_SERVER = "";
    public static String EPG_SERVER;
    public static String API_SERVER;
    public static String IMAGE_SERVER;

    public static String APK_UPDATE_SERVER;
    public static String APK_UPDATE_SERVER_NEW;
    public static String EPG_API_SERVER;
    public static String EPG_HOME_SERVER;

    public static String NET_ERROR_PAGE = "file:///android_asset/html/net_error.html";

    public static String WELCOME_IMAGE_DIR;
    public static boolean IS_APK_AUTHORIZED = true;

    public static String PACKAGE_NAME;
    public static boolean IS_KILL_APK_ON_HOME_KEY_PRESSED = true;

    /**
     * 是否由 EPG 捕获并处理所有 电视遥控按键事件
     */
    public static boolean IS_HANDLE_ALL_KEY_BY_EPG = false;
    public static String APP_MODE_CODE = "HYBRID";

    public static int MEDIA_PLAYER_TYPE = 0;
    public static String MEDIA_PLAYER_CODE = "NATIVE";

    public static String PRODUCT_FLAVOR = "standalone";
    public static String UPDATE_TYPE = "plugin";

    public static boolean NEED_INTERCEPT_KEY_EVENT = false;
    public static String ORDER_URL = "";

    public static String KEY_WEB_URL = "";

    public static String apiToken = "";

    /**
     * A null Context leaves every field at its prior value. Calling it again reassigns the same
     * values, except the channel code, which comes from preferences.
     */
    public static void initConfig(Context context) {
        if (context == null) {
            return;
        }
        PACKAGE_NAME = context.getPackageName();
        // Runs before CHANNEL_CODE is loaded below, so it receives whatever CHANNEL_CODE held
        // before this call.
        USER_ID = AppUtil.getUserId(context, "lt_user_id", CHANNEL_CODE);
        // 渠道号在本地记忆，首次使用默认渠道号并保存
        PRODUCT_CODE = "lmwc".trim();
        // PRODUCT_CODE names the preference store here, so it must be assigned first. An empty
        // stored value counts as missing and is replaced by the default, which is then saved so
        // later runs reuse it.
        CHANNEL_CODE = SPUtils.getString(context, PRODUCT_CODE, "channelCode", "");
        if (TextUtils.isEmpty(CHANNEL_CODE)) {
            CHANNEL_CODE = "shafa".trim();
            SPUtils.putString(context, PRODUCT_CODE, "channelCode", CHANNEL_CODE);
        }

        EPG_SERVER = "http://cdn.example/lmwc-res/login.html".trim();
        API_SERVER = "http://api.example:8400/lmwc-api/".trim();
        IMAGE_SERVER = "http://cdn.example/lmwc-res/".trim();
        ORDER_URL = "http://cdn.example/lmwc-res/order.html".trim();

        // A server value that already names a page gets only the query suffix, while a directory
        // root gets login.jsp appended. The current value ends in .html, so the home page is that
        // same page plus ?1=1.
        if (EPG_SERVER.endsWith(".html") || EPG_SERVER.endsWith(".jsp")) {
            EPG_HOME_SERVER = EPG_SERVER + "?1=1";
        } else {
            EPG_HOME_SERVER = EPG_SERVER + "login.jsp?1=1";
        }
        // These endpoints are plain concatenations, so API_SERVER must keep its trailing slash.
        EPG_API_SERVER = API_SERVER + "apk-version/init";
        APK_UPDATE_SERVER = API_SERVER + "apk-version/check";
        APK_UPDATE_SERVER_NEW = API_SERVER + "gsg/app/check-apk-upgrade";
        IS_KILL_APK_ON_HOME_KEY_PRESSED = true;
        IS_HANDLE_ALL_KEY_BY_EPG = false;
        IS_CROSSWALK_ENABLED = false;
        IS_WHITELIST_ENABLED = false;
        IS_DEBUG = false;

        MEDIA_PLAYER_CODE = "IJKPLAYER".trim();
        // Replaces the standalone default with the manifest value, which becomes null when the
        // meta-data key is absent.
        PRODUCT_FLAVOR = getAppMetaData(context, "PRODUCT_FLAVOR_CODE");
        APP_CODE = "APP_CODE_PLACEHOLDER".trim();
        UPDATE_TYPE = "plugin".trim();
    }

    /**
     * Returns null for a null Context, an empty key, a missing meta-data bundle or key, or an
     * unknown package name. Bundle.getString also yields null when the stored value is not a
     * string.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo;
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }

}
