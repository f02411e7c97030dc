/*
 * Turns native callbacks from the media player, web interactor, camera, message, voice, payment
 * and fitness hardware modules into JavaScript calls on one shared WebView page. A single lazily
 * built instance holds the target WebView and a home URL. getInstance can point it at another
 * WebView, and every callback object reads the current WebView when it fires. Most callbacks build
 * an Epg.* call string, escape string arguments with escapeJs, and queue it through postWebHandler
 * to mHandler, whose handleMessage hands it to loadUrl on the Handler's thread. The fitness
 * callbacks and onMediaErrorParams skip that queue and reach the WebView directly on the calling
 * thread, while both order-response callbacks share the static mIsDomyChecking flag to turn one
 * pending check into an order-result code.
 */
package com.torrono.lib.app.compat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hardware.lib.fitness.callback.HardwareCallback;
import com.torrono.ott.lib.im.interfaces.IMessageCallback;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.pay.interfaces.IPayCallback;
import com.torrono.ott.lib.universal.camera.ICameraCallback;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.util.CommonUtil;
import com.torrono.ott.lib.universal.web.interactor.IBasicWebInteractorCallback;
import com.torrono.ott.lib.voice.interfaces.IVoiceCallback;

import ott.torrono.com.ott.lib.media.interfaces.PlayerListener;
import ott.torrono.ott.lib.web.core.WebViewApi;

/**
 * JsExecutor
 * 接口回调统一调此类的实例
 */

public class JsExecutor {
    private static final String TAG = "JsExecutor";
    /*本类的实例*/
    private static JsExecutor mInstance;

    /*是否正在校验订购结果*/
    public static boolean mIsDomyChecking = false;

    /**
     * 获取本类的单例对象
     *
     * @param mixWebView WebView
     * @return JsExecutor
     */
    public static synchronized JsExecutor getInstance(WebViewApi mixWebView, String mEpgHomeUrl) {

        // Only the first call builds the instance. Later calls that pass a WebView point the
        // shared instance at that WebView and its home URL.
        if (mInstance == null) {
            // Building the instance also creates mHandler, whose no-argument constructor binds to
            // the Looper of the current thread. The first call must therefore come from a thread
            // that has a Looper, or that constructor throws. Every queued script later runs on
            // that same thread.
            mInstance = new JsExecutor(mixWebView, mEpgHomeUrl);
        } else if (mixWebView != null) {
            // A null WebView leaves both the WebView and the home URL unchanged, even when a new
            // URL is passed. Because each callback object reads mMixWebView only when it fires,
            // callbacks handed out earlier follow the new WebView without being registered again.
            mInstance.mMixWebView = mixWebView;
            mInstance.mEpgHomeEpg = mEpgHomeUrl;
        }
        return mInstance;
    }

    /**
     * 构造函数
     *
     * @param mixWebView WebView
     */
    private JsExecutor(WebViewApi mixWebView, String homeUrl) {
        mMixWebView = mixWebView;
        mEpgHomeEpg = homeUrl;
    }


    /*WebView*/
    private WebViewApi mMixWebView;

    /**
     * Home page address used by onReloadHomePage. It is posted as-is, without getEpgJs, so loadUrl
     * navigates to it and it must be a loadable URL rather than a script.
     */
    private String mEpgHomeEpg;

    /*************************实现回调把参数通过javascript传给H5页面*********************************/

