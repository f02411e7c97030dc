/*
 * Runs the MXLY web app inside the entry-point activity's WebView and connects it to native
 * services. onCreate loads the cocos2dlua native library, gives the analytics classes this
 * context, publishes the activity as the static order listener, and installs its own key and
 * page-load listeners. initJavaInterface then exposes the player, web interactor, pomelo, sound
 * pool, karaoke and account bridges to the page. Key events pass first through dispatchKeyEvent,
 * which routes Back to the page's own back handler, and then through the WebView key listener,
 * which turns other keys into JavaScript. Order broadcasts reach startEPG through orderRequest.
 */
package com.torrono.lib.app.mxly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.torrono.analytics.GameData;
import com.torrono.analytics.LTGameAgent;
import com.torrono.analytics.ReportPolicy;
import com.torrono.lib.app.EntrypointActivity;
import com.torrono.lib.app.compat.JsExecutor;
import com.torrono.lib.app.compat.JsPlayer;
import com.torrono.lib.app.compat.JsPomelo;
import com.torrono.lib.app.compat.KaraokInteractor;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.lib.app.mxly.interactor.MXLYWebInteractor;
import com.torrono.lib.app.mxly.util.ChongQingEpgUtil;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

/**
 * Implements IOrderRequestListener so MxlyBroadcastReceiver can open the order page in this
 * activity's WebView.
 */
