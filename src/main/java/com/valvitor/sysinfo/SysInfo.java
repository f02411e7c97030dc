/*
 * Reads set-top box and EPG values, mostly Android system properties, through one shared instance.
 * getInstance checks its key and context. On first use it loads android.os.SystemProperties by
 * reflection and fills the static name fields. Most getters pass one of those names to
 * readProperty, which calls SystemProperties.get reflectively. A few getters use the stored
 * context to read Settings.Secure or PackageManager instead, and getCmccPlayerVersion can fall
 * back to a Binder service. Getters rely on a successful getInstance having run first, because the
 * names and the class stay null until then.
 */
package com.valvitor.sysinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.aidl.ICMCCPlayerService;

import java.lang.reflect.Method;

public class SysInfo {
    /**
     * Names stay null until the first successful getInstance; a getter called earlier reaches
     * readProperty with a null class, which logs the error and returns null.
     */
    private static String serialNoKey = null;
    private static String buildFingerprintKey = null;
    private static String modelKey = null;
    private static String incrementalKey = null;

    private static String userIdKey = null;

    private static String provinceKey = null;
    private static String loginKey = null;
    private static String tokenKey = null;

    private static String mobileUserIdKey = null;
    private static String mobileTokenKey = null;
    private static String mobileDeviceIdKey = null;

    private static String indexUrlKey = null;
    private static String indexWsUrlKey = null;
    private static String cmccHomeUrlKey = null;
    private static String authCodeKey = null;
    private static String ecCodeKey = null;
    private static String copyrightIdKey = null;
    private static String ecCorporationCodeKey = null;

    private static String cpCodeKey = null;
    private static String cityCodeKey = null;
    private static String userGroupKey = null;
    private static String accountIdentityKey = null;

    private static String businessParamKey = null;
    private static String fallbackPackage = null;
    private static String sunniwellPackage = null;
    private static String deviceIdKey = null;
    private static String disasterRecoveryKey = null;
    private static String upgradeModeKey = null;
    /**
     * Set by Class.forName in getInstance; readProperty looks up its static get(String) method
     * through this class.
     */
    private static java.lang.Class<?> systemPropertiesClass = null;
    private static SysInfo instance = null;
    /**
     * Static and shared: each successful getInstance overwrites it, so getters use the Context
     * passed most recently.
     */
    private static Context context = null;

    private SysInfo() {
    }

    /**
     * 取得机顶盒序列号
     *
     * @return 序列号
     */
    public String getSerialNo() {
        return readProperty(serialNoKey);
    }

    /**
     * 取得机顶盒编译标识
     */
    public String getBuildFingerprint() {
        return readProperty(buildFingerprintKey);

    }

    /**
     * 取得机顶盒机型代号
     *
     * @return 机型代号
     */
    public String getModel() {
        return readProperty(modelKey);

    }

    /**
     * 取得机顶盒版本号
     *
     * @return 版本号
     */
    public String getBuildIncremental() {
        return readProperty(incrementalKey);
    }

    /**
     * 取得用户ID
     *
     * @return 用户ID，未设置则为空字串
     */
    public String getUserId() {
        return readProperty(userIdKey);
    }

    /**
     * 判断机顶盒用户是否已经登录
     *
     * @return 已登录返回true，否则返回false
     */
    public boolean isLoggedIn() {
        // Only an exact "1" counts; an unset property, any other value, or a failed read (null)
        // gives false.
        return "1".equals(readProperty(loginKey));
    }

    /**
     * 取得授权码
     */
    public String getAuthCode() {
        return readProperty(authCodeKey);
    }

    /**
     * 取得用户令牌
     *
     * @return 用户令牌，未设置则为空字串
     */
    public String getToken() {
        return readProperty(tokenKey);
    }

    /**
     * 取得移动用户ID
     *
     * @return 移动用户ID，未设置则为空字串
     */
    public String getMobileUserId() {
        return readProperty(mobileUserIdKey);
    }

    /**
     * 取得移动用户令牌
     */
    public String getMobileToken() {
        return readProperty(mobileTokenKey);
    }

    /**
     * 取得移动设备标识(DeviceId)
     */
    public String getMobileDeviceId() {
        return readProperty(mobileDeviceIdKey);
    }

    /**
     * 取得省份编码
     *
     * @return 省份编码，未设置则为空字串
     */
    public String getProvince() {
        return readProperty(provinceKey);
    }

    /**
     * 取得CP编码
     *
     * @return CP编码，未设置则为空字串
     */

    public String getCpCode() {
        return readProperty(cpCodeKey);
    }

    /**
     * 取得城市编码
     *
     * @return 城市编码，未设置则为空字串
     */
    public String getCityCode() {
        return readProperty(cityCodeKey);
    }

    /**
     * 获取首页URL，读取epg.indexurl失败或为空时改用epg.indexwsurl
     */
    public String getIndexUrl() {
        String indexUrl = readProperty(indexUrlKey);
        if (TextUtils.isEmpty(indexUrl)) {
            // The fallback value is returned as it is, even when it is also empty or null.
            indexUrl = readProperty(indexWsUrlKey);
        }
        return indexUrl;
    }

    /**
     * 获取Cmcc的home url
     */
    public String getCmccHomeUrl() {
        return readProperty(cmccHomeUrlKey);
    }

    public String getEcCode() {
        return readProperty(ecCodeKey);
    }

    /**
     * 取得版权ID
     */
    public String getCopyrightId() {
        return readProperty(copyrightIdKey);
    }

    /**
     * 取得企业编码
     *
     * @return 企业编码，未设置则为空字串
     */
    public String getEcCorporationCode() {
        return readProperty(ecCorporationCodeKey);
    }

