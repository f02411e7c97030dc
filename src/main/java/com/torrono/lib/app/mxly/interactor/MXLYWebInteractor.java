/*
 * Acts as a JavaScript bridge that lets a web page download game packages, check them, launch
 * them, fetch a user token or user profile, and reach QR-code and EPG helpers. Downloads and
 * install checks share the private "mxly" SharedPreferences, where each package name maps to the
 * last version code that downloaded and unzipped successfully. The user-info path chains several
 * steps: the a_2 helper's callback supplies a token, getInfo signs a request through
 * getJSYDUserToken, and XmlStringReader turns the XML reply into a map. Results from these paths
 * go back through mInteractorCallback rather than as return values.
 */
package com.torrono.lib.app.mxly.interactor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fitness.hardware.sdk.bridge.FitnessCallback;
import com.torrono.analytics.LTGameAgent;
import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.lib.app.mxly.util.ChongQingEpgUtil;
import com.torrono.lib.app.mxly.util.GetChongQingRtsp;
import com.torrono.lib.app.mxly.util.HMAC;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;
import com.torrono.ott.lib.universal.common.game.GameModuleManager;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.CommonUtil;
import com.torrono.ott.lib.universal.web.interactor.IBasicWebInteractorCallback;
import com.torrono.ott.lib.voice.interfaces.IVoiceCallback;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.cocos2dx.lua.AppActivity;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.InputSource;

import ott.torrono.ott.lib.web.core.WebViewApi;

public class MXLYWebInteractor extends WebInteractor {

    /**
     * Kept only so getRtsp can hand the web view to GetChongQingRtsp.
     */
    protected WebViewApi mWebView;
    /**
     * Sent to onUserInfo when the parsed reply carries an Errorcode element, or lacks userInfo,
     * apppId or phoneNum.
     */
    private int JS_USERINFO_PARAMS_CODE = 301;
    /**
     * Sent to onUserInfo when reading the token result or building the reply JSON throws
     * JSONException.
     */
    private int JS_JSONEXCEPTION_CODE = 302;
    /**
     * Sent to onUserInfo when ResultCode is not 1000 or the returned token is null or empty.
     */
    private int JS_TOKENEXCEPTION_CODE = 303;
    /**
     * Sent to onUserInfo when getInfo returns null, meaning signing, the HTTP call or the status
     * check failed.
     */
    private int JS_GET_USERINFO_FAILED_CODE = 304;


    public MXLYWebInteractor(WebViewApi webView, Activity activity, String publicKeyString,
                             IBasicWebInteractorCallback basicInteractorCallback, IVoiceCallback speechInteractorCallback,
                             FitnessCallback shareInteractorCallback, IPayCallback payInteractorCallback) {
        super(activity, publicKeyString, basicInteractorCallback, speechInteractorCallback, shareInteractorCallback,
                payInteractorCallback);
        this.mWebView = webView;
    }