public class MXLYActivity extends EntrypointActivity implements
        MxlyBroadcastReceiver.IOrderRequestListener {
    /**
     * Static handle that MxlyBroadcastReceiver reads when it is constructed; set in onCreate and
     * cleared in onDestroy.
     */
    public static MxlyBroadcastReceiver.IOrderRequestListener orderListener;

    /**
     * Launch extras kept only on the chongqing_sarft channel and used up by the first startEPG
     * call.
     */
    private String mCode;
    private String mEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dlua");
        LTGameAgent.context=this;
        ReportPolicy.getInstance().setContext(this);
        orderListener = this;
        mWebView.getView().setOnKeyListener(mMXLYWebKeyListener);
        mWebView.setListener(mMXLYWebViewClient);
        registerGameReceiver();
        // On this channel only, the launch intent's code and entry extras are kept for the EPG
        // url.
        if ("chongqing_sarft".equals(BaseConfig.CHANNEL_CODE)) {
            Intent intent = getIntent();
            if (intent != null) {
                mCode = intent.getStringExtra("code");
                mEntry = intent.getStringExtra("entry");
            }
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy, so the receiver stays active for the whole life
     * of the activity, including while paused.
     */
    private void registerGameReceiver() {
        // 注册广播接收者
        IntentFilter intentFilter = new IntentFilter("com.torrono.mxly.RemoteKey");
        // 动态注册广播接收者
        registerReceiver(mGameHandReceiver, intentFilter);
    }

    /**
     * 虚拟手柄连接成功的广播
     */
    private BroadcastReceiver mGameHandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("json");
            // Only a json extra equal to the string "200" shows the toast; any other value is
            // ignored.
            if ("200".equals(json)) {
                Toast.makeText(MXLYActivity.this,"虚拟\u2f3f手柄已连接成功!",Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onResume() {
        // Registered on resume and unregistered in onPause, so the channel's receivers run only
        // while the activity is in the foreground.
        if ("chongqing_sarft".equals(BaseConfig.CHANNEL_CODE)) {
            ChongQingEpgUtil.getInstance(MXLYActivity.this).registerReceivers();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if ("chongqing_sarft".equals(BaseConfig.CHANNEL_CODE)) {
            ChongQingEpgUtil.getInstance(MXLYActivity.this).unRegisterReceivers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGameHandReceiver);
        // Cleared only if it still points here, so a newer instance that has already taken over
        // the listener keeps it.
        if (orderListener == this) orderListener = null;
    }

    @Override
    protected void initJavaInterface() {
        // Each bridge reports back to the page through callbacks from the JsExecutor obtained for
        // this WebView and EPG url. The second argument of addJavascriptInterface is the global
        // name the page uses, for example window.mp for the player.
        JsExecutor executor = JsExecutor.getInstance(mWebView, mEpgUrl);
        mPlayer = JsPlayer.getInstance(this, BaseConfig.CHANNEL_CODE, executor.getIMediaCallback(), mFlMain, mPbWaiting);
        mWebView.addJavascriptInterface(mPlayer, "mp");
        mWebInteractor = new MXLYWebInteractor(mWebView, this, BaseConfig.CHANNEL_CODE,
                executor.getWebInteractorCallback(), executor.getVoiceCallback(), executor.getHardwareCallback(), executor.getPayCallback());
        mWebInteractor.init();
        mWebView.addJavascriptInterface(mWebInteractor, "android");
        mPomelo = JsPomelo.getInstance(this, JsExecutor.getInstance(mWebView, mEpgUrl).getIPomeloCallback());
        mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
        mWebView.addJavascriptInterface(new SoundpoolInteractor(this), "soundPool");
        mKaraokInteractor = new KaraokInteractor(this, BaseConfig.CHANNEL_CODE);
        mKaraokInteractor.init();
        mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
        AccountHelper accountHelper = AccountHelper.getInstance(this);
        mWebView.addJavascriptInterface(accountHelper, "AccountApi");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 176 ends the whole process, not only this activity: after finish() the process
        // is killed, so the lines below do not run for it.
        if (keyCode == 176) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (null != event) {
            String tempUrl = null;
            if (mWebView != null) {
                tempUrl = mWebView.getUrl();
            }
            final int keyCode = event.getKeyCode();
            Log.i("info", "dispatchKeyEvent keyCode is " + keyCode + ",,,,tempUrl-->" + tempUrl);
            // Back goes to the page's back method, not the system, when Crosswalk is available and
            // the page is not an HDC/pay page. Both down and up events are consumed, but the
            // script runs only on down, so one press calls it once.
            if (keyCode == KeyEvent.KEYCODE_BACK && mIsCrosswalkAvailable && tempUrl != null &&
                    !tempUrl.contains("HDC/pay")) {
                //返回键交给网页的返回方法处理
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String jsMethod = WebKeyEventUtil.JS_METHOD_BACK;
                    Log.i("info back method", jsMethod);
                    WebCommonUtil.executeOriginalJavaScript(mWebView, jsMethod);
                }
                return true;
            } else if (null != tempUrl && tempUrl.contains("HDC/pay")) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mWebView.goBack();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 开始访问EPG地址
     *
     * @param url
     * @param hasUserInfo true表示交给外部打开此url
     */
    @Override
    protected void startEPG(String url, boolean hasUserInfo) {
        // Appends the launch extras and expects the url to already have a query. Example: a url
        // ending in ?a=1 with entry E and code C becomes ...?a=1&entry=E&code=C.
        if (!TextUtils.isEmpty(mCode)) {
            url = url + "&entry=" + mEntry + "&code=" + mCode;
        }
        // When hasUserInfo is true the url is opened by an external ACTION_VIEW handler instead of
        // this WebView.
        if (hasUserInfo) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            LTLog.i("MXLYActivity", "开始访问EPG地址，url：" + url);
            if (null == mWebHeaders) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrlWithHeaders(url, mWebHeaders);
            }
        }
        // Cleared after every call, so only the first EPG load carries the extras and later order
        // urls do not.
        mEntry = null;
        mCode = null;
    }

    /**
     * Called by MxlyBroadcastReceiver with the configured order url, which is always loaded in
     * this WebView.
     */
    @Override
    public void orderRequest(String message) {
        Log.i("订购请求消息", "order message:----------->" + message);
        startEPG(message, false);
    }

    /**
     * MXLY Webview kecode监听
     */
    private View.OnKeyListener mMXLYWebKeyListener = new View.OnKeyListener() {
        // Only ACTION_DOWN events in an HTML app are handled; every other event returns false.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i("info", "webview onKeyListener keyCode is " + keyCode);
            boolean eventConsumed = false;
            String tempUrl = mWebView.getUrl();
            if (mIsHtmlApp && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Key 200 on the anhui_sarft channel opens the exit dialog and still returns
                // false. On mobile_jiangsu pay pages, keys other than Back are left alone.
                if (keyCode == 200 &&
                        "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                    showExitDialog(false, true);
                } else if ("mobile_jiangsu".equalsIgnoreCase(BaseConfig.CHANNEL_CODE) &&
                        tempUrl != null && tempUrl.contains("HDC/pay") &&
                        KeyEvent.KEYCODE_BACK != keyCode) {
                } else if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_HOME) {
                    // Volume, mute and home keys are left to the system. When WebKeyEventUtil
                    // gives no script, a virtual key event is fired into the page and the key
                    // counts as consumed; otherwise the result depends on whether the script ran.
                    String jsCode = WebKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                    if (TextUtils.isEmpty(jsCode)) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView,
                                WebKeyEventUtil.getFireVirtualKeyEventJs(keyCode));
                        eventConsumed = true;
                    } else {
                        eventConsumed = WebCommonUtil.executeOriginalJavaScript(mWebView, jsCode);
                    }
                }
            }
            return eventConsumed;
        }
    };

    /**
     * MXLY Webview加载回调
     */
    private WebViewListener mMXLYWebViewClient = new WebViewListener() {
        @Override
        public boolean shouldOverrideUrlLoading(WebViewApi view, String url) {
            Log.i("info", "开始加载地址:" + url);
            // Each url's apiService query parameter is stored in GameData before the load
            // decision.
            GameData.apiService = Uri.parse(url).getQueryParameter("apiService");
            // The error-page substitute is loaded only on the branch below; with Crosswalk
            // available the method returns false and the view handles the original request itself.
            if (url.equals("about:blank")) {
                url = BaseConfig.NET_ERROR_PAGE;
            }
            if (mIsCrosswalkAvailable) {
                return false;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi view, KeyEvent event) {
            return false;
        }

        @Override
        public void onLoadResource(WebViewApi view, String url) {

        }

        @Override
        public void onReceivedError(WebViewApi view, int errorCode, String description, String failingUrl) {
            // The failed load is stopped before the error page replaces it.
            view.stopLoading();
            //加载错误显示
            view.loadUrl(BaseConfig.NET_ERROR_PAGE);
        }

        @Override
        public void onPageFinished(WebViewApi view, String url) {
            Log.i("info", "加载完成：" + url);
            if (mPbLoading.getVisibility() == View.VISIBLE) {
                mPbLoading.setVisibility(View.GONE);
            }
            // Sent on every finished page, not only the home page.
            Message msg = new Message();
            msg.what = MSG_HOME_PAGE_LOADED;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgressChanged(WebViewApi view, int newProgress) {
            Log.d("info", "当前页面加载进度：" + newProgress);
            changeLoadProgress(newProgress);
        }
    };

}