    /**
     * 取得用户组
     */
    public String getUserGroup() {
        return readProperty(userGroupKey);
    }

    /**
     * 从Settings.Secure取得业务参数
     *
     * @return 业务参数
     */

    public String getBusinessParam() {
        // Reads Settings.Secure rather than a system property, so it needs the stored context;
        // Settings.Secure.getString returns null when the key is absent.
        return Settings.Secure.getString(context.getContentResolver(), businessParamKey);
    }


    /**
     * 取得机顶盒SWSettings的版本名
     *
     * @return SWSettings的版本名
     */
    public String getVersionName() {
        String versionName;
        try {
            // Tries the package named in sunniwellPackage first and then fallbackPackage; when
            // neither is installed, a fixed message string is returned instead of a version.
            versionName = context.getPackageManager().getPackageInfo(sunniwellPackage, PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            /* fallback */
            try {
                versionName = context.getPackageManager().getPackageInfo(fallbackPackage, PackageManager.GET_ACTIVITIES).versionName;
            } catch (PackageManager.NameNotFoundException e1) {
                versionName = "unknown,not found SWSettings.";
            }
        }

        return versionName;
    }

    /**
     * 取得机顶盒deviceid
     */

    public String getDeviceId() {
        return readProperty(deviceIdKey);
    }

    /**
     * 从Settings.Secure取得机顶盒配置的升级模式
     *
     * @return 升级模式，未设置则为stable
     */

    public String getUpgradeMode() {
        String upgradeMode = Settings.Secure.getString(context.getContentResolver(), upgradeModeKey);
        // A missing key (null) and an empty value both select the default.
        if (TextUtils.isEmpty(upgradeMode)) {
            /* default value */
            upgradeMode = "stable";
        }
        return upgradeMode;
    }

    /**
     * 获取CMCCPlayer的版本，系统属性中没有时向CMCCPlayerService查询
     *
     * @return 版本，取不到时可能为null
     */
    public String getCmccPlayerVersion() {
        String cmccPlayerVersion = readProperty("ro.cmccplayer.version");
        // The one-argument property read gives an empty string for an unset property and null for
        // a failed read; either one sends the lookup to the CMCCPlayerService binder.
        if (cmccPlayerVersion == null || cmccPlayerVersion.equals("")) {
            // getService returns null when no service is registered under this name, and the empty
            // or null value read above is then returned unchanged.
            IBinder b = ServiceManager.getService("CMCCPlayerService");
            if (b != null) {
                ICMCCPlayerService mService = ICMCCPlayerService.Stub.asInterface(b);
                if (mService != null) {
                    try {
                        // A RemoteException is printed, and the value read earlier is kept.
                        cmccPlayerVersion = mService.getVersion();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cmccPlayerVersion;
    }

    private String readProperty(String name) {
        String value = null;

        try {
            // The Method is looked up again on every call; any exception, including a null class
            // before getInstance, is logged under the GetSysInfo tag and becomes a null return.
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so invoke ignores the receiver argument; the one-argument overload
            // returns an empty string for a property that is not set.
            value = (String) getMethod.invoke(systemPropertiesClass, name);
        } catch (Exception e) {
            Log.e("GetSysInfo", String.valueOf(e.getMessage()));
        }

        return value;
    }

    /**
     * Checks come before any setup: key must equal the literal below and ctx must be non-null.
     * Otherwise the exception is logged and null is returned, and nothing is initialized.
     */
    public static SysInfo getInstance(String key, String license, Context ctx) {
        try {
            if (!"10086".equals(key)) {
                throw new Exception("invalid key!");
            } else if (ctx == null) {
                throw new Exception("invalid context,context cannot be null!");
            }

            // Only the first successful call creates the instance and fills the names; later calls
            // just store the new context.
            if (instance == null) {
                instance = new SysInfo();
                systemPropertiesClass = Class
                        .forName("android.os.SystemProperties");
                instance.context = ctx;

                serialNoKey = "ro.serialno";
                buildFingerprintKey = "ro.build.fingerprint";
                modelKey = "ro.product.model";
                incrementalKey = "ro.build.version.incremental";

                userIdKey = "epg.userid";

                provinceKey = "epg.province";
                loginKey = "epg.login";
                tokenKey = "epg.token";
                mobileUserIdKey = "epg.mobile.userid";
                mobileTokenKey = "epg.mobile.token";
                mobileDeviceIdKey = "epg.mobile.deviceid";

                indexUrlKey = "epg.indexurl";
                indexWsUrlKey = "epg.indexwsurl";
                cmccHomeUrlKey = "epg.cmcchomeurl";
                authCodeKey = "epg.authcode";
                ecCodeKey = "epg.eccode";
                copyrightIdKey = "epg.copyrightid";
                ecCorporationCodeKey = "epg.eccoporationcode";

                cpCodeKey = "epg.cpcode";
                cityCodeKey = "epg.citycode";
                userGroupKey = "epg.usergroup";
                accountIdentityKey = "epg.accountidentity";
                // businessParamKey and upgradeModeKey are keys for Settings.Secure, not system
                // property names.
                businessParamKey = "epg.businessparam";
                fallbackPackage = "";
                sunniwellPackage = "net.sunniwell.app.swsettings.chinamobile";
                deviceIdKey = "ro.deviceid";

                disasterRecoveryKey = "epg.disasterrecovery";
                upgradeModeKey = "upgradeMode";
            } else {
                instance.context = ctx;
            }

            return instance;

        } catch (Exception e) {
            Log.e("GetSysInfo", String.valueOf(e.getMessage()));
            return null;
        }
    }
}