    // 媒体播放回调
    private PlayerListener mMediaCallback = new PlayerListener() {

        @Override
        public void OnMediaFastRewindAutoPlay() {
            // Key events are built by WebCommonUtil.getFireKeyEventJs. The same call is repeated
            // for the log, so the log shows the exact text that was queued.
            postWebHandler(mHandler, WebCommonUtil.getFireKeyEventJs("EVENT_MEDIA_REWIND_AUTO_PLAY"));
            LTLog.d(TAG, ">>> MediaCallback -> OnMediaFastRewindAutoPlay()执行js是 -> " + WebCommonUtil
                    .getFireKeyEventJs("EVENT_MEDIA_REWIND_AUTO_PLAY"));
        }

        @Override
        public void onVideoSizeChange(int width, int height) {
            // Width and height go in as quoted strings. A 1920x1080 frame gives
            // Epg.onVideoSizeChange('1920', '1080'), so the page receives text, not numbers.
            String js = "Epg.onVideoSizeChange('" + width + "', '" + height + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onGrade(String str) {
            // escapeJs keeps a quote or line break in the score text from ending the single-quoted
            // literal early.
            String js = "Epg.voiceScoreing('" + escapeJs(str) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> MediaCallback -> onGrade()执行js是 -> " + WebCommonUtil.getEpgJs(js));
        }


        public void OnGradeCallback(String str) {
            String js = "Epg.OnGradeCallBack('" + escapeJs(str) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> MediaCallback -> OnGradeCallback()执行js是 -> " + WebCommonUtil.getEpgJs(js));
        }

        public void OnRecordCallback(String str, int count) {
            // The count is quoted as well, so 3 reaches the page as '3'.
            String js = "Epg.OnRecodeCallBack('" + escapeJs(str) + "','" + count + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onMediaCompletion() {
            postWebHandler(mHandler, WebCommonUtil.getFireKeyEventJs("EVENT_MEDIA_END"));
            LTLog.d(TAG, ">>> MediaCallback -> onMediaCompletion()执行js是 -> " + WebCommonUtil
                    .getFireKeyEventJs("EVENT_MEDIA_END"));
        }

        @Override
        public void onMediaError() {
            postWebHandler(mHandler, WebCommonUtil.getFireKeyEventJs("EVENT_MEDIA_ERROR"));
            LTLog.d(TAG, ">>> MediaCallback -> onMediaError()执行js是 -> " + WebCommonUtil
                    .getFireKeyEventJs("EVENT_MEDIA_ERROR"));
        }

        @Override
        public void onMediaErrorParams(int what, int extra, int bufPercent) {
            // Unlike the other media events, this one calls loadUrl directly on the calling thread
            // instead of queuing through mHandler. It also adds the javascript: prefix itself
            // rather than using getEpgJs. For example, what=1, extra=-1004, bufPercent=0 loads
            // javascript:Epg.onMediaErrorParams(1,-1004,0);. With no WebView set, nothing is sent
            // or logged.
            String js = "Epg.onMediaErrorParams(" + what + "," + extra + "," + bufPercent + ");";
            js = "javascript:" + js;//loadUrl时，需要加上js协议
            if (mMixWebView != null) {
                mMixWebView.loadUrl(js);
                LTLog.d(TAG, ">>> onMediaErrorParams ->" + what + "," + extra + "," + bufPercent);
            }
        }

        @Override
        public void onMediaStart() {
            postWebHandler(mHandler, WebCommonUtil.getFireKeyEventJs("EVENT_MEDIA_START"));
            LTLog.d(TAG, ">>> MediaCallback -> onMediaStart()执行js是 -> " + WebCommonUtil
                    .getFireKeyEventJs("EVENT_MEDIA_START"));
        }
    };

    // web交互回调
    private IBasicWebInteractorCallback mWebInteractorCallback = new IBasicWebInteractorCallback() {

        @Override
        public void onUserToken(int errCode, String data) {
            // errCode is written as a bare number and data as an escaped quoted string. A null
            // data becomes the text 'null' through escapeJs.
            String js = "Epg.onUserToken(" + errCode + ",'" + escapeJs(data) + "');";
            Log.i("getToken", "userToken回调成功");
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onUserInfo(int errcode, String data) {
            String js = "Epg.onUserInfo(" + errcode + ",'" + escapeJs(data) + "');";
            Log.i("getToken", "onUserInfo回调成功：" + data);
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onBoxInfo(String data) {
            // data is inserted without quotes or escaping, so it must already be a JavaScript
            // expression, such as a JSON object literal, for the call to parse.
            String js = "Epg.onBoxInfo(" + data + ");";
            Log.i("getBoxInfo", "onBoxInfoCallback：" + data);
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onDownloadCallback(int code, String filename) {
            String js = "Epg.onDownloadCallback(" + code + ",'" + escapeJs(filename) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onTraceRouteCallback(String data) {
            String js = "Epg.onTraceRouteCallback('" + escapeJs(data) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onPingCallback(String result) {
            String js = "Epg.onPingCallback('" + escapeJs(result) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        /**
         * @param bool true表示由EPG来接收处理所有键值
         */
        @Override
        public void onSetIsHandleAllKeyByEPG(boolean bool) {
            // Only writes a process-wide static in BaseConfig; nothing is sent to the page.
            BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG = bool;
            LTLog.d(TAG, ">>> 是否由EPG来接收处理所有键值");
        }

        /**
         * @param bool true表示按HOME键结束应用
         */
        @Override
        public void onSetIsFinishOnHomeKeyPressed(boolean bool) {
            // Same as above: only a BaseConfig static changes, and the page is not notified.
            BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED = bool;
            LTLog.d(TAG, ">>> 设置按HOME键是否结束应用");
        }

        @Override
        public void onReloadHomePage() {
            // Both a WebView and a non-empty home URL are required; if either is missing, the call
            // does nothing.
            if (mMixWebView != null) {
                if (!TextUtils.isEmpty(mEpgHomeEpg)) {
                    String js = mEpgHomeEpg;
                    postWebHandler(mHandler, js);
                    LTLog.d(TAG, ">>> 网络连接错误页面调用 onReloadHomePage()");
                }
            }
        }

        @Override
        public void onNetStatusChanged(int event) {
            if (null != mMixWebView) {
                String js = null;
                // Only event 1 and event 0 choose a script. Either script fires its key event on
                // menuWindow.document when a menuWindow global exists, and on the top document
                // otherwise.
                if (event == 1)//网络恢复
                    js = "Epg.fireKeyEvent((typeof menuWindow==='undefined')?document:menuWindow.document, 'keydown', 'EVENT_NET_ON');";
                else if (event == 0)//网络断开
                    js = "Epg.fireKeyEvent((typeof menuWindow==='undefined')?document:menuWindow.document, 'keydown', 'EVENT_NET_OFF');";
                postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
                LTLog.d(TAG, ">>> 网络状态发生改变 onNetStatusChanged(...)");
            }
        }

        @Override
        public void onHttpOrderResponse(int command, int code, String requestId, String responseData) {
            // With no WebView set, the response is dropped entirely and mIsDomyChecking stays set
            // for a later response.
            if (null != mMixWebView) {
                // While mIsDomyChecking is set, a command 106 response is reported as command 102,
                // with a code taken from the JSON status field. The flag is cleared first, so only
                // the first 106 response after it is set is converted, and later ones pass through
                // unchanged. Example: {"status":"new"} gives command 102, code 110017. Non-JSON
                // text, a missing status or any other status keeps -255.
                if (command == 106 && mIsDomyChecking) {//支付回调，执行校验订购结果回调
                    mIsDomyChecking = false;
                    command = 102;
                    code = -255;//设置默认错误码
                    if (CommonUtil.isJson(responseData)) {
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(responseData);
                            String status = json.optString("status");
                            if ("paid".equals(status))//"new": 未支付状态; "paid": 已支付订单; "failed": 支付失败
                            {
                                code = 0;//已支付
                            } else if ("new".equals(status)) {
                                code = 110017;//未支付
                            } else if ("failed".equals(status)) {
                                code = 110018;//失败
                            }
                        } catch (org.json.JSONException e) {
                            // A parse failure keeps the default -255, and the response is still
                            // reported to the page.
                            e.printStackTrace();
                        }
                    }
                }
                // The raw responseData is still passed on, escaped, even when it was also
                // converted into a code above.
                String js = "Epg.onHttpOrderResponse(" + command + ", " + code + ", '" + escapeJs(requestId) + "', '" + escapeJs(responseData) + "');";
                postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
                LTLog.d(TAG, ">>> 支付回调 onHttpOrderResponse(...)执行js是 -> " + WebCommonUtil.getEpgJs(js));
            }
        }

        @Override
        public void onDownloadStatusChangedListener(String downloadUrl, int status) {
            // The URL is escaped into a quoted literal, and the status is written as a bare
            // number.
            String js = "Epg.onDownloadStatusChanged('" + escapeJs(downloadUrl) + "', " + status + ");";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 回调下载状态 onDownloadStatusChangedListener(...)执行js是 -> " + WebCommonUtil
                    .getEpgJs(js));
        }

        @Override
        public void onDownloadProgressChanged(long bytes, long total) {
            // Byte counts are written as bare numbers, for example
            // Epg.onDownloadProgressChanged(512, 2048);
            String js = "Epg.onDownloadProgressChanged(" + bytes + ", " + total + ");";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 回调下载进度 onDownloadProgressChanged(...)执行js是 -> " + WebCommonUtil
                    .getEpgJs(js));
        }
    };

    // Camera
    private ICameraCallback mCameraCallback = new ICameraCallback() {
        @Override
        public void takePictureSuccess(String url) {
            // The picture URL is escaped so a quote or backslash in a path stays inside the
            // literal.
            String js = "Epg.Camera.takePictureSuccess('" + escapeJs(url) + "')";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onProgressChange(long current, long total) {
            // Progress values are bare numbers, so the page can compare or divide them directly.
            String js = "Epg.Camera.onProgressChange(" + current + ", " + total + ");";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onError(int code, String error) {
            String js = "Epg.Camera.onError(" + code + ", '" + escapeJs(error) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void composePictureSuccess(String url) {
            String js = "Epg.Camera.composePictureSuccess('" + escapeJs(url) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
        }
    };

    // pomelo
    private IMessageCallback pomeloCallback = new IMessageCallback() {
        @Override
        public void pomeloCallback(int cbid, String data) {
            // Builds a CustomEvent named pomelocallback whose detail holds cbid and the parsed
            // data, then dispatches it on document. data must be valid JSON text: it is first
            // escaped into a single-quoted literal, then JSON.parse reads it back in the page. For
            // example, {"a":"x'y"} is written as {\"a\":\"x\'y\"}, evaluates back to the original
            // text, and parses to an object.
            String js = "var event = document.createEvent('CustomEvent');" + "event.initCustomEvent('pomelocallback', true, true, {"
                    + "\"cbid\":" + cbid + "," + "\"data\":JSON.parse('" + escapeJs(data) + "')});document.dispatchEvent(event);";
            // The function wrapper keeps the var event declaration local instead of adding a
            // global to the page.
            js = "javascript:(function(){" + js + "})();";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> pomelo相关回调pomeloCallback(...)执行的js代码 -> " + WebCommonUtil.getEpgJs(js));
        }
    };

    /**
     * 给主线程的WebView填入javascript
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages with no text, or that arrive while no WebView is set, are dropped. The
            // WebView is read here and not at posting time, so a script queued before getInstance
            // switches WebViews runs in the new one.
            if (msg != null && msg.obj != null && mMixWebView != null) {

                String js1 = (String) msg.obj;

                mMixWebView.loadUrl(js1);        // 包含普通js、pomelo的js代码、自定义事件的js代码
            }
        }
    };

    // 科大讯飞语音
    private IVoiceCallback mVoiceCallback = new IVoiceCallback() {

        @Override
        public void onFlytekVolumeChanged(int volume) {
            // Volume changes are only logged; the page is not told.
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekVolumeChanged(...)volume:" + volume);
        }

        @Override
        public void onFlytekSpeechResult(String text, String pinyin) {//语音听写结果
            // Both the recognised text and its pinyin are escaped separately, each into its own
            // quoted argument.
            String js = "Epg.flytek.onFlytekSpeechResult('" + escapeJs(text) + "', '" + escapeJs(pinyin) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekSpeechResult(...)" + "result:" + text + "pinyin:" + pinyin);
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekSpeechResult(...)执行js代码 -> " + WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onFlytekSpeechError(int errorCode, String errorDes) {
            // The error code is a bare number, and the description is an escaped string.
            String js = "Epg.flytek.onFlytekSpeechError(" + errorCode + ",'" + escapeJs(errorDes) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekSpeechError(...)" + "errorCode:" + errorCode + "errorDes:" + errorDes);
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekSpeechError(...)执行js代码 -> " + WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onFlytekListenError(int errorCode, String errorDes) {
            String js = "Epg.flytek.onFlytekListenError(" + errorCode + ", '" + escapeJs(errorDes) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekListenError(...)" + "errorCode:" + errorCode + "errorDes:" + errorDes);
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekListenError(...)执行js代码 -> " + WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onFlytekInitError(int errorCode, String errorDes) {
            String js = "Epg.flytek.onFlytekInitError(" + errorCode + ", '" + escapeJs(errorDes) + "');";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekInitError(...)" + "errorCode:" + errorCode + "errorDes:" + errorDes);
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekInitError(...)执行js代码 -> " + WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onFlytekEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // Raw engine events are only logged, and no script is queued for them.
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekEvent(...)");
        }

        @Override
        public void onFlytekBeginOfSpeech() {
            String js = "Epg.flytek.onFlytekBeginOfSpeech();";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekBeginOfSpeech()");
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekBeginOfSpeech()执行js代码 -> " + WebCommonUtil.getEpgJs(js));
        }

        @Override
        public void onFlytekEndOfSpeech() {
            String js = "Epg.flytek.onFlytekEndOfSpeech();";
            postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekEndOfSpeech()");
            LTLog.d(TAG, ">>> 科大讯飞语音回调 onFlytekEndOfSpeech()执行js代码 -> " + WebCommonUtil.getEpgJs(js));
        }
    };

    // 支付回调
    private IPayCallback mPayCallback = new IPayCallback() {
        @Override
        public void onHttpResponse(int command, int code, String requestId, String responseData) {
            if (null != mMixWebView) {
                // Same conversion as onHttpOrderResponse in the web interactor callback, sharing
                // the same static flag. Whichever of the two callbacks receives the first 106
                // response after the flag is set consumes it. Both report through the same
                // Epg.onHttpOrderResponse page function.
                if (command == 106 && mIsDomyChecking) {//支付回调，执行校验订购结果回调
                    mIsDomyChecking = false;
                    command = 102;
                    code = -255;//设置默认错误码
                    if (CommonUtil.isJson(responseData)) {
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(responseData);
                            String status = json.optString("status");
                            if ("paid".equals(status))//"new": 未支付状态; "paid": 已支付订单; "failed": 支付失败
                            {
                                code = 0;//已支付
                            } else if ("new".equals(status)) {
                                code = 110017;//未支付
                            } else if ("failed".equals(status)) {
                                code = 110018;//失败
                            }
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String js = "Epg.onHttpOrderResponse(" + command + ", " + code + ", '" + escapeJs(requestId) + "', '" + escapeJs(responseData) + "');";
                postWebHandler(mHandler, WebCommonUtil.getEpgJs(js));
                LTLog.d(TAG, ">>> 支付回调 onHttpResponse(...) 执行js代码是 -> " + WebCommonUtil.getEpgJs(js));
            }
        }
    };

    /**
     * Each getter returns the single callback object held by this instance, so repeated calls hand
     * out the same object.
     */
    public PlayerListener getIMediaCallback() {
        return mMediaCallback;
    }

    public IBasicWebInteractorCallback getWebInteractorCallback() {
        return mWebInteractorCallback;
    }

    public IVoiceCallback getVoiceCallback() {
        return mVoiceCallback;
    }

    public IPayCallback getPayCallback() {
        return mPayCallback;
    }

    public HardwareCallback getHardwareCallback() {
        return mHardwareCallback;
    }


    /**
     * Fitness callbacks run their script through WebCommonUtil.executeOriginalJavaScript at once,
     * on the calling thread, instead of queuing through mHandler. They do nothing while no WebView
     * is set.
     */
    private HardwareCallback mHardwareCallback = new HardwareCallback() {
        public void onFitnessDownloadStart() {
            if (null != mMixWebView) {
                String js = "Epg.fitness.onFitnessDownloadStart();";
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessDownloadSuccess() {
            if (null != mMixWebView) {
                String js = "Epg.fitness.onFitnessDownloadSuccess();";
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessDownloadCancel() {
            if (null != mMixWebView) {
                String js = "Epg.fitness.onFitnessDownloadCancel();";
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessDownloading(int data) {
            if (null != mMixWebView) {
                // The progress value is quoted, so 42 reaches the page as '42'.
                String js = "Epg.fitness.onFitnessDownloading('" + data + "');";
                Log.i("info", "jsExecute-->" + js);
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessDownloadError() {
            if (null != mMixWebView) {
                // The page receives the fixed text 'error', not a cause.
                String js = "Epg.fitness.onFitnessDownloadError('error');";
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessPlayFinish(int time, int calorie) {
            if (null != mMixWebView) {
                // Time and calorie are quoted, so 600 and 85 give
                // Epg.fitness.onFitnessPlayFinish('600','85').
                String js = "Epg.fitness.onFitnessPlayFinish('" + time + "','" + calorie + "');";
                Log.i("info", "jsExcute-->" + js);
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessSharePicture(String data) {
            if (null != mMixWebView) {
                // The picture data is escaped into a single-quoted literal before it is passed on.
                String js = "Epg.fitness.onFitnessSharePicture('" + escapeJs(data) + "');";
                Log.i("info", "jsExcute-->" + js);
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessUploadPictrueFinish(String key) {
            if (null != mMixWebView) {
                String js = "Epg.fitness.onFitnessUploadPictrueFinish('" + escapeJs(key) + "');";
                Log.i("info", "jsExcute-->" + js);
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessUploadPictureFailed() {
            if (null != mMixWebView) {
                String js = "Epg.fitness.onFitnessUploadPictureFailed();";
                Log.i("info", "jsExcute-->" + js);
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessPlayLaunchEM() {
            if (null != mMixWebView) {
                String js = "Epg.fitness.onFitnessPlayLaunchEM();";
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void onFitnessPlayLaunchCM() {
            if (null != mMixWebView) {
                String js = "Epg.fitness.onFitnessPlayLaunchCM();";
                WebCommonUtil.executeOriginalJavaScript(mMixWebView, WebCommonUtil.getEpgJs(js));
            }
        }

        public void hidCallBack(String s) {

        }
    };

    public ICameraCallback getICameraCallback() {
        return mCameraCallback;
    }

    public IMessageCallback getIPomeloCallback() {
        return pomeloCallback;
    }

    /**
     * Escapes text for use inside a single- or double-quoted JavaScript string literal. null
     * returns the four letters null, so inside quotes the page gets the string 'null', not a null
     * value. Example: a'b<c becomes a\'b\x3Cc, which evaluates back to a'b<c.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        // Capacity allows 16 extra characters for escapes; the builder grows if more are needed.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Percent signs and angle brackets become hex escapes. The literal still evaluates
                // to the same characters, while no raw %, < or > appears in the text handed to
                // loadUrl.
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                // U+2028 and U+2029 end a line inside a string literal in older JavaScript, so
                // they are written as escapes, like the newline and carriage return.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void postWebHandler(Handler handler, String js) {
        // A null script or null handler is dropped silently, so handleMessage never sees a null
        // script from here.
        if (null == handler || null == js) {
            return;
        }
        // Message.obtain takes a recycled message from the global pool; the fallback builds one
        // directly if none comes back.
        Message msg = Message.obtain();
        if (null == msg) {
            msg = new Message();
        }
        msg.obj = js;
        // sendMessage adds to the end of the queue. Scripts therefore run in the WebView in the
        // order they were posted, on the Handler's thread, whatever thread fired the callback.
        handler.sendMessage(msg);
    }

}
