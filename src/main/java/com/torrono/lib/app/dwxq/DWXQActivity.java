/*
 * Launch screen for a web-based TV front end: it stacks two progress bars, the web view, a welcome
 * layer and a hint label in the main frame, then drives startup through a chain of mHandler
 * messages. The welcome path posts MSG_REMOVE_VIDEO_VIEW, whose handler enables key routing to the
 * page and sends 12290. That runs an update check, which sends 12288 (an authorization check),
 * which sends 12291 to load the page. A three-second timer separately removes the welcome layer.
 * Until key routing is enabled, key handling only lets Back end the welcome stage. Afterwards keys
 * are translated into JavaScript for the page.
 */
package com.torrono.lib.app.dwxq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrono.lib.app.EntrypointActivity;
import com.torrono.lib.app.R;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.lib.app.health.BGPlayerHelperNew;
import com.torrono.lib.app.widget.MyProgressBar;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.download.IJsonDownloadCallback;
import com.torrono.ott.lib.universal.common.download.JsonDownload;
import com.torrono.ott.lib.universal.common.tool.WebActivityHelper;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;
import com.torrono.ott.lib.universal.common.util.Log;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;
import com.torrono.ott.lib.universal.web.whitelist.WhiteFilter;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

public class DWXQActivity extends EntrypointActivity {

