/*
 * Supports the web-based screens by checking a server for newer APK versions, building the EPG
 * page URL from an Intent and a user id, reading a header map from Intent extras, and testing for
 * any connected network. Two update checks run off the main thread. checkApkUpdate reports through
 * a Handler message whose what value matches the APK_UPDATE_CHECK_* constants. checkApkUpdateNew
 * first fetches an API token into BaseConfig.apiToken when it is empty, then reports through
 * ICheckApkUpdateCallback. The single-argument overload only parses an update description that has
 * already been fetched.
 */
package com.torrono.ott.lib.universal.common.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.util.DeviceIdUtil;
import com.torrono.ott.lib.universal.common.util.Log;
import com.torrono.ott.lib.universal.common.util.SimpleHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web ui加载工具类。
 */
public class WebActivityHelper {

    /**
     * Intent extra key for the page URL that getWebEPGUrl prefers over the configured default.
     */
    public static final String KEY_WEB_URL = "key_web_url";
    public static final String KEY_WEB_HEADER = "key_web_header";
    public static final String KEY_IS_FINISH = "key_is_finish";

    /**
     * 检查Apk版本更新
     *
     * @param checkApkUrl
     * @param channelCode
     * @param apkVersionName
     * @param handler
     */
    public static void checkApkUpdate(final String checkApkUrl, final String channelCode, final String apkVersionName, final Handler handler) {
        // With no handler there is nowhere to report, so the check is not started at all.
        if (null == handler) {
            return;
        }

        // Reported synchronously on the caller's thread with code 5, the value of
        // APK_UPDATE_CHECK_WRONG_PARAMS.
        if (TextUtils.isEmpty(checkApkUrl) || TextUtils.isEmpty(channelCode) || TextUtils.isEmpty(apkVersionName)) {
            Message m = new Message();
            m.what = 5;
            m.obj = "参数不正确";
            handler.sendMessage(m);
            return;
        }

        // The network call runs on a new thread, and results reach the caller as messages handled
        // on the handler's looper thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message m = new Message();
                // The arguments after the result type are key/value pairs for the request body:
                // channelCode, and the version name sent as code.
                Map<String, Object> map = SimpleHttpUtil.postJson(checkApkUrl, Map.class, "channelCode", channelCode, "code", apkVersionName);

                if (null == map) { //获取Apk版本更新信息返回结果为空
                    m.what = 1;
                    m.obj = "获取Apk版本更新信息返回结果为空";
                    handler.sendMessage(m);
                    return;
                }

                // A reply without a flag is reported as code 2, a result that could not be read.
                Object original = map.get("flag");
                if (null == original) {
                    m.what = 2;
                    m.obj = "获取Apk版本更新信息返回结果异常";
                    handler.sendMessage(m);
                    return;
                }

                // A flag above zero means an update exists; the message then carries, in this
                // order, the description, version code, download URL and the flag as text, under
                // code 0.
                int flag = (Integer) original;
                if (flag > 0) {
                    String descs = (String) map.get("newVersionDescription");
                    String version = (String) map.get("newVersionCode");
                    String path = (String) map.get("newVersionApkUrl");
                    m.what = 0;
                    m.obj = new String[]{descs, version, path, flag + ""};
                    handler.sendMessage(m);
                } else {
                    // Any flag of zero or below is reported as code 3, no matching version.
                    m.what = 3;
                    m.obj = "数据库没有找到版本对应的信息";
                    handler.sendMessage(m);
                }
            }
        }).start();
    }

    /**
     * 有新版本
     */
    public static final int APK_UPDATE_CHECK_RESULT_REQUIRED = 0x00;
    /**
     * 返回结果为空
     */
    public static final int APK_UPDATE_CHECK_RESULT_NONE = 0x01;
    /**
     * 结果返回解析错误
     */
    public static final int APK_UPDATE_CHECK_RESULT_ERROR = 0x02;
    /**
     * 数据库没有对应版本
     */
    public static final int APK_UPDATE_CHECK_NO_VERSION = 0x03;
    /**
     * 其他错误
     */
    public static final int APK_UPDATE_CHECK_OTHER_ERROR = 0x06;
    /**
     * 错误参数， 检查更新，传入的参数不正确
     */
    public static final int APK_UPDATE_CHECK_WRONG_PARAMS = 0x05;

    /**
     * Parses an update description held as JSON and returns a Bundle only for a positive flag
     * under "apk_update". It returns null when the input is empty, the JSON is malformed,
     * "apk_update" is absent, or flag is missing (default -10086) or not above zero. Example:
     * {"apk_update":{"flag":1,"version_name":"2.0"}} yields version_name "2.0", empty desc and
     * url, update_cancelable false and is_ott true.
     */
    public static Bundle checkApkUpdate(String apkUpdateKey) {
        Bundle data = null;
        if (!TextUtils.isEmpty(apkUpdateKey)) {
            try {
                JSONObject jsonObject = new JSONObject(apkUpdateKey);
                JSONObject ottUpdate = jsonObject.optJSONObject("apk_update");
                if (null != ottUpdate) {
                    int flag = ottUpdate.optInt("flag", -10086);
                    if (flag <= 0) {
                        return null;
                    }
                    data = new Bundle();
                    data.putString("version_desc", ottUpdate.optString("version_desc"));
                    data.putString("version_name", ottUpdate.optString("version_name"));
                    data.putString("download_url", ottUpdate.optString("download_url"));
                    data.putBoolean("update_cancelable", ottUpdate.optBoolean("update_cancelable"));
                    data.putBoolean("is_ott", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }

    public static String getWebEPGUrl(Intent intent, String userId) {
        String epgUrl = null;

        if (!TextUtils.isEmpty(userId)) {
            String epgUrlConfig = null;
            String source = null;
            String key = null;
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    epgUrlConfig = bundle.getString(KEY_WEB_URL);
                }

                // The Intent's data Uri may carry source, key and code query parameters; code is
                // held in epgUrl until the final URL is built.
                Uri juhaoyongData = intent.getData();
                Log.i("WebActivityHelper", "juhaoyongData-->" + juhaoyongData);
                if (null != juhaoyongData) {
                    source = juhaoyongData.getQueryParameter("source");
                    key = juhaoyongData.getQueryParameter("key");
                    epgUrl = juhaoyongData.getQueryParameter("code");
                    Log.i("WebActivityHelper", "juhaoyongSource-->" + source + ",juhaoyongKey-->" + key + ",code->" + epgUrl);
                }
            }

            if (TextUtils.isEmpty(epgUrlConfig)) {
                epgUrlConfig = BaseConfig.EPG_HOME_SERVER;
            }

            if (!TextUtils.isEmpty(epgUrlConfig)) {
                // If any one of the three Uri values is present, all three are appended
                // URL-encoded in place of the fixed source=ott.
                if (TextUtils.isEmpty(source) && TextUtils.isEmpty(key) && TextUtils.isEmpty(epgUrl)) {
                    epgUrl = epgUrlConfig + "&user_id=" + userId + "&source=ott";
                } else {
                    epgUrl = epgUrlConfig + "&user_id=" + userId + "&source=" + Uri.encode(source) + "&key=" + Uri.encode(key) + "&code=" + Uri.encode(epgUrl);
                }
            } else {
                // Reached only when both the extra and the configured default are empty, so that
                // empty base is returned as it is.
                epgUrl = epgUrlConfig;
            }
        }

        return epgUrl;
    }


    /**
     * Returns the extra under key when it is a Map, cast to HashMap<String, String>. Returns null
     * for a null intent, an empty key, no extras, or a value of another type.
     */
    public static HashMap<String, String> getWebHeaderFromIntent(Intent intent, String key) {
        if (null != intent && !TextUtils.isEmpty(key)) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                Object temp = bundle.get(key);
                if (null != temp && temp instanceof Map) {
                    return (HashMap<String, String>) temp;
                }
            }
        }
        return null;
    }


    /**
     * Returns true as soon as any network listed by ConnectivityManager is CONNECTED. Returns
     * false when the manager or its list is missing or empty.
     */
    public static boolean isNetworkAvailable(Activity c) {
        boolean result = false;

        Context context = c.getApplicationContext();
        // Get the connectivity manager service
        ConnectivityManager mgrConn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] allNetworkInfo;

        if (mgrConn != null && (allNetworkInfo = mgrConn.getAllNetworkInfo()) != null && allNetworkInfo.length > 0) {
            for (int i = 0; i < allNetworkInfo.length; i++) {
                if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return result;
    }

    public interface ICheckApkUpdateCallback {
        /**
         * 版本更新检查结果
         */
        void onCheckResult(boolean result, JSONObject jsonObject, String msg);
    }


    /**
     * Returns without any callback when callback is null, and reports empty parameters
     * synchronously as a failure. Every other result is delivered on the worker thread, so callers
     * that touch the UI must switch threads themselves.
     */
    public static void checkApkUpdateNew(final String checkApkUrl, final String appCode, final String apkVersionName, final int apkVersionCode, final String updateType, final ICheckApkUpdateCallback callback) {
        if (null == callback) {
            return;
        }

        if (TextUtils.isEmpty(checkApkUrl) || TextUtils.isEmpty(appCode) || TextUtils.isEmpty(apkVersionName) || TextUtils.isEmpty(updateType)) {
            callback.onCheckResult(false, null, "参数不正确");
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //获取token
                    if (TextUtils.isEmpty(BaseConfig.apiToken)) {
                        // The token is kept in the shared BaseConfig.apiToken and stored only when
                        // the token endpoint answers with code 0, so a failed fetch is tried again
                        // on the next check.
                        String result = HttpHelper.sendPostForm(BaseConfig.API_SERVER + "/isg/token", new HashMap<String, String>());
                        android.util.Log.i("info", "--tokenResult--" + (TextUtils.isEmpty(result) ? "empty" : "received"));
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 0) {
                                BaseConfig.apiToken = jsonObject.optString("data");
                            }
                        }
                    }

                    //通信
                    JSONObject paramJson = new JSONObject();
                    // An empty MAC address is sent as an empty string.
                    paramJson.put("mac", TextUtils.isEmpty(DeviceIdUtil.getMacAddressAsDefaultUserId()) ? "" : DeviceIdUtil.getMacAddressAsDefaultUserId());
                    paramJson.put("appCode", appCode);
                    paramJson.put("apkVersion", apkVersionName);
                    paramJson.put("apkVersionCode", apkVersionCode);
                    paramJson.put("updateType", updateType);

                    android.util.Log.d("checkApkUpdateNew", "checkApkUrl = " + checkApkUrl + ", param = " + paramJson.toString());
                    String result = HttpHelper.sendPostJSON(checkApkUrl, paramJson.toString());
                    android.util.Log.d("checkApkUpdateNew", "result = " + result);
                    if (TextUtils.isEmpty(result)) { //获取Apk版本更新信息返回结果为空
                        callback.onCheckResult(false, null, "获取Apk版本更新信息返回结果为空");
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Server codes: 0 means no update, 10000 app missing, 10001 app offline, 10002
                    // and 10003 new version, and 10004 unknown update type. Any other code reports
                    // failure with an empty message.
                    switch (code) {
                        case 0:
                            callback.onCheckResult(false, null, "无更新");
                            break;
                        case 10000:
                            callback.onCheckResult(false, null, "应用不存在");
                            break;
                        case 10001:
                            callback.onCheckResult(false, null, "应用已下线");
                            break;
                        case 10002:
                        case 10003:
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            String apkUrl = dataObj.optString("apkUrl", "");
                            String newApkVersion = dataObj.optString("apkVersion", "");//新版本apk版本名
                            String description = dataObj.optString("description", "");
                            String updateStrategy = dataObj.optString("updateStrategy", "");
                            dataObj.optString("updateType", "");

                            //再次比对 apk版本号
                            if (!isHigherOldVersion(newApkVersion, apkVersionName)) {
                                // Reached when the server's version is not strictly higher than
                                // the installed one; for example, "1.2" against "1.2.0" counts as
                                // equal and is rejected.
                                callback.onCheckResult(false, null, "发生错误，版本号不对");
                                return;
                            }

                            JSONObject resultJsonObj = new JSONObject();
                            // Only the one-key forced strategy skips the dialog. In the switch
                            // below, force and onekeyforce set isForced, and every other value,
                            // including unknown ones, is not forced.
                            if ("onekeyforce".equals(updateStrategy)) {
                                resultJsonObj.put("needShowDialog", false);
                            } else {
                                resultJsonObj.put("needShowDialog", true);
                            }

                            boolean isForced = false;
                            switch (updateStrategy) {
                                case "advise": //建议更新
                                    isForced = false;
                                    break;
                                case "force": //强制更新
                                    isForced = true;
                                    break;
                                case "user": //用户选择
                                    isForced = false;
                                    break;
                                case "onekeyforce": //一键强制更新，不显示对话框
                                    isForced = true;
                                    break;
                                default:
                                    isForced = false;
                                    break;
                            }

                            resultJsonObj.put("updateStrategy", updateStrategy);
                            resultJsonObj.put("description", description);
                            resultJsonObj.put("newApkVersion", newApkVersion);
                            resultJsonObj.put("apkUrl", apkUrl);
                            resultJsonObj.put("isForced", isForced);

                            callback.onCheckResult(true, resultJsonObj, "有新版本");
                            break;
                        case 10004:
                            callback.onCheckResult(false, null, "更新类型不存在");
                            break;
                        default:
                            callback.onCheckResult(false, null, "");
                            break;
                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught here, and they are reported as a program error.
                    callback.onCheckResult(false, null, "发生程序异常");
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 作用：判断新版本号是否高于旧版本号
     *
     * @param nowApkVersion 新版本号
     * @param oldApkVersion 旧版本号
     * @return true表示新版本号高于旧版本号
     */
    private static boolean isHigherOldVersion(String nowApkVersion, String oldApkVersion) {
        // Versions are split on dots and compared segment by segment as integers, so "1.2.3"
        // beats "1.2.2" and "2.0" beats "1.9.9"; missing or empty segments count as 0. If either
        // side is empty after stripping dots, or a segment is not a number, the result is false.
        boolean result = false;
        String newVersionCode = nowApkVersion.replace(".", "");
        String oldVersionCode = oldApkVersion.replace(".", "");
        Log.i("info", "newVersionCode->" + newVersionCode + ",oldVersionCode->" + oldVersionCode);

        if (!TextUtils.isEmpty(newVersionCode) && !TextUtils.isEmpty(oldVersionCode)) {
            String[] newParts = nowApkVersion.split("\\.");
            String[] oldParts = oldApkVersion.split("\\.");
            try {
                for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
                    int newCode = (i < newParts.length && !newParts[i].isEmpty()) ? Integer.parseInt(newParts[i]) : 0;
                    int oldCode = (i < oldParts.length && !oldParts[i].isEmpty()) ? Integer.parseInt(oldParts[i]) : 0;
                    Log.i("info", "newCode->" + newCode + ",oldCode->" + oldCode);
                    if (newCode != oldCode) {
                        result = newCode > oldCode;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                result = false;
            }
        }
        return result;
    }
}
