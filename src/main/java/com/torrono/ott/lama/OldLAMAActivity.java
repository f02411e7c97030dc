/*
 * Starts the TV web app: loadView stacks a waiting spinner, the WebView, a loading spinner, a boot
 * video, a welcome layer and a hint label in mFlMain, then starts the EPG page while two timer
 * tasks drive the welcome and boot-video sequence through mHandler. mHandler is the state machine
 * the rest of the class feeds with messages, from timers, media listeners, key handlers and the
 * update check. Keys are gated by mIsKeyHandleByEpg, which becomes true only when the boot video
 * is removed; after that, key presses are turned into JavaScript for the page. initJavaInterface
 * exposes Java objects to page scripts under fixed names. A background thread fetches an API token
 * and the startup schedule into the "welcome_bg_cache" preferences, which the next loadView reads
 * to choose between a cached and the bundled boot video.
 */
package com.torrono.ott.lama;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrono.lib.app.EntrypointActivity;
import com.torrono.lib.app.compat.JsExecutor;
import com.torrono.lib.app.compat.JsPlayer;
import com.torrono.lib.app.compat.JsPomelo;
import com.torrono.lib.app.compat.KaraokInteractor;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.lib.app.health.BGPlayerHelperNew;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.cache.ImageCache;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.download.IJsonDownloadCallback;
import com.torrono.ott.lib.universal.common.download.JsonDownload;
import com.torrono.ott.lib.universal.common.tool.HttpHelper;
import com.torrono.ott.lib.universal.common.tool.WebActivityHelper;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;
import com.torrono.ott.lib.universal.web.whitelist.WhiteFilter;
import com.sdk.commplatform.plugin.StringUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

@Deprecated
public class OldLAMAActivity extends EntrypointActivity {

    /**
     * Loaded in place of the requested page when the network is down at navigation time, and after
     * any load error.
     */
    private static final String NET_ERROR_PAGE_URL = "file:///android_asset/html/net_error_lama.html";

    private String TAG = OldLAMAActivity.class.getSimpleName();

    /**
     * Opened in loadView. The editor is shared by the UI thread and the startup thread, and values
     * it writes are read by the next launch's loadView.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Written only when MSG_GET_SERVER_TIME_FAILED arrives, and then it is set to the device
     * clock.
     */
    private long currentServerTime = 0;//当前服务器时间，初始时间为0；

    /**
     * Set to null once MSG_REMOVE_VIDEO_VIEW has run, so later messages skip all video work.
     */
    private VideoView mVideoView;

    /**
     * Copy of the "startVideoSwitch" preference. It decides where the update check is sent from:
     * the welcome-timeout branch when the video is off, and the video-removal branch when it is
     * on.
     */
    private boolean isVideoOpen = false;
    /**
     * Label drawn over the boot video. It is created invisible and shown only when the video
     * starts.
     */
    private TextView mTextView;