    private String TAG = "DWXQActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that mJumpUrl already holds the cached value while the
        // base class's creation runs; a missing entry leaves it as an empty string.
        jumpColumn();
        super.onCreate(savedInstanceState);
    }

    private void jumpColumn() {
        SharedPreferences sp = getSharedPreferences("welcome_bg_cache", MODE_PRIVATE);
        mJumpUrl = sp.getString("jumpUrl", "");
    }

    /**
     * Child index order inside mFlMain is fixed here: waiting bar 0, web view 1, loading bar 2,
     * then initWelcomeView adds the welcome layer at 3 and the hint label at 4. Each addView index
     * assumes the earlier ones already exist.
     */
    @Override
    public void loadView() {
        createWaittingProgressBar();
        FrameLayout.LayoutParams params_waiting = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_waiting.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(params_waiting);
        // Both progress bars start hidden although their animations are already running;
        // onProgressChanged and onPageFinished later drive the loading bar's visibility.
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 0);

        createLoadingProgressBar();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mWebView.getView().setLayoutParams(params);
        mFlMain.addView(mWebView.getView(), 1);

        FrameLayout.LayoutParams params_pbloading = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_pbloading.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(params_pbloading);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 2);

        // Must run after the web view and loading bar are added, because it inserts at indexes 3
        // and 4.
        initWelcomeView();

        mWebView.configure(context);
        mWebView.getView().setOnKeyListener(mWebKeyListener);
        mWebView.setListener(myWebViewClient);
        // Raises the welcome layer above the web view so the page stays covered until
        // MSG_HOME_PAGE_LOADED removes it; the null check covers the case where the handler has
        // already cleared it.
        if (mRlWelcome != null) {
            mRlWelcome.bringToFront();
        }
    }

    /**
     * Set only by the video's onPrepared listener; MSG_HOME_PAGE_LOADED starts the video only when
     * this is true.
     */
    private boolean mIsHealthWelcomeVideoCanPlay;
    private TextView mTextView;
    /**
     * False during the welcome stage, when keys are swallowed and only Back does anything; set to
     * true by the MSG_REMOVE_VIDEO_VIEW handler, after which keys are forwarded to the page as
     * JavaScript.
     */
    private boolean mIsKeyHandleByEpg;
    private VideoView mVideoView;

    @Override
    protected void initWelcomeView() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE);
        String filePath = sp.getString("videoPath", "");
        long mStartDate = sp.getLong("startDate", -1L);
        long mEndDate = sp.getLong("endDate", -1L);
        android.util.Log.i(TAG, "initWelcome video filePath-->" + filePath);

        mRlWelcome = new RelativeLayout(this);
        mRlWelcome.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFlMain.addView(mRlWelcome, 3);

        setWelcomeBg(mRlWelcome, R.drawable.welcome_bg);
        android.util.Log.i("entryPointActivity", "mRlWelcome-->" + mRlWelcome);

        mTextView = new TextView(this);
        mTextView.setText("按返回键退出播放");
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dimen2px(this, 18.f));
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.RIGHT;
        param.rightMargin = DisplayUtil.dimen2px(this, 30.f);
        param.topMargin = DisplayUtil.dimen2px(this, 20.f);
        mTextView.setLayoutParams(param);
        mFlMain.addView(mTextView, 4);
        // The label is added but kept invisible; it becomes visible only if a welcome video
        // actually starts playing.
        mTextView.setVisibility(View.INVISIBLE);
        // The TimerTask runs on the timer's own thread, so it only posts a message; the UI work
        // for MSG_HOME_PAGE_LOADED happens in mHandler on the main thread about 3000 ms later.
        mWelcomeTimer = new Timer();
        mWelcomeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                android.util.Log.i(TAG, "run handler send empty message");
                mHandler.sendEmptyMessage(MSG_HOME_PAGE_LOADED);
            }
        }, 3000);

        // Sent immediately, so key routing is enabled and the update check starts without waiting
        // for the three-second welcome timer.
        mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
    }

    /**
     * Kept so onDestroy can cancel the pending welcome task.
     */
    private Timer mWelcomeTimer;

    @Override
    protected void onDestroy() {
        // Cancelling stops the scheduled task from posting MSG_HOME_PAGE_LOADED to a destroyed
        // screen; nulling it guards against a second cancel.
        if (mWelcomeTimer != null) {
            mWelcomeTimer.cancel();
            mWelcomeTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Becomes true only after initView has found the network unavailable, so a later successful
     * initView knows it must restart the 12290 chain itself.
     */
    private boolean mRetryStartsChain;

    @Override
    public void initView() {
        // the start chain runs on this screen's own mHandler (111111 → 12290 → 12288 → 12291), so the base's runs only its network check; its Retry, once the network is back, starts this screen's chain
        if (!WebActivityHelper.isNetworkAvailable(this)) {
            // With no network, the base class's initView shows its network handling; this screen's
            // chain is deferred until a later call finds the network back.
            mRetryStartsChain = true;
            super.initView();
        } else if (mRetryStartsChain) {
            // On a first call with the network up and the flag false, nothing is sent here,
            // because initWelcomeView's MSG_REMOVE_VIDEO_VIEW already leads to 12290.
            mHandler.sendEmptyMessage(12290);
        }
    }

    /**
     * Created while the activity is being constructed, which happens on the main thread, so every
     * branch below runs on the UI thread. The independent if blocks mean a message is matched
     * against each code in turn.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                // Step one of the chain: ask the update server about this APK's version name and
                // code. The callback may show a dialog and then either stops the chain or
                // continues with 12288.
                if (msg.what == 12290) {
                    WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW, BaseConfig.APP_CODE, AppUtil
                            .getApkVersionName(context), AppUtil.getApkVersionCode(context), BaseConfig.UPDATE_TYPE,
                            new WebActivityHelper.ICheckApkUpdateCallback() {
                                @Override
                                public void onCheckResult(boolean isSuccess, final JSONObject extendInfo, String errorMsg) {
                                    // A failed check or missing extendInfo skips the dialog and
                                    // falls straight through to 12288, so startup continues
                                    // without update information.
                                    if (isSuccess && extendInfo != null) {
                                        final String description = extendInfo.optString("description");
                                        final String newApkVersion = extendInfo.optString("newApkVersion");
                                        final String apkUrl = extendInfo.optString("apkUrl");
                                        final boolean isForced = extendInfo.optBoolean("isForced", false);
                                        boolean needShowDialog = extendInfo.optBoolean("needShowDialog", true);
                                        // Stored on the activity so other code can tell whether
                                        // the pending update is mandatory.
                                        mIsForceUpdate = isForced;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // needShowDialog defaults to true when the key is
                                                // absent, so by default the version dialog with
                                                // description is shown; false goes directly to the
                                                // update dialog for apkUrl.
                                                if (needShowDialog) {
                                                    showVersionDialog(description, newApkVersion, apkUrl, true);
                                                } else {
                                                    showUpdateDialog(apkUrl, false, true);
                                                }
                                            }
                                        });
                                        // A forced update ends the chain here: 12288 is never
                                        // sent, so the page is not loaded and the user is left
                                        // with the update dialog.
                                        if (isForced) {
                                            return;
                                        }
                                    }

                                    // sendMessage here resolves to the enclosing Handler, so the
                                    // next step comes back into this same handleMessage as 12288.
                                    Message message = new Message();
                                    message.what = 12288;
                                    sendMessage(message);

                                }
                            });
                }

                // Step two: an unauthorized build gets a dialog that cannot be cancelled by Back
                // or by touching outside. Its only button closes the screen, so the chain ends
                // there.
                if (msg.what == 12288) {
                    if (!BaseConfig.IS_APK_AUTHORIZED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DWXQActivity.this, android.R.style
                                .Theme_DeviceDefault_Dialog);
                        builder.setTitle("应用准入检查").setMessage("抱歉，根据我们的程序安全设置，您当前的应用版本不可以访问我们的产品").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        // Copies the config flag into the shared static before the page loads,
                        // because shouldOverrideUrlLoading reads mIsCrosswalkAvailable to decide
                        // who loads URLs.
                        EntrypointActivity.mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
                        mHandler.sendEmptyMessage(12291);
                    }
                }

                // Final step: inject the page's data, then open mEpgUrl in the web view.
                if (msg.what == 12291) {
                    loadJsData();
                    startEPG(mEpgUrl, false);
                } else if (msg.what == MSG_HOME_PAGE_LOADED) {
                    Log.i("info", "load is finish");
                    if (mRlWelcome != null) {
                        Log.i("info", "mRlwelcome isnot null");
                        mRlWelcome.setVisibility(View.GONE);
                        mFlMain.removeView(mRlWelcome);
                        mFlMain.removeView(mTextView);
                        mRlWelcome = null;
                        android.util.Log.i(TAG, "mVideoView->" + mVideoView + ", mIsCanPlay-->" + mIsHealthWelcomeVideoCanPlay);
                        // The video starts only if a VideoView exists, has reported onPrepared,
                        // and the hint label still exists to show "press Back to exit".
                        if (mVideoView != null && mIsHealthWelcomeVideoCanPlay && mTextView != null) {
                            mTextView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                        }
                    }
                }
                // Ends the welcome stage, whether triggered by initWelcomeView, by video
                // completion or error, or by Back. It tears down the video and label if present,
                // enables key routing, and starts the update check.
                if (msg.what == MSG_REMOVE_VIDEO_VIEW) {
                    if (mVideoView != null) {
                        mVideoView.stopPlayback();
                        mVideoView.setVisibility(View.GONE);
                        mFlMain.removeView(mVideoView);
                        mVideoView = null;
                        // Read by JavaScript through isStartVideoFinish; it becomes true only when
                        // a VideoView existed at this point.
                        mStartVideoEnd = true;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Posted instead of run inline so the page event fires after this
                                // message finishes and the video view is already detached.
                                mWebView.loadUrl(WebCommonUtil.getFireKeyEventJs("EVENT_START_VIDEO_FINISH"));
                            }
                        });
                    }
                    if (mTextView != null) {
                        mTextView.setVisibility(View.GONE);
                        mFlMain.removeView(mTextView);
                        mTextView = null;
                    }
                    // From here on dispatchKeyEvent and mWebKeyListener forward keys to the page
                    // instead of swallowing them.
                    mIsKeyHandleByEpg = true;
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(12290);
                    }
                }
            }
        }
    };

    /**
     * Wires the welcome video's lifecycle: onPrepared marks it playable, and completion or error
     * both stop playback and end the welcome stage through MSG_REMOVE_VIDEO_VIEW. The URI is set
     * last so the listeners are in place before preparing begins.
     */
    private void setupVideo(String filePath, long startDate, long endDate) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mIsHealthWelcomeVideoCanPlay = true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true tells MediaPlayer the error was handled, so the VideoView's
                // default error dialog is not shown and completion is not called as well.
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                return true;
            }
        });

        try {
            Uri videoURI = null;
            long currentSystemTime = System.currentTimeMillis();
            // The bundled raw video is used when the path is empty or points to a missing file. A
            // cached file is used only when the current time lies in [startDate, endDate]
            // inclusive. For example, with both dates left at their -1 defaults, any current time
            // is greater than -1 and so fails the window, falling back to the bundled video.
            if (TextUtils.isEmpty(filePath) || fileIsExist(filePath)) {
                videoURI = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.welcome_video);
            } else {
                if (currentSystemTime >= startDate && currentSystemTime <= endDate) {
                    videoURI = Uri.parse(filePath);
                } else {
                    videoURI = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.welcome_video);
                }
            }
            // For this one channel code no video is played at all: the welcome stage is ended at
            // once instead of setting a URI.
            if ("sarft_neimeng".equals(BaseConfig.CHANNEL_CODE)) {
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
            } else {
                mVideoView.setVideoURI(videoURI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns true only for a non-empty path whose file does not exist
    private boolean fileIsExist(String filePath) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            isExist = file.exists();
            android.util.Log.i("HealthActivity", "video file isExist-->" + isExist);
            isExist = !isExist;
        }
        return isExist;
    }

    /**
     * Records every key-down in mKeyCode so onProgressChanged can tell whether the last key
     * pressed was Back.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event != null) {
            int keyCode = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mKeyCode = keyCode;
            }
            LTLog.i(TAG, "dispatchKeyEvent keyCode is " + keyCode);
            // During the welcome stage Back ends it; every other key-down is consumed and ignored,
            // while key-up events skip these checks and reach super.dispatchKeyEvent.
            if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN) {
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                return true;
            }
            if (!mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            // After the welcome stage, volume and Home return false without calling super, so this
            // screen does not consume them.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                        event.getKeyCode() == KeyEvent.KEYCODE_HOME || !mIsKeyHandleByEpg) {
                    return false;
                } else {
                    // Other key-downs become JavaScript. When no mapping exists, a generic
                    // virtual-key event is fired and the key is consumed; otherwise the result of
                    // running the mapped script decides whether it counts as handled.
                    String jsCode = WebKeyEventUtil.getJsCodeFromKeyEvent(event.getKeyCode(), event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                    if (TextUtils.isEmpty(jsCode)) {

                        android.util.Log.i("info", "getFireVirtualKeyEventJs " + keyCode);
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.getFireVirtualKeyEventJs(event
                                .getKeyCode()));
                        return true;

                    } else {
                        return WebCommonUtil.executeOriginalJavaScript(mWebView, jsCode);
                    }
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Applies only when the content is an HTML app and the key is going down; everything else
     * returns false so normal view handling continues.
     */
    public View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LTLog.i(TAG, "webview onKeyListener keyCode is " + keyCode);
            // 如果是Html程序，则需要在此处拦截按键并分发给Html
            if (mIsHtmlApp && event.getAction() == KeyEvent.ACTION_DOWN) {

                // For this key code on one channel code, the exit dialog is shown, and the method
                // still falls through to return false.
                if (keyCode == 200 && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                    showExitDialog(false, true);
                } else if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg) {
                    mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode ==
                        KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_HOME) {
                    return false;
                } else {

                    String jsCode = WebKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);

                    // Unlike dispatchKeyEvent, an unmapped key here fires the virtual-key event
                    // and then still returns false.
                    if (TextUtils.isEmpty(jsCode)) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.getFireVirtualKeyEventJs
                                (keyCode));
                    } else {
                        return WebCommonUtil.executeOriginalJavaScript(mWebView, jsCode);
                    }

                }
            }

            return false;
        }
    };

    /**
     * Routes web view navigation and status to the activity: URL loading goes through the offline
     * page and whitelist, and load progress drives the loading bar.
     */
    protected WebViewListener myWebViewClient = new WebViewListener() {
        @Override
        public boolean shouldOverrideUrlLoading(WebViewApi view, String url) {

            LTLog.i(TAG, "开始加载地址:" + url);
            // Listeners registered on the socket interactor by the previous page are dropped
            // before any new page loads.
            if (mPomelo != null) {
                mPomelo.resetListeners();
            }
            // When offline, any requested URL is replaced by the configured error page.
            if (!WebActivityHelper.isNetworkAvailable(DWXQActivity.this)) {
                url = BaseConfig.NET_ERROR_PAGE;
            }
            boolean isHandled = true;

            // With the mIsCrosswalkAvailable flag set, the method returns false so the web view
            // loads the URL itself and the whitelist is not consulted. Otherwise it returns true
            // after loading or rejecting the URL here.
            if (mIsCrosswalkAvailable) {// Crosswalk处理
                isHandled = false;
            } else {
                if (!BaseConfig.IS_WHITELIST_ENABLED) { // 不启用白名单
                    view.loadUrl(url);
                } else if (WhiteFilter.getInstance().isCanLoad(DWXQActivity.this, url)) {
                    view.loadUrl(url);
                } else {
                    WhiteFilter.getInstance().filterCallBackEPG(url);
                }
            }

            return isHandled;
        }

        // Any load error replaces the current content with the configured error page.
        @Override
        public void onReceivedError(WebViewApi view, int errorCode, String description, String failingUrl) {
            view.stopLoading();
            view.loadUrl(BaseConfig.NET_ERROR_PAGE);
        }

        @Override
        public void onPageFinished(WebViewApi view, String url) {
            LTLog.i(TAG, "加载完成：" + url);
            if (mPbLoading.getVisibility() == View.VISIBLE) {
                mPbLoading.setVisibility(View.GONE);
            }

        }

        @Override
        public void onProgressChanged(WebViewApi view, final int progress) {
            LTLog.i(TAG, "加载进度：" + progress);
            android.util.Log.d("Lcm", "onProgressChanged:>>>>"+mKeyCode);
            // Progress is ignored while the last key pressed was Back, so the loading bar is not
            // shown for back navigation.
            if(mKeyCode != KeyEvent.KEYCODE_BACK) {
                changeLoadProgress(progress);
            }
        }

        // Returns true for every key event.
        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi view, KeyEvent event) {

            return true;
        }

        @Override
        public void onLoadResource(WebViewApi webView, String s) {
            // For one channel code, every JavaScript bridge is registered again on each resource
            // load, using the same names the page expects: mp, android, androidpomelo, soundPool,
            // karaoke and AccountApi.
            if ("huawei".equals(BaseConfig.CHANNEL_CODE)) {
                mWebView.addJavascriptInterface(mPlayer, "mp");
                mWebView.addJavascriptInterface(mWebInteractor, "android");
                mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
                mWebView.addJavascriptInterface(new SoundpoolInteractor(DWXQActivity.this), "soundPool");
                mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
                AccountHelper accountHelper = AccountHelper.getInstance(DWXQActivity.this);
                mWebView.addJavascriptInterface(accountHelper, "AccountApi");
            }
        }
    };

    private boolean mStartVideoEnd = false;

    /**
     * Last key-down code seen by dispatchKeyEvent; 0 until any key is pressed.
     */
    private int mKeyCode;

    /**
     * Exposed to the page under the name StartVideoApi, registered in initJavaInterface, so
     * scripts can ask whether the welcome video has finished.
     */
    @JavascriptInterface
    public boolean isStartVideoFinish() {
        return mStartVideoEnd;
    }

    /**
     * Both bars use the same animation and size and start animating at creation; loadView hides
     * them, so visibility alone controls when they appear.
     */
    @Override
    public void createLoadingProgressBar() {
        mPbLoading = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbLoading.setAnimationResId(R.drawable.loading_ggly_anim);
        mPbLoading.setSize(313, 341);
        mPbLoading.start();
    }

    @Override
    public void createWaittingProgressBar() {
        mPbWaiting = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbWaiting.setAnimationResId(R.drawable.loading_ggly_anim);
        mPbWaiting.setSize(313, 341);
        mPbWaiting.start();
    }

    @Override
    protected void initJavaInterface() {
        // The base bridges are registered first; the three bridges added below follow them.
        super.initJavaInterface();
        BGPlayerHelperNew bgPlayerHelper = new BGPlayerHelperNew(this, BaseConfig.CHANNEL_CODE, mFlMain, mWebView);
        mWebView.addJavascriptInterface(bgPlayerHelper, "BGPlayerApi");

        // Each callback wraps the download result as a quoted JavaScript string literal and calls
        // the matching Epg function in the page. For example, a result of a"b becomes
        // javascript:Epg.jsonGetDownloadResponse("a\"b"); and a null result becomes the string
        // "null".
        JsonDownload jsonDownload = new JsonDownload(new IJsonDownloadCallback() {
            @Override
            public void jsonPostDownloadResponse(String result) {
                final String url = "javascript:Epg.jsonPostDownloadResponse(" + JSONObject.quote(String.valueOf(result)) + ");";
                LTLog.i("info", "Epg.responseContentPost->" + result);
                // loadUrl is posted to the UI thread, so it runs there whatever thread the
                // download callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                });
            }

            @Override
            public void jsonGetDownloadResponse(String result) {
                final String url = "javascript:Epg.jsonGetDownloadResponse(" + JSONObject.quote(String.valueOf(result)) + ");";
                LTLog.i("info", "Epg.responseContentGet->" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                });
            }

            @Override
            public void jsonDownloadException(String result) {
                final String url = "javascript:Epg.jsonDownloadException(" + JSONObject.quote(String.valueOf(result)) + ");";
                LTLog.i("info", "Epg.jsonDownloadException->" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(url);
                    }
                });
            }
        });
        mWebView.addJavascriptInterface(jsonDownload, "jsonDownload");
        // Registers the activity itself, so isStartVideoFinish is the method the page reaches
        // through StartVideoApi.
        mWebView.addJavascriptInterface(this, "StartVideoApi");

    }

    /**
     * Every exception from stopPlayback is logged and ignored, including the NullPointerException
     * raised when mVideoView is null, so callers never need their own guard.
     */
    private void stopPlaybackVideo() {
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
