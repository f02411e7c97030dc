/*
 * Shows a timed welcome screen over a web view, then runs the startup checks and loads the EPG
 * page into that web view. onCreate reads the cached countdown before the base setup. loadView
 * stacks the welcome layer, progress bars and web view in one frame, and either starts the EPG at
 * once or lets initWelcomeView drive a once-per-second countdown through mHandler. mHandler also
 * chains the startup steps by message code: update check, then authorization check, then script
 * loading and the EPG start, with a forced update halting the chain. The web view listener routes
 * navigation through network, mIsCrosswalkAvailable and whitelist checks, and the back key goes to
 * page script when that flag is set.
 */
package com.torrono.lib.app.ggly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.lib.app.EntrypointActivity;
import com.torrono.lib.app.R;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.tool.WebActivityHelper;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.Log;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;
import com.torrono.ott.lib.universal.web.whitelist.WhiteFilter;

import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

public class GGLYActivity extends EntrypointActivity {

    private String TAG = "GGLYActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the cached countdown before super.onCreate, so mCountDown and mTime are already
        // set when the base setup runs; loadView and initWelcomeView both branch on mCountDown.
        jumpColumn();
        super.onCreate(savedInstanceState);
    }

    /**
     * Decrements the remaining seconds and returns the new value, clamped at zero: mTime 3 becomes
     * 2 and returns 2, while mTime 0 becomes -1 and returns 0. Each call changes state, so call it
     * once per tick.
     */
    private int getCount() {
        mTime--;
        return mTime <= 0 ? 0 : mTime;
    }

    private void jumpColumn() {
        // Missing keys give an empty jump URL and a countdown of 0 ms, which makes loadView start
        // the EPG at once instead of counting down.
        SharedPreferences sp = this.getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE);
        mJumpUrl = sp.getString("jumpUrl", "");
        mCountDown = sp.getInt("countDown", 0);
        // The cache holds milliseconds and the countdown ticks in whole seconds: 5000 gives mTime
        // 5, and 1500 gives 1 because integer division drops the remainder.
        mTime = mCountDown / 1000;
    }

    @Override
    public void loadView() {
        // initWelcomeView puts the welcome layer at frame index 0 and its countdown text at 1, so
        // the fixed indexes below (2 waiting bar, 3 web view, 4 loading bar) stack in that order
        // above them.
        initWelcomeView();
        createWaittingProgressBar();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(params);
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 2);
        createLoadingProgressBar();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.getView().setLayoutParams(layoutParams);
        mFlMain.addView(mWebView.getView(), 3);
        FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(pbParams);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 4);
        mWebView.configure(context);
        mWebView.getView().setOnKeyListener(mWebKeyListener);
        mWebView.setListener(myWebViewClient);

        // Later children draw on top, so the welcome layer and countdown text are raised above the
        // web view and progress bars until the removal message takes them out.
        if (mRlWelcome != null) {
            mRlWelcome.bringToFront();
            mTextView.bringToFront();
        }
        //如果没有开机画面，立刻显示EPG页面
        if (mCountDown <= 0) {
            // Only this branch starts the EPG from loadView; with a countdown the start is left to
            // the 12291 step in mHandler.
            startEPG(mEpgUrl, false);
            // 12289: loading finished, remove the welcome view
            mHandler.sendEmptyMessageDelayed(MSG_HOME_PAGE_LOADED, 2000);
        }

    }

    @Override
    public void initWelcomeView() {
        // The welcome layer fills the frame at index 0; setWelcomeBg at the end of this method
        // gives it the welcome_bg image.
        mRlWelcome = new RelativeLayout(this);
        mRlWelcome.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mFlMain.addView(mRlWelcome, 0);

        mTextView = new TextView(this);
        // Text is set only when a countdown exists; the first label is the whole-second value,
        // e.g. 3000 ms shows "3s", matching mTime so the first tick shows one less.
        if (mCountDown > 0) {
            mTextView.setText(mCountDown / 1000 + "s");
        }
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(30);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Right gravity with these margins pins the label near the top-right corner of the frame.
        textParams.gravity = Gravity.RIGHT;
        textParams.rightMargin = 20;
        textParams.topMargin = 10;
        mTextView.setLayoutParams(textParams);
        mFlMain.addView(mTextView, 1);
        if (mCountDown > 0) {
            // 12292: count down tick
            mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
        }

        setWelcomeBg(mRlWelcome, R.drawable.welcome_bg);
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // 12290: check for an APK update
                if (msg.what == 12290) {
                    // The result arrives in a callback; the dialog is posted with runOnUiThread,
                    // and unless the update is forced the callback sends 12288 so the
                    // authorization check follows.
                    WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW, BaseConfig.APP_CODE, AppUtil.getApkVersionName(context), AppUtil.getApkVersionCode(context),
                            BaseConfig.UPDATE_TYPE, new WebActivityHelper.ICheckApkUpdateCallback() {

                                @Override
                                public void onCheckResult(boolean res, JSONObject updateInfo, String errorInfo) {
                                    if (res && updateInfo != null) {
                                        String description = updateInfo.optString("description");
                                        final String newApkVersion = updateInfo.optString("newApkVersion");
                                        final String apkUrl = updateInfo.optString("apkUrl");
                                        // A missing isForced counts as optional and a missing
                                        // needShowDialog as true, so a bare update record shows
                                        // the version dialog.
                                        boolean isForced = updateInfo.optBoolean("isForced", false);
                                        final boolean needShowDialog = updateInfo.optBoolean("needShowDialog", true);
                                        mIsForceUpdate = isForced;
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (needShowDialog) {
                                                    showVersionDialog(description, newApkVersion, apkUrl, true);
                                                } else {
                                                    showUpdateDialog(apkUrl, false, true);
                                                }
                                            }
                                        });
                                        // A forced update stops here: no 12288 is sent, so the
                                        // authorization check and the EPG load never run.
                                        if (isForced) {
                                            return;
                                        }
                                    }
                                    // Reached on an optional update, on no update, or on a failed
                                    // check (res false or no info), so each of these moves on to
                                    // the authorization check.
                                    Message message = new Message();
                                    message.what = 12288;
                                    sendMessage(message);
                                }
                            });
                }
                // 12288: check whether the APK is authorized
                if (msg.what == 12288) {
                    if (!BaseConfig.IS_APK_AUTHORIZED) {
                        // An unauthorized build gets a dialog that back and outside touches can't
                        // cancel; its only button closes the activity.
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(GGLYActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                        mBuilder.setTitle("应用准入检查")
                                .setMessage("抱歉，根据我们的程序安全设置，您当前的应用版本不可以访问我们的产品")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog mAlertDialog = mBuilder.create();
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        mAlertDialog.show();
                    } else {
                        // The flag is copied here, before 12291 starts the EPG, so the URL
                        // listener and back-key handling already see it when the page loads.
                        mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
                        mHandler.sendEmptyMessage(12291);
                    }
                }

                // 12291: load after the authorization check
                if (msg.what == 12291) {
                    loadJsData();
                    startEPG(mEpgUrl, false);
                } else if (msg.what == MSG_HOME_PAGE_LOADED) {
                    Log.i("info", "load is finish");
                    // Removing both views and nulling them makes a second removal message a no-op
                    // and stops the countdown, whose tick checks mTextView for null.
                    if (mRlWelcome != null) {
                        Log.i("info", "mRlwelcome isnot null");
                        mRlWelcome.setVisibility(View.GONE);
                        mTextView.setVisibility(View.GONE);
                        mFlMain.removeView(mRlWelcome);
                        mFlMain.removeView(mTextView);
                        mRlWelcome = null;
                        mTextView = null;
                    }
                } else if (msg.what == MSG_COUNT_DOWN) {
                    // Trace with 3000 ms: the label starts at "3s"; ticks show "2s", "1s", "0s" as
                    // mTime falls to 0; the next tick fails mTime > 0 and sends the removal at
                    // once, about four seconds after the first post.
                    if (mTextView != null && mTime > 0) {
                        mTextView.setText(getCount() + "s");
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_HOME_PAGE_LOADED, 0);
                    }
                }
            }

        }
    };

    protected WebViewListener myWebViewClient = new WebViewListener() {

        @Override
        public boolean shouldOverrideUrlLoading(final WebViewApi webView, String url) {
            LTLog.i(TAG, "开始加载地址:" + url);
            // mPomelo listeners are reset on every navigation, before any of the load checks
            // below.
            if (mPomelo != null) {
                mPomelo.resetListeners();
            }
            // Without a network the target is swapped for the error page, which then goes through
            // the same whitelist or direct load.
            if (!WebActivityHelper.isNetworkAvailable(GGLYActivity.this)) {
                url = BaseConfig.NET_ERROR_PAGE;
            }
            // Returning false leaves the load to the web view itself; the true at the end reports
            // that the listener has loaded or blocked the URL.
            if (mIsCrosswalkAvailable) {
                return false;
            } else if (BaseConfig.IS_WHITELIST_ENABLED) {
                if (WhiteFilter.getInstance().isCanLoad(GGLYActivity.this, url)) {
                    webView.loadUrl(url);
                } else {
                    // A URL the whitelist rejects is not loaded; the filter's EPG callback gets it
                    // instead.
                    WhiteFilter.getInstance().filterCallBackEPG(url);
                }
            } else {
                webView.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebViewApi webView, int errorCode, String description, String failingUrl) {
            // Any load error stops the current load and replaces the page with the network error
            // page.
            webView.stopLoading();
            webView.loadUrl(BaseConfig.NET_ERROR_PAGE);
        }

        @Override
        public void onPageFinished(WebViewApi webView, String url) {
            LTLog.i(TAG, "加载完成：" + url);

            //原生加载圈控制
            if (mPbLoading.getVisibility() == View.VISIBLE) {
                mPbLoading.setVisibility(View.GONE);
            }

        }

        @Override
        public void onProgressChanged(WebViewApi webView, int newProgress) {
            LTLog.i(TAG, "加载进度：" + newProgress);
            changeLoadProgress(newProgress);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi webView, KeyEvent event) {
            return true;
        }

        @Override
        public void onLoadResource(WebViewApi webView, String url) {
            // On the channel code checked here the script bridges are registered again on every
            // resource load, under the names mp, android, androidpomelo, soundPool, karaoke and
            // AccountApi; other channel codes register none in this method.
            if ("huawei".equals(BaseConfig.CHANNEL_CODE)) {
                mWebView.addJavascriptInterface(mPlayer, "mp");
                mWebView.addJavascriptInterface(mWebInteractor, "android");
                mWebView.addJavascriptInterface(mPomelo, "androidpomelo");

                // A new SoundpoolInteractor is built on each resource load, while the other
                // bridges reuse the activity's objects or the instance from
                // AccountHelper.getInstance.
                SoundpoolInteractor soundPoolInteractor = new SoundpoolInteractor(GGLYActivity.this);
                mWebView.addJavascriptInterface(soundPoolInteractor, "soundPool");

                mWebView.addJavascriptInterface(mKaraokInteractor,"karaoke");

                AccountHelper accountHelper = AccountHelper.getInstance(GGLYActivity.this);
                mWebView.addJavascriptInterface(accountHelper, "AccountApi");
            }
        }

    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null) {
            int keyCode = event.getKeyCode();
            LTLog.i(TAG, "dispatchKeyEvent keyCode is " + keyCode);
            // With mIsCrosswalkAvailable set, back is sent to the page script on key down only,
            // and both down and up are consumed so the base activity never sees back; otherwise,
            // and for every other key, the base dispatch handles it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mIsCrosswalkAvailable) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.JS_METHOD_BACK);
                    }

                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