    /**
     * Holds the URL that was requested, even when the error page replaces it. dispatchKeyEvent
     * compares it with the EPG server prefix to choose what the back key does.
     */
    private String nowUrl;

    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread. Timer
     * threads and callbacks can therefore post here and have views changed on the main thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // 检查APK更新
            if (msg.what == 12290) {
                // The update result is applied through runOnUiThread, so the dialog is built on
                // the main thread whatever thread runs the callback.
                WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW, BaseConfig.APP_CODE,
                        AppUtil.getApkVersionName(context), AppUtil.getApkVersionCode(context),
                        BaseConfig.UPDATE_TYPE, new WebActivityHelper.ICheckApkUpdateCallback() {
                            @Override
                            public void onCheckResult(boolean isUpdate, JSONObject resultJsonObject, String errorMsg) {
                                if (isUpdate && resultJsonObject != null) {
                                    Log.i(TAG, "checkApkUpdate resultJsonObject = " + resultJsonObject.toString());
                                    final String description = resultJsonObject.optString("description");
                                    final String newApkVersion = resultJsonObject.optString("newApkVersion");
                                    final String apkUrl = resultJsonObject.optString("apkUrl");
                                    // Defaults: not forced, and a dialog is shown unless the
                                    // server sends needShowDialog=false.
                                    final boolean isForced = resultJsonObject.optBoolean("isForced", false);
                                    final boolean needShowDialog = resultJsonObject.optBoolean("needShowDialog", true);
                                    mIsForceUpdate = isForced;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With needShowDialog true, the version dialog shows
                                            // the server's description first. With false, the
                                            // update dialog opens directly with the APK URL.
                                            if (needShowDialog) {
                                                showVersionDialog(description, newApkVersion, apkUrl, true);
                                            } else {
                                                showUpdateDialog(apkUrl, false, true);
                                            }
                                        }
                                    });

                                }
                            }
                        });
            }
            // 应用准入检查
            if (msg.what == 12288) {
                // On denial, the only button finishes the activity.
                if (!BaseConfig.IS_APK_AUTHORIZED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OldLAMAActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                    builder.setTitle("应用准入检查").setMessage("抱歉，根据我们的程序安全设置，您当前的应用版本不可以访问我们的产品")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    OldLAMAActivity.this.finish();
                                }
                            });
                    final AlertDialog dialog = builder.create();
                    // With both cancel paths off, back and outside taps cannot dismiss the dialog,
                    // so the user can only confirm and leave.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // On the granted path, the same EPG-start message that loadView sends is sent
                    // here as well.
                    mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
                    mHandler.sendEmptyMessage(12291);
                }
            }
            // 加载JS数据并启动EPG
            if (msg.what == 12291) {
                // Page scripts are loaded before startEPG opens mEpgUrl.
                loadJsData();
                startEPG(mEpgUrl, false);
            }

            // 欢迎页超时
            if (msg.what == MSG_HOME_PAGE_LOADED) {
                // Arrives from the 3000 ms timer task. Setting mRlWelcome to null makes any repeat
                // of this message a no-op and tells MSG_HOME_LOAD_VIDEO that the welcome phase is
                // over.
                if (mRlWelcome != null) {
                    mRlWelcome.setVisibility(View.GONE);
                    mFlMain.removeView(mRlWelcome);
                    mRlWelcome = null;
                    // Video off: the update check starts as soon as the welcome layer is gone.
                    if (!isVideoOpen) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(12290);
                        }
                    }
                }
            }

            // 停止开机视频
            if (msg.what == MSG_REMOVE_VIDEO_VIEW) {
                // Removal can be requested by completion, error, back key, a disabled switch or an
                // unprepared video. The null check makes every request after the first skip this
                // block.
                if (mVideoView != null) {
                    mVideoView.stopPlayback();
                    mVideoView.setVisibility(View.GONE);
                    mFlMain.removeView(mVideoView);
                    mVideoView = null;

                    // mStartVideoEnd is what the page reads through
                    // StartVideoApi.isStartVideoFinish. Posting the JS event runs it after the
                    // current message has finished.
                    mStartVideoEnd = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(WebCommonUtil.getFireKeyEventJs("EVENT_START_VIDEO_FINISH"));
                        }
                    });
                }

                if (mTextView != null) {
                    mTextView.setVisibility(View.GONE);
                    mFlMain.removeView(mTextView);
                    mTextView = null;
                }

                // From here on, key presses go to the EPG page. Before this, back removes the
                // video and other key-downs are swallowed.
                mIsKeyHandleByEpg = true;

                // Video on: the update check waits until the video is gone, so it does not
                // interrupt playback.
                if (isVideoOpen) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(12290);
                    }
                }
            }

            // 延时显示并播放开机视频
            if (msg.what == MSG_HOME_LOAD_VIDEO) {
                // Runs from the 2500 ms task, before the 3000 ms welcome removal, so mRlWelcome is
                // normally still set. If onPrepared has not fired by then, the video is dropped
                // rather than waited for. For example, a slow-loading file at 2500 ms leads
                // straight to removal.
                if (mRlWelcome != null && mVideoView != null && mIsHealthWelcomeVideoCanPlay && mTextView != null) {
                    mVideoView.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                    mVideoView.start();
                } else if (mVideoView != null) {
                    mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                }
            }

            // Nothing in this branch acts on the server time.
            if (msg.what == MSG_GET_SERVER_TIME_SUCCESS) {
                if (currentServerTime > 0) {
                }
            }
            // 同步当前服务器时间
            if (msg.what == MSG_GET_SERVER_TIME_FAILED) {
                // Falls back to the device clock when the server time cannot be fetched.
                currentServerTime = System.currentTimeMillis();

            }
        }
    };

    /**
     * Attached to the WebView's own view. It handles only key-down events while mIsHtmlApp is set,
     * and returning false leaves the event to default handling.
     */
    private View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean ret = false;
            LTLog.i(TAG, "webview onKeyListener keyCode is " + keyCode + ",action->" + event.getAction());
            if (mIsHtmlApp && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Key code 200 is handled this way only for this one channel code.
                if (keyCode == 200 && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                    showExitDialog(false, true);
                } else if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg) {
                    ret = true;
                    mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                } else if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                        && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_HOME && mIsKeyHandleByEpg) {
                    // Volume, mute and home are excluded above so the system still handles them.
                    // When no JS mapping exists, a virtual key event is fired and the key counts
                    // as consumed. Otherwise the result of running the mapped script decides.
                    String jsCode = WebKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                    if (TextUtils.isEmpty(jsCode)) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.getFireVirtualKeyEventJs(keyCode));
                        ret = true;
                    } else {
                        ret = WebCommonUtil.executeOriginalJavaScript(mWebView, jsCode);
                    }
                }

            }
            return ret;
        }
    };

    /**
     * Navigation and progress callbacks for mWebView, registered in loadView.
     */
    protected WebViewListener myWebViewClient = new WebViewListener() {

        @Override
        public boolean shouldOverrideUrlLoading(WebViewApi view, String url) {
            LTLog.i(TAG, "开始加载地址:" + url);
            // Page listeners are reset on every navigation so callbacks bound by the previous page
            // do not keep firing.
            nowUrl = url;
            if (mPomelo != null) {
                mPomelo.resetListeners();
            }
            // When offline, the target URL is replaced by the local error page before the load
            // decision below.
            if (!WebActivityHelper.isNetworkAvailable(OldLAMAActivity.this)) {
                url = NET_ERROR_PAGE_URL;
            }
            boolean ret = true;
            // With mIsCrosswalkAvailable set, returning false lets the view load the URL itself.
            // Otherwise the code loads it here and returns true.
            if (mIsCrosswalkAvailable) {
                ret = false;
            } else if (!BaseConfig.IS_WHITELIST_ENABLED) {
                //白名单关闭的情况下，所有页面皆能加载
                view.loadUrl(url);
            } else if (WhiteFilter.getInstance().isCanLoad(OldLAMAActivity.this, url)) {
                // With the whitelist on, blocked URLs are not loaded; they are passed to
                // filterCallBackEPG instead.
                view.loadUrl(url);
            } else {
                WhiteFilter.getInstance().filterCallBackEPG(url);
            }
            return ret;
        }

        @Override
        public void onReceivedError(WebViewApi view, int errorCode, String description, String failingUrl) {
            // Stops the failing load first, so its content does not follow the error page.
            view.stopLoading();
            view.loadUrl(NET_ERROR_PAGE_URL);
        }

        @Override
        public void onPageFinished(WebViewApi view, String url) {
            LTLog.i(TAG, "加载完成：" + url);
            // Hides the loading spinner when any page finishes, including the error page.
            if (mPbLoading.getVisibility() == View.VISIBLE) {
                mPbLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChanged(WebViewApi view, int newProgress) {
            LTLog.i(TAG, "加载进度：" + newProgress);// 0 ~ 100
            // Progress arrives as 0 to 100 and is forwarded to the loading indicator.
            changeLoadProgress(newProgress);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi view, KeyEvent event) {
            // Returning false keeps key events on the normal dispatch path: dispatchKeyEvent and
            // the key listener.
            return false;
        }

        @Override
        public void onLoadResource(WebViewApi view, String url) {
            //该渠道在加载资源时重新注入JS接口
            if ("huawei".equals(BaseConfig.CHANNEL_CODE)) {
                // For this channel, the player, interactor, pomelo, sound pool, karaoke and
                // account objects are re-registered under the same names as in initJavaInterface
                // on every resource load, with a new SoundpoolInteractor each time. BGPlayerApi,
                // jsonDownload and StartVideoApi are not re-added here.
                mWebView.addJavascriptInterface(mPlayer, "mp");
                mWebView.addJavascriptInterface(mWebInteractor, "android");
                mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
                mWebView.addJavascriptInterface(new SoundpoolInteractor(OldLAMAActivity.this), "soundPool");
                mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
                AccountHelper accHelper = AccountHelper.getInstance(OldLAMAActivity.this);
                mWebView.addJavascriptInterface(accHelper, "AccountApi");
            }
        }
    };

    /**
     * 开机视频是否已准备好可以播放.
     */
    private boolean mIsHealthWelcomeVideoCanPlay;

    /**
     * 欢迎广告页是否播放完毕.
     */
    private boolean mStartVideoEnd = false;

    /**
     * 按键是否交由EPG页面处理.
     */
    private boolean mIsKeyHandleByEpg;

    /**
     * Set to "PAUSE" only when processPlayerOnPaused paused a playing player. onResume then
     * resumes only that case, not playback the page paused itself.
     */
    private String mPlayState = "UNPAUSE";

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null && "PAUSE".equals(mPlayState)) {
            mPlayer.resume();
            mPlayState = "UNPAUSE";
        }
    }

    /**
     * When offline, shows a non-cancelable dialog. Retry calls initView again, so the dialog
     * reappears until the network is back. Exit finishes the activity. When online, nothing
     * happens.
     */
    @Override
    public void initView() {
        if (!WebActivityHelper.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            builder.setTitle("网络异常").setMessage("请检查网络连接，再重试")
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            initView();
                        }
                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    OldLAMAActivity.this.finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Child indices 0 to 5 set the drawing order from bottom to top: waiting spinner, WebView,
     * loading spinner, video, welcome layer, hint label. Each addView at index n needs n children
     * already present, so these additions must keep their order.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    @SuppressWarnings("deprecation")
    @Override
    protected void loadView() {
        // This preferences file is also the one checkStartUp writes, so a change of name must be
        // made in both places.
        sharedPreferences = getApplicationContext().getSharedPreferences("welcome_bg_cache", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // progress bar
        createWaittingProgressBar();
        FrameLayout.LayoutParams waitingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        waitingParams.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(waitingParams);
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 0);
        createLoadingProgressBar();

        // WebView
        ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.getView().setLayoutParams(webParams);
        mFlMain.addView(mWebView.getView(), 1);

        // loading progress bar
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(loadingParams);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 2);

        //video

        mVideoView = new VideoView(this);
        // Transparent background, so the layers below show until video frames are drawn.
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setBackgroundColor(Color.TRANSPARENT); //设置播放器背景色为透明色
        mFlMain.addView(mVideoView, 3);

        //read video parameters from shared preferences
        long startDate = sharedPreferences.getLong("videoStartDate", -1);
        // Missing dates default to -1, and an endDate of -1 fails the range check below. For
        // example, before any successful fetch, currentDate <= -1 is false, so the bundled video
        // is used.
        long endDate = sharedPreferences.getLong("videoEndDate", -1);
        String videoPath = sharedPreferences.getString("videoPath", "");
        String epgVideoUrl = sharedPreferences.getString("epgVideoUrl", "");
        //check current video date and url
        long currentDate = System.currentTimeMillis();

        // Defaults to "Y", so the video plays on a first launch. checkStartUp stores the server
        // value as-is, so an absent switch is saved as "" and turns the video off next time.
        String isOpen = sharedPreferences.getString("startVideoSwitch", "Y");
        isVideoOpen = isOpen.equals("Y");
        if (isVideoOpen) {
            // The downloaded video is used only inside its date window and with both the local
            // path and the source URL present. Otherwise setupVideo(null) falls back to the
            // bundled resource.
            if (currentDate >= startDate && currentDate <= endDate && !TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(epgVideoUrl)) {
                setupVideo(videoPath);
            } else {//加入开机视频,如果经过检查不是拉取下来的视频，就用本地的.
                setupVideo(null);
            }
        } else {
            // The handler processes this only after loadView returns, by which time mTextView
            // exists, so the removal branch also removes the label.
            mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
        }

        // welcome.
        mRlWelcome = new RelativeLayout(this);
        // Sits above the video at index 4, so the video is hidden until the 3000 ms task removes
        // this layer.
        mRlWelcome.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFlMain.addView(mRlWelcome, 4);
        // One channel code gets its own welcome drawable; all others share the normal one.
        if ("alibaba".equals(BaseConfig.CHANNEL_CODE)) {
            setWelcomeBg(mRlWelcome, R.drawable.health_welcome_bg_ali);
        } else {
            setWelcomeBg(mRlWelcome, R.drawable.health_welcome_bg_normal);
        }

        mTextView = new TextView(this);
        String text = "按返回键退出播放";
        mTextView.setText(text);
        mTextView.setTextColor(Color.WHITE);
        // dimen2px already gives pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling
        // twice.
        int titleTextSize = DisplayUtil.dimen2px(this, 18.0F);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.RIGHT;
        param.rightMargin = DisplayUtil.dimen2px(this, 30.0F);
        param.topMargin = DisplayUtil.dimen2px(this, 20.0F);
        mTextView.setLayoutParams(param);
        mFlMain.addView(mTextView, 5);
        mTextView.setVisibility(View.INVISIBLE);

        // One Timer runs both tasks on its own thread, and mHandler moves the work to the main
        // thread. The 3000 ms task cancels the timer, after the 2500 ms video task has already
        // run.
        final Timer mLoadHomepageProgressBarTimer = new Timer();
        mLoadHomepageProgressBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_HOME_PAGE_LOADED);
                mLoadHomepageProgressBarTimer.cancel();
            }
        }, 3000L);

        // Shows the video 500 ms before the welcome layer is removed. Whether it plays depends on
        // onPrepared having fired.
        mLoadHomepageProgressBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_HOME_LOAD_VIDEO);
            }
        }, 2500L);

        // Starts the EPG page at once, so it loads behind the welcome and video layers.
        mHandler.sendEmptyMessage(12291);

        initWelcomeView();
        // WebView
        mWebView.configure(context);
        // Key events reach mWebKeyListener directly when the WebView has focus. dispatchKeyEvent
        // sees them first at activity level.
        mWebView.getView().setOnKeyListener(mWebKeyListener);
        mWebView.setListener(myWebViewClient);
        // Remote debugging is turned on only for debuggable builds on API 19 and above, where this
        // static method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Runs on a background thread. The schedule it stores is used by the next launch, not this
        // one.
        getStartUpResources();
    }

    /**
     * A return of true means the event is consumed. Before mIsKeyHandleByEpg, back key-down
     * removes the video, other key-downs are swallowed, and key-ups fall through to the checks
     * below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        if (event != null) {
            int keyCode = event.getKeyCode();
            LTLog.i(TAG, "dispatchKeyEvent keyCode is " + keyCode);
            if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                return ret;
            }
            if (!mIsKeyHandleByEpg) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return ret;
                }
            }
            // With mIsCrosswalkAvailable set, back is handled here for both actions, so super
            // never sees a back key.
            boolean isCrosswalk = mIsCrosswalkAvailable;
            if (keyCode == KeyEvent.KEYCODE_BACK && isCrosswalk) {
                // A non-EPG page steps back in history when it can. If it cannot, false is
                // returned and the back key-down goes unhandled. EPG pages get the back JS method
                // instead.
                if (!TextUtils.isEmpty(nowUrl) && !nowUrl.startsWith(urlPrefix(BaseConfig.EPG_SERVER))) {//浏览网页
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.i("info", "OnKeyListener nowUrl-->" + nowUrl + ", keyCode->" + keyCode);
                        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                            mWebView.goBack();
                            return ret;
                        }
                        return false;
                    }
                } else {//EPG页面--按返回键时执行返回的JS方法
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.JS_METHOD_BACK);
                    }
                }
                return ret;
            }
            // For this channel, home also triggers afterHomePressed, and the event still goes on
            // to super.
            if ("mobile_guangdong".equals(BaseConfig.CHANNEL_CODE)) {
                if (KeyEvent.KEYCODE_HOME == keyCode) {
                    afterHomePressed();
                }
            }
        }
        ret = super.dispatchKeyEvent(event);
        return ret;
    }

    /**
     * Only logs; the home key gets no further handling here.
     */
    @Override
    protected void onUserLeaveHint() {//按home键时执行
        Log.d("", "#! OldLAMAActivity onUserLeaveHint");
    }


    /**
     * The body is empty, so the call in loadView does nothing; the welcome layer is built in
     * loadView itself.
     */
    @Override
    protected void initWelcomeView() {
    }

    /**
     * All three listeners must be set before setVideoURI, so that prepare, completion and error
     * are all caught. Both completion and error end in MSG_REMOVE_VIDEO_VIEW.
     */
    private void setupVideo(String videoPath) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Read by MSG_HOME_LOAD_VIDEO at 2500 ms. Preparation after that moment has no
                // effect.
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
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);//停止播放视频
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        try {
            Uri uri;
            if (!TextUtils.isEmpty(videoPath) && fileIsExist(videoPath)) {
                uri = Uri.parse(videoPath);
            } else {
                uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.start_up_video);
            }
            // For this channel no URI is ever set, and the video is removed at once.
            if ("sarft_neimeng".equals(BaseConfig.CHANNEL_CODE)) {
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);//停止播放视频
            } else {
                mVideoView.setVideoURI(uri);
            }
        } catch (Exception e) {
            // On failure the URI stays unset, onPrepared never fires, and the 2500 ms task removes
            // the video.
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null or empty path without touching the file system.
     */
    private boolean fileIsExist(String strFile) {
        boolean isExists = false;
        if (!TextUtils.isEmpty(strFile)) {
            File f = new File(strFile);
            isExists = f.exists();
            Log.i("OldLAMAActivity", "video file isExist-->" + isExists);
        }
        return isExists;
    }

    /**
     * Exceptions are swallowed, so the removal message that follows still gets sent.
     */
    private void stopPlaybackVideo() {
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only a player that is playing, and records that so onResume can resume it.
     */
    @Override
    public void processPlayerOnPaused() {
        if ((mPlayer != null) && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayState = "PAUSE";
        }
    }


    /**
     * Names here are the global objects page scripts call: mp, android, androidpomelo, soundPool,
     * karaoke, AccountApi, BGPlayerApi, jsonDownload and StartVideoApi. All results are returned
     * to the page through JsExecutor callbacks or Epg.* JavaScript functions.
     */
    @Override
    protected void initJavaInterface() {
        Log.d("", "#! initJavaInterface");
        JsExecutor jsExecutor = JsExecutor.getInstance(mWebView, mEpgUrl);
        mPlayer = JsPlayer.getInstance(this, BaseConfig.CHANNEL_CODE, jsExecutor.getIMediaCallback(), mFlMain, mPbWaiting);
        mWebView.addJavascriptInterface(mPlayer, "mp");
        mWebInteractor = new WebInteractor(this, BaseConfig.CHANNEL_CODE,
                jsExecutor.getWebInteractorCallback(),
                jsExecutor.getVoiceCallback(),
                jsExecutor.getHardwareCallback(),
                jsExecutor.getPayCallback());
        mWebInteractor.init();
        mWebView.addJavascriptInterface(mWebInteractor, "android");
        mPomelo = JsPomelo.getInstance(this, JsExecutor.getInstance(mWebView, mEpgUrl).getIPomeloCallback());
        mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
        mWebView.addJavascriptInterface(new SoundpoolInteractor(this), "soundPool");
        mKaraokInteractor = new KaraokInteractor(this, BaseConfig.CHANNEL_CODE);
        mKaraokInteractor.init();
        mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
        AccountHelper accHelper = AccountHelper.getInstance(this);
        mWebView.addJavascriptInterface(accHelper, "AccountApi");
        BGPlayerHelperNew bgphn = new BGPlayerHelperNew(this, BaseConfig.CHANNEL_CODE, mFlMain, mWebView);
        mWebView.addJavascriptInterface(bgphn, "BGPlayerApi");
        // Each callback may run off the main thread, so the javascript: URL is built first and
        // loaded through runOnUiThread. The text is escaped so it fits inside single quotes.
        JsonDownload jsonDownload = new JsonDownload(new IJsonDownloadCallback() {
            @Override
            public void jsonPostDownloadResponse(String responseContent) {
                final String jsMethod = "javascript:Epg.jsonPostDownloadResponse('" + escapeJsString(responseContent) + "');";
                LTLog.i("info", "Epg.responseContentPost->" + responseContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(jsMethod);
                    }
                });

            }

            @Override
            public void jsonGetDownloadResponse(String responseContent) {
                final String jsMethod = "javascript:Epg.jsonGetDownloadResponse('" + escapeJsString(responseContent) + "');";
                LTLog.i("info", "Epg.responseContentGet->" + responseContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(jsMethod);
                    }
                });
            }

            @Override
            public void jsonDownloadException(String exceptionMsg) {
                final String js = "javascript:Epg.jsonDownloadException('" + escapeJsString(exceptionMsg) + "');";
                LTLog.i("info", "Epg.jsonDownloadException->" + exceptionMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }

        });
        mWebView.addJavascriptInterface(jsonDownload, "jsonDownload");
        // Exposes this activity, so page scripts can poll isStartVideoFinish.
        mWebView.addJavascriptInterface(this, "StartVideoApi");
    }

    /**
     * 转义字符串，使其可以安全地放入JS单引号字符串中.
     */
    private static String escapeJsString(String value) {
        // A null input returns null, which string concatenation turns into the text null. The page
        // therefore receives 'null', not an error.
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first, so the backslashes added for quotes are not doubled. For
        // example, a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Becomes true in MSG_REMOVE_VIDEO_VIEW only when a video view was actually removed.
     */
    @JavascriptInterface
    public boolean isStartVideoFinish() {
        return mStartVideoEnd;
    }

    /**
     * Network calls run on a new thread each time this is called. The shared editor is written
     * from there, not from the main thread.
     */
    private void getStartUpResources() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String tokenUrl = BaseConfig.API_SERVER + "/isg/token";
                    // Posts an empty form. On code 0, the token is stored both in preferences and
                    // in BaseConfig.apiToken. checkStartUp runs whatever the code is, but any
                    // exception, such as a reply that is not JSON, skips it.
                    String tokenResult = HttpHelper.sendPostForm(tokenUrl, new HashMap<>());
                    Log.i("info", "--tokenResult-- received");
                    JSONObject tokenJson = new JSONObject(tokenResult);
                    int code = tokenJson.optInt("code");
                    if (code == 0) {
                        String data = tokenJson.optString("data");
                        editor.putString("api_token", data);
                        editor.commit();
                        BaseConfig.apiToken = data;
                    }
                    checkStartUp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns true only when the response has code 0 and every present date string parses. Nothing
     * reads the return value in the code shown.
     */
    private boolean checkStartUp() {
        boolean result = false;
        try {
            String url = BaseConfig.API_SERVER + "gsg/app/valid-startup";
            JSONObject json = new JSONObject();
            json.put("appCode", BaseConfig.APP_CODE);
            String response = HttpHelper.sendPostJSON(url, json.toString());
            // Only staged in the shared editor. It reaches storage when some later commit runs.
            editor.putString("start_result", response);//保存返回json
            LTLog.i("welcome_tag", "" + response);
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                int code = obj.optInt("code");
                if (code == 0) {
                    JSONObject infoJson = obj.optJSONObject("data");
                    String sTime = infoJson.optString("imageStartTime", "");
                    String eTime = infoJson.optString("imageEndTime", "");
                    String url1 = infoJson.optString("imageUrl", "");
                    String videoUrl = infoJson.optString("startVideoUrl", "");
                    String videoStartTime = infoJson.optString("startVideoStartTime", "");
                    String videoEndTime = infoJson.optString("startVideoEndTime", "");

                    //是否显示宣传广告视频
                    String startVideoSwitch = infoJson.optString("startVideoSwitch", "");

                    // Dates must match yyyy-MM-dd HH:mm:ss in the device's default time zone.
                    // Empty values and the literal text "null" are stored as -1.
                    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (!StringUtil.isEmpty(sTime) && !sTime.equals("null")) {
                        long startTime = simple.parse(sTime).getTime();
                        editor.putLong("startDate", startTime);
                    } else {
                        editor.putLong("startDate", -1);
                    }

                    if (!StringUtil.isEmpty(eTime) && !eTime.equals("null")) {
                        long endTime = simple.parse(eTime).getTime();
                        editor.putLong("endDate", endTime);
                    } else {
                        editor.putLong("endDate", -1);
                    }
                    // Relative image paths are prefixed with BaseConfig.IMAGE_SERVER and cached
                    // now, for use by later launches.
                    if (!TextUtils.isEmpty(url1)) {
                        String imageUrl = BaseConfig.IMAGE_SERVER + url1;
                        editor.putString("startImageUrl", imageUrl);
                        ImageCache.getInstance(getApplicationContext()).saveImageToCache(imageUrl);
                    }

                    editor.putString("startVideoSwitch", startVideoSwitch);
                    editor.putString("epgVideoUrl", videoUrl);//宣传广告视频的链接
                    //宣传视频链接和保留的本地文件地址
                    String outPath = saveVideoToCache(videoUrl);
                    // videoPath is the value that loadView checks with fileIsExist on the next
                    // launch.
                    editor.putString("videoPath", outPath);

                    if (!StringUtil.isEmpty(videoStartTime) && !videoStartTime.equals("null")) {
                        long videoStartTimes = simple.parse(videoStartTime).getTime();
                        editor.putLong("videoStartDate", videoStartTimes);
                    } else {
                        editor.putLong("videoStartDate", -1);
                    }

                    if (!StringUtil.isEmpty(videoEndTime) && !videoEndTime.equals("null")) {
                        long videoEndTimes = simple.parse(videoEndTime).getTime();
                        editor.putLong("videoEndDate", videoEndTimes);
                    } else {
                        editor.putLong("videoEndDate", -1);
                    }
                    // One commit writes every staged value together, including start_result.
                    editor.commit();
                    result = true;
                }
            }
        } catch (JSONException jsonException) {
            // A ParseException on a date skips this commit and returns false. The values staged so
            // far stay in the editor until the next commit.
            jsonException.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