    /**
     * Returns 0 once a download is queued, and -1 for an empty url or a versionCode not above the
     * stored one; the real outcome arrives later through mInteractorCallback.
     */
    @JavascriptInterface
    public int startDownload(String url, final int versionCode) {
        if (!TextUtils.isEmpty(url)) {
            final int dotIndex = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length();
            final String tempPackageName = url.substring(url.lastIndexOf("/") + 1, dotIndex);
            // A missing key reads as 0, so any positive versionCode triggers the first download of
            // a package.
            int installedVersion = mActivity.getSharedPreferences("mxly", Context.MODE_PRIVATE)
                    .getInt(tempPackageName, 0);
            if (versionCode > installedVersion) {
                GameModuleManager.getInstance(mActivity).downloadAndUnzip("downTaskID", tempPackageName, url,
                        new GameModuleManager.IGameModuleCallback() {
                            @Override
                            public void onDownloadAndUnzipResult(String taskId, int status, String e) {
                                // 4099: download and unzip finished
                                final int tempStatus = (4099 == status) ? 0 : 2;
                                // The version is stored only on success, so a failed or partial
                                // unzip leaves the old value and a later call retries; commit
                                // writes synchronously before the UI is notified.
                                if (4099 == status) {
                                    SharedPreferences sharedPreferences = mActivity.getSharedPreferences("mxly",
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt(tempPackageName, versionCode);
                                    editor.commit();
                                }
                                if (mActivity != null) {
                                    // Download callbacks are posted to the UI thread before
                                    // reaching mInteractorCallback.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mInteractorCallback != null) {
                                                mInteractorCallback.onDownloadStatusChangedListener("", tempStatus);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onDownloadProgress(String taskId, final int downloaded, final int totalSize) {
                                if (mActivity != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mInteractorCallback != null) {
                                                mInteractorCallback.onDownloadProgressChanged(downloaded, totalSize);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                return 0;
            }
        }
        return -1;
    }


    /**
     * Always opens the local AppActivity, passing params as "lt_params" and the package name as
     * extras; returns -1 only when there is no activity or packageName is empty.
     */
    @Override
    @JavascriptInterface
    public int startApp(String packageName, String url, String className, String params) {
        if (mActivity != null && !TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent(mActivity, AppActivity.class);
            intent.putExtra("lt_params", params);
            intent.putExtra("packageName", packageName);
            mActivity.startActivity(intent);
            return 0;
        }
        return -1;
    }

    /**
     * Checks for exact equality with the stored version, not "at least". A package never stored
     * reads as 0, so isInstall(name, 0) returns true even for an unknown name.
     */
    @JavascriptInterface
    public boolean isInstall(String packageName, int versionCode) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("mxly", Context.MODE_PRIVATE);
        int installedVersion = sharedPreferences.getInt(packageName, 0);
        boolean isInstalled = installedVersion == versionCode;

        return isInstalled;
    }

    /**
     * Forwards the raw params string to AppUtil.addParams for later game launches.
     */
    @JavascriptInterface
    public void addGameParams(String params) {
        AppUtil.addParams(params);
    }

    @JavascriptInterface
    public void getUserToken() {
        // Reports through onUserToken with code 0 and the token on success, 1 for an empty token,
        // 2 with the ResultCode when it is not 1000, and 3 on a JSON error.
        com.chinamobile.a.a_2.a(mActivity).a(new com.chinamobile.a.a_2.a_3() {
            @Override
            public void onResult(org.json.JSONObject jsonObject) {
                int resultCode;
                try {
                    resultCode = jsonObject.getInt("ResultCode");
                    if (resultCode == 1000) {
                        String userToken = jsonObject.getString("Token");
                        Log.i("getToken", "userToken=" + (TextUtils.isEmpty(userToken) ? userToken : "***"));
                        if (userToken != null && !"".equals(userToken)) {
                            mInteractorCallback.onUserToken(0, userToken);
                        } else {
                            mInteractorCallback.onUserToken(1, "error userToken=" + userToken);
                        }
                    } else {
                        mInteractorCallback.onUserToken(2, "resultCode=" + resultCode);
                    }
                } catch (JSONException e) {
                    mInteractorCallback.onUserToken(3, "Exception");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gets a token from the a_2 helper, then calls getInfo inside the same callback. It replies
     * through onUserInfo with 0 and a JSON object on success, or with one of the codes in the
     * fields above.
     */
    @JavascriptInterface
    public void getUserInfo(final String appId, final String appKey, final String requestBody, final String requestUrl) {
        Log.i("info", "appId====================" + appId);
        com.chinamobile.a.a_2.a(mActivity).a(new com.chinamobile.a.a_2.a_3() {
            @Override
            public void onResult(org.json.JSONObject jsonObject) {
                int resultCode;
                try {
                    resultCode = jsonObject.getInt("ResultCode");
                    if (resultCode == 1000) {
                        String token = jsonObject.getString("Token");
                        Log.i("getToken", "userToken=" + (TextUtils.isEmpty(token) ? token : "***"));
                        if (token != null && !"".equals(token)) {
                            // The token is appended to requestUrl inside getInfo, and that full
                            // URL is also the input for the signature.
                            Map<String, String> map = getInfo(token, appId, appKey, requestBody, requestUrl);
                            if (map == null) {
                                mInteractorCallback.onUserInfo(JS_GET_USERINFO_FAILED_CODE, "get userInfo failed");
                            } else {
                                String userInfo = map.get("userInfo");
                                // This local shadows the appId parameter; the value sent back to
                                // the page is the one from the parsed XML under the key "apppId",
                                // not the caller's.
                                String appId = map.get("apppId");
                                String phoneNum = map.get("phoneNum");
                                String errorCode = map.get("Errorcode");
                                Log.i("info", "userInfo-->" + userInfo + ",appId-->" + appId + ",phoneNum-->" + phoneNum + ",errorCode-->" + errorCode);

                                // An Errorcode element takes priority: once present, the other
                                // fields are not checked.
                                if (errorCode != null) {
                                    mInteractorCallback.onUserInfo(JS_USERINFO_PARAMS_CODE, "request interface failed");
                                } else if (TextUtils.isEmpty(userInfo)) {
                                    mInteractorCallback.onUserInfo(JS_USERINFO_PARAMS_CODE, "userInfo is null");
                                } else if (TextUtils.isEmpty(appId)) {
                                    mInteractorCallback.onUserInfo(JS_USERINFO_PARAMS_CODE, "apppId is null");
                                } else if (TextUtils.isEmpty(phoneNum)) {
                                    mInteractorCallback.onUserInfo(JS_USERINFO_PARAMS_CODE, "phoneNum is null");
                                } else {
                                    // The success reply bundles the three parsed fields with the
                                    // token under the keys userInfo, apppId, phoneNum and
                                    // userToken.
                                    org.json.JSONObject jsonObject1 = new org.json.JSONObject();
                                    jsonObject1.put("userInfo", userInfo);
                                    jsonObject1.put("apppId", appId);
                                    jsonObject1.put("phoneNum", phoneNum);
                                    jsonObject1.put("userToken", token);
                                    mInteractorCallback.onUserInfo(0, jsonObject1.toString());
                                }
                            }
                        } else {
                            mInteractorCallback.onUserInfo(JS_TOKENEXCEPTION_CODE, "userToken=" + token);
                        }
                    } else {
                        // The non-1000 ResultCode is wrapped as {"resultCode":n} and sent under
                        // the token-exception code.
                        org.json.JSONObject jsonObject2 = new org.json.JSONObject();
                        jsonObject2.put("resultCode", resultCode);
                        mInteractorCallback.onUserInfo(JS_TOKENEXCEPTION_CODE, jsonObject2.toString());
                    }
                } catch (JSONException e) {
                    mInteractorCallback.onUserInfo(JS_JSONEXCEPTION_CODE, "JsonException error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @return Map
     */
    public Map<String, String> getInfo(String userToken, String appId, String appKey, String requestBody, String requestUrl) {
        // 初始化信息
        String getTokenUrl = requestUrl + userToken;
        // Makes a GET to requestUrl + userToken with an HDCAUTH Authorization header built from
        // appId and the signed token. Returns null when signing throws, the status is not 200 or
        // an IOException occurs; otherwise returns the map from XmlStringReader.
        HttpResponse httpResponse;
        String token2 = "";
        Map<String, String> map = null;
        try {
            token2 = getJSYDUserToken(appKey, requestBody, getTokenUrl);
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.println("这里的token2 : ***");
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
        } catch (Exception e) {
            e.printStackTrace();
            // map is still null here, so a signing failure is reported the same way as a failed
            // request.
            return map;
        }

        // The header has the form: HDCAUTH appid="<appId>",token="<signature>", with both values
        // quoted.
        String authorization = "HDCAUTH appid=\"" + appId + "\",token=\"" + token2 + "\"";
        HttpGet req = new HttpGet(getTokenUrl);
        req.setHeader("Accept", "application/xml");
        req.setHeader("Content-Type", "application/xml;charset=UTF-8");
        req.setHeader("Authorization", authorization);
        System.out.println("请求头信息:" + req.getMethod() + "请求地址:" + requestUrl + "authorization:***");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
        System.out.println("获取到的token值 : ***");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");

        String xmlString;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // 发送请求，返回响应
            httpResponse = httpClient.execute(req);
            if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                // 质询成功获取用户信息
                xmlString = EntityUtils.toString(httpResponse.getEntity());
                System.out.println("请求响应结果:" + xmlString);
                map = XmlStringReader(xmlString);
                System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
                System.out.println("用户信息 : " + map);
                System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections on
            // every path, including a non-200 status.
            httpClient.getConnectionManager().shutdown();
        }

        return map;
    }

    /**
     * Builds a signature as Base64(HMAC-SHA256(appKey, path + upper-case MD5 of the body)), where
     * an empty or null body adds nothing after the path.
     */
    public String getJSYDUserToken(String appKey, String requestBody, String getTokenUrl) throws Exception {
        System.out.println("开始处理-获取用户信息接口-获取token");
        String tokenEncodeString = "";
        String urlString;
        String tempUrlString;
        String bodyString = requestBody;

        if (getTokenUrl.startsWith("http://") || getTokenUrl.startsWith("https://")) {
            int index = getTokenUrl.indexOf("/", getTokenUrl.indexOf("://") + "://".length());
            tempUrlString = (index >= 0 ? getTokenUrl.substring(index) : getTokenUrl).substring(1);
        } else {
            // A URL without a scheme is assumed to start with "/" and loses only its first
            // character here.
            tempUrlString = getTokenUrl.substring(1);
        }
        int index = tempUrlString.indexOf("/");
        // If nothing but the first segment remains, indexOf returns -1, substring throws
        // StringIndexOutOfBoundsException, and getInfo returns null.
        urlString = tempUrlString.substring(index);
        System.out.println("appkey : ***");
        System.out.println("requestbody : " + requestBody);
        System.out.println("urlPrefix : " + urlString);


        if ((bodyString != null) && (bodyString.length() > 0)) {

            MessageDigest.getInstance("MD5");

            // The MD5 hex from CommonUtil.md5 is upper-cased before signing, so the exact letter
            // case is part of the signed input.
            String bodyMd5 = CommonUtil.md5(bodyString);
            System.out.println("bodyMd5 : " + bodyMd5);
            bodyMd5 = bodyMd5.toUpperCase();
            bodyString = bodyMd5;
        } else {
            bodyString = "";
        }

        String signBytes = urlString + bodyString;
        System.out.println("signBytes : " + signBytes);
        byte[] arrayOfByte = HMAC.HMAC_SHA_256(appKey, signBytes);
        java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
        // java.util.Base64 requires API level 26 or higher on Android.
        String userToken = base64.encodeToString(arrayOfByte);
        tokenEncodeString = userToken;

        System.out.println("这里的token : ***");

        System.out.println("处理结束-获取用户信息接口-获取token");
        System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
        System.out.println();
        return tokenEncodeString;
    }

    // 读取xml字符串
    public static Map<String, String> XmlStringReader(String xmlString) {
        // Returns null when the XML cannot be parsed. Otherwise it maps only the direct children
        // of the root, each element name to its own text; nested elements contribute no text, and
        // a repeated name keeps the last value.
        Map<String, String> userInfoMap = null;
        //创建字符串读取器
        StringReader xml = new StringReader(xmlString);
        InputSource xmlInputSource = new InputSource(xml);
        //创建一个新的SAXBuilder
        SAXBuilder saxBuilder = new SAXBuilder();

        try {
            // 使用SAXBuilder读取xml，获取根节点下的子节点
            List elements = saxBuilder.build(xmlInputSource).getRootElement().getChildren();
            userInfoMap = new HashMap<String, String>();
            for (int i = 0; i < elements.size(); i++) {
                // 获取元素
                Element element = (Element) elements.get(i);
                // 获取元素名和文本
                String key = element.getName();
                String value = element.getText();
                // 添加到map
                userInfoMap.put(key, value);
            }
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return userInfoMap;
    }

    @JavascriptInterface
    public void QRCodeDialog(int x, int y) {
        // Delegates straight to LTGameAgent with the given screen position.
        LTGameAgent.QRCodeDialog(x, y);
    }

    @JavascriptInterface
    public String getQRCodeURL(int width, int height) {
        // Returns whatever URL LTGameAgent builds for the requested size.
        return LTGameAgent.getQRCodeURL(width, height);
    }

    @JavascriptInterface
    @Deprecated
    public String getQRCodeURLPlayer(int width, int height, int colorDark, int colorLight) {
        // Kept for callers of the bridge, but always returns an empty string.
        return "";
    }

    @JavascriptInterface
    public String getEpg() {
        // The EPG, smart-card and cookie getters all read from the ChongQingEpgUtil instance bound
        // to mActivity.
        return ChongQingEpgUtil.getInstance(mActivity).getEpg();
    }

    @JavascriptInterface
    public String getSmartCard() {
        return ChongQingEpgUtil.getInstance(mActivity).getSmartCard();
    }

    @JavascriptInterface
    public String getCookie() {
        return ChongQingEpgUtil.getInstance(mActivity).getCookie();
    }

    @JavascriptInterface
    public String getRtsp(String appName, String extendParams) {
        // A GetChongQingRtsp instance is obtained from appName, extendParams, the web view and the
        // activity on every call.
        return GetChongQingRtsp.getInstance(appName, extendParams, mWebView, mActivity).getRtsp();
    }
}
