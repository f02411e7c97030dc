/*
 * Runs a TV app's startup screen. A welcome image and an optional welcome video cover a web view,
 * and the EPG page starts loading under them at once. Timed handler messages decide at 2.5 s
 * whether the video plays or is removed, and remove the image at 3 s. Video callbacks and the back
 * key also remove the video. When both the image flag and the video flag are set, keys go to the
 * page and an app update check starts. A background thread fetches an API token and the next
 * startup image and video schedule into the "welcome_bg_cache" preferences. initWelcomeImage and
 * initWelcomeVideo read those preferences before that fetch finishes, so new values take effect at
 * a later launch.
 */
package com.torrono.ott.lama;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import com.torrono.lib.app.compat.JsExecutor;
import com.torrono.lib.app.compat.JsPlayer;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.lib.app.widget.MyProgressBar;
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

/**
 * mWebView, mFlMain, mRlWelcome, mEpgUrl, mPlayer, mPbWaiting, mPbLoading and similar fields are
 * used without being declared here, so they are inherited from NBaseActivity.
 */
public class LAMAActivity extends NBaseActivity {
    private String TAG = LAMAActivity.class.getSimpleName();

    /**
     * Holds the URL most recently seen by shouldOverrideUrlLoading, before any error-page
     * substitution; dispatchKeyEvent uses it to tell EPG pages from other pages.
     */
    private String nowUrl;
    private VideoView mVideoView;
    private TextView mTvHint;
    /**
     * True when the cached startVideoSwitch equals "Y"; a missing key counts as "Y". The 2.5 s
     * timer reads it to choose between MSG_PLAY_VIDEO and MSG_REMOVE_VIDEO.
     */
    private boolean mIsVideoOpen = false;
    /**
     * This flag and mIsVideoPlayRequested let playback start whichever comes first, onPrepared or
     * MSG_PLAY_VIDEO; the later of the two calls start().
     */
    private boolean mIsVideoPrepared = false;
    private boolean mIsVideoPlayRequested = false;
    /**
     * Set by MSG_REMOVE_IMAGE; together with mFlagVideoCompleted it gates MSG_START_UP_COMPLETED.
     */
    private boolean mFlagImageCompleted = false;
    /**
     * Set by MSG_REMOVE_VIDEO on every path through it, and exposed to the page through
     * isStartVideoFinish.
     */
    private boolean mFlagVideoCompleted = false;
    private int mDefaultWelcomeImage = R.drawable.welcome_bg;
    //used to store the start data
    private SharedPreferences mSharedPreferences;
    /**
     * Shared by the UI thread and the background thread started in getStartUpResources; staged
     * values are only persisted by its commit() calls.
     */
    private SharedPreferences.Editor mSpEditor;

    /**
     * Local asset page loaded when the network is down at navigation time or when a page load
     * reports an error.
     */
    private static final String NET_ERROR_PAGE_URL = "file:///android_asset/html/net_error_lama.html";
    public static final int MSG_LOAD_HOMEPAGE = 17;
    public static final int MSG_REMOVE_IMAGE = 34;
    public static final int MSG_REMOVE_VIDEO = 68;
    public static final int MSG_PLAY_VIDEO = 85;
    public static final int MSG_START_UP_COMPLETED = 102;
    /**
     * Stays false until MSG_START_UP_COMPLETED. While false, a back key press removes the welcome
     * video and other key-down events are swallowed, so the page receives no keys during startup.
     */
    private boolean mIsKeyHandleByEpg;

    @Override
    protected void initViewAndData() {
        // Without a network, only the error dialog is shown: no views are built, no timers are
        // posted and no start data is fetched.
        if (!WebActivityHelper.isNetworkAvailable(this)) {
            showNetworkErrorDialog();
        } else {
            //欢迎视频和图片
            mSharedPreferences = getApplicationContext().getSharedPreferences("welcome_bg_cache", MODE_PRIVATE);
            mSpEditor = mSharedPreferences.edit();

            // The channel code is compared case-insensitively, and the result picks which drawable
            // is the fallback welcome background.
            if ("dalsaria".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                mDefaultWelcomeImage = R.drawable.welcome_bg_dalsaria;
            } else {
                mDefaultWelcomeImage = R.drawable.welcome_bg;
            }

            // initView must run first, because initWelcomeImage and initWelcomeVideo use
            // mRlWelcome and mVideoView, which it creates.
            initView();
            initWelcomeImage();
            initWelcomeVideo();

            // At 2500 ms the video is either started or torn down. Removing it here when the
            // switch is off repeats the removal already sent by initWelcomeVideo, and the repeat
            // finds mVideoView null.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsVideoOpen) {
                        mHandler.sendEmptyMessage(MSG_PLAY_VIDEO);
                    } else {
                        mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO);
                    }
                }
            }, 2500);

            // The image is removed at 3000 ms, after the video decision at 2500 ms, so the welcome
            // image covers the start of the video's time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_REMOVE_IMAGE);
                }
            }, 3000);

            // Sent without delay, so the EPG page loads beneath the welcome overlays while they
            // are still showing.
            mHandler.sendEmptyMessage(MSG_LOAD_HOMEPAGE);
            getStartUpResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only a player paused by processPlayerOnPaused; mPlayState records that pause so
        // a player paused some other way is left alone.
        if (mPlayer != null && "PAUSE".equals(mPlayState)) {
            mPlayer.resume();
            mPlayState = "UNPAUSE";
        }

    }

    /**
     * Holds "PAUSE" or "UNPAUSE"; only processPlayerOnPaused and onResume change it.
     */
    private String mPlayState = "UNPAUSE";

    /**
     * Built with the no-argument constructor while the activity is created, so it uses that
     * thread's looper and every message below is handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // loadJsData and startEPG come from the base class; the EPG URL is loaded without
                // waiting for the overlays to finish.
                case MSG_LOAD_HOMEPAGE:
                    loadJsData();
                    startEPG(mEpgUrl, false);
                    break;

                case MSG_REMOVE_IMAGE:
                    // The layout is detached and nulled, and the image listeners in
                    // initWelcomeImage check for null, so a bitmap that arrives late is dropped.
                    mRlWelcome.setVisibility(View.GONE);
                    mFlMain.removeView(mRlWelcome);
                    mRlWelcome = null;
                    mFlagImageCompleted = true;
                    // Example: the video finished at 2.5 s, so mFlagVideoCompleted is already
                    // true; at 3 s this branch sets the image flag, and startup completes here.
                    if (isStartUpCompleted()) {
                        this.sendEmptyMessage(MSG_START_UP_COMPLETED);
                    }
                    break;

                //启动视频播放完毕，或者视频数据无效时被触发
                case MSG_REMOVE_VIDEO:
                    // Drops a pending MSG_PLAY_VIDEO, so a play request queued before removal
                    // cannot run afterwards.
                    mHandler.removeMessages(MSG_PLAY_VIDEO);
                    // The teardown runs only while mVideoView exists. Later deliveries, such as
                    // the 2.5 s timer after the switch was off, skip the view teardown and the
                    // page event and only set the flag again.
                    if (mVideoView != null) {
                        mVideoView.stopPlayback();
                        mVideoView.setVisibility(View.GONE);
                        mFlMain.removeView(mVideoView);
                        mFlMain.removeView(mTvHint);
                        mVideoView = null;
                        mTvHint = null;
                        mFlagVideoCompleted = true;
                        //告知Epg视频已播放完毕
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(WebCommonUtil.getFireKeyEventJs("EVENT_START_VIDEO_FINISH"));
                            }
                        });
                    }
                    // Also set when the video view was already gone, so a disabled or failed video
                    // still counts as done.
                    mFlagVideoCompleted = true;
                    if (isStartUpCompleted()) {
                        this.sendEmptyMessage(MSG_START_UP_COMPLETED);
                    }
                    break;

                case MSG_PLAY_VIDEO:
                    // Records the request even when the video is not prepared yet; onPrepared
                    // checks this flag and resends MSG_PLAY_VIDEO.
                    mIsVideoPlayRequested = true;
                    if (mIsVideoPrepared && null != mVideoView) {
                        mVideoView.setVisibility(View.VISIBLE);
                        mTvHint.setVisibility(View.VISIBLE);
                        mVideoView.start();
                    }
                    break;
                case MSG_START_UP_COMPLETED:
                    // From this point dispatchKeyEvent and mWebKeyListener hand keys to the page
                    // instead of swallowing them.
                    mIsKeyHandleByEpg = true;
                    checkAppUpgrade();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only once both overlays have been removed, whichever order their messages arrived in.
     */
    private boolean isStartUpCompleted() {
        return mFlagImageCompleted && mFlagVideoCompleted;
    }

    private void checkAppUpgrade() {
        // Sends the app code, version name, version code and update type. Only a successful result
        // with a non-null JSON body leads to a dialog; failures and errorMsg are ignored.
        WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW,
                BaseConfig.APP_CODE, AppUtil.getApkVersionName(context),
                AppUtil.getApkVersionCode(context), BaseConfig.UPDATE_TYPE, new WebActivityHelper.ICheckApkUpdateCallback() {
                    @Override
                    public void onCheckResult(boolean isSuccess, final JSONObject resultJsonObject, String errorMsg) {
                        if (isSuccess) {
                            if (resultJsonObject != null) {
                                Log.i(TAG, "checkApkUpdate resultJsonObject = " + resultJsonObject.toString());
                                final String description = resultJsonObject.optString("description");
                                final String newApkVersion = resultJsonObject.optString("newApkVersion");
                                final String apkUrl = resultJsonObject.optString("apkUrl");
                                // Missing fields default to isForced false and needShowDialog
                                // true, so a bare response still shows the version dialog.
                                final boolean isForced = resultJsonObject.optBoolean("isForced", false);
                                final boolean needShowDialog = resultJsonObject.optBoolean("needShowDialog", true);
                                // Stored in the inherited mIsForceUpdate before the dialog is
                                // shown, so the dialog code can read it.
                                mIsForceUpdate = isForced;
                                // The dialogs are shown through runOnUiThread, so they run on the
                                // UI thread whatever thread delivers the callback.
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
                            }
                        }
                    }
                });
    }

    /**
     * Views are added at explicit indices 0 to 5, and higher indices draw on top. From bottom to
     * top: the waiting bar, the web view, the loading bar, the video, the welcome layout and the
     * hint. The welcome image therefore covers the video, and both cover the page.
     */
    private void initView() {
        mPbWaiting = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbWaiting.start();

        FrameLayout.LayoutParams pbWaitingLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbWaitingLP.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(pbWaitingLP);
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 0);

        ViewGroup.LayoutParams Wv2WebviewLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mWebView.getView().setLayoutParams(Wv2WebviewLP);
        mFlMain.addView(mWebView.getView(), 1);
        // configure is called after the view is attached to mFlMain; listeners are set right
        // after.
        mWebView.configure(context);

        mWebView.getView().setOnKeyListener(mWebKeyListener);
        mWebView.setListener(myWebViewClient);
        // WebView remote debugging is enabled only on API 19 and above, and only when the app is
        // built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = this.getApplicationInfo();
            if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        //启动进度条
        mPbLoading = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbLoading.start();

        FrameLayout.LayoutParams PbLoadingLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PbLoadingLP.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(PbLoadingLP);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 2);

        mVideoView = new VideoView(this);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setBackgroundColor(Color.TRANSPARENT);
        mFlMain.addView(mVideoView, 3);

        mRlWelcome = new RelativeLayout(this);
        FrameLayout.LayoutParams relativeLayoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRlWelcome.setLayoutParams(relativeLayoutParams);
        mFlMain.addView(mRlWelcome, 4);

        mTvHint = new TextView(this);
        // The hint text tells the viewer to press back to leave playback. It stays INVISIBLE until
        // MSG_PLAY_VIDEO shows it together with the video.
        mTvHint.setText("按返回键退出播放");
        mTvHint.setTextColor(Color.WHITE);
        mTvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dimen2px(this, 18));
        FrameLayout.LayoutParams layoutParams1 =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.RIGHT;
        layoutParams1.rightMargin = DisplayUtil.dimen2px(this, 30);
        layoutParams1.topMargin = DisplayUtil.dimen2px(this, 20);
        mTvHint.setLayoutParams(layoutParams1);
        mFlMain.addView(mTvHint, 5);
        mTvHint.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (null != event) {
            int keyCode = event.getKeyCode();
            LTLog.i(TAG, "dispatchKeyEvent keyCode is " + keyCode);
            // Before startup completes, a back key-down removes the video and other key-downs are
            // consumed. Key-up events fall through to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN) {
                this.mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO);
                return true;
            } else if (!mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            } else {
                // After startup, back is handled here only when mIsCrosswalkAvailable is set.
                // Otherwise the event reaches the web view's key listener through super.
                if (keyCode == KeyEvent.KEYCODE_BACK && mIsCrosswalkAvailable) {
                    //非EPG页面时，由网页自身回退
                    if (!TextUtils.isEmpty(nowUrl) && !nowUrl.startsWith(urlPrefix(BaseConfig.EPG_SERVER))
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.i("info", "OnKeyListener nowUrl-->" + nowUrl + ", keyCode->" + keyCode);
                        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        }
                        return false;
                    }
                    // On EPG pages, only key-down triggers the page's back script, but both down
                    // and up return true, so the activity never sees back here.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.JS_METHOD_BACK);
                    }
                    return true;
                }

                // For one specific channel code, HOME calls onHomePressed, and the event is still
                // passed on to super.
                if ("mobile_guangdong".equals(BaseConfig.CHANNEL_CODE) && KeyEvent.KEYCODE_HOME == keyCode) {
                    this.onHomePressed();
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @JavascriptInterface
    public boolean isStartVideoFinish() {
        return mFlagVideoCompleted;
    }

    /**
     * Uses the cached image only inside its stored time window. Missing dates are stored as -1, so
     * now <= endDate fails and the default drawable is used, for example after a fetch that
     * returned no times.
     */
    public void initWelcomeImage() {
        long startDate = mSharedPreferences.getLong("startDate", -1);
        long endDate = mSharedPreferences.getLong("endDate", -1);
        String startImageUrl = mSharedPreferences.getString("startImageUrl", "");
        Log.i(TAG, "initWelcomeImage, startImageUrl = " + startImageUrl);
        long now = System.currentTimeMillis();

        if (!TextUtils.isEmpty(startImageUrl) && now >= startDate && now <= endDate) {
            // The image loads asynchronously. Either callback may run after MSG_REMOVE_IMAGE has
            // nulled mRlWelcome, hence the null checks. A null bitmap leaves the background unset
            // rather than falling back.
            ImageCache.getInstance(this).loadImage(startImageUrl, new ImageCache.OnImageLoadListener() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }

                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    if (mRlWelcome != null) {
                        mRlWelcome.setBackgroundDrawable(drawable);
                    }
                }

                @Override
                public void onLoadFailure() {
                    if (mRlWelcome != null) {
                        mRlWelcome.setBackgroundResource(mDefaultWelcomeImage);
                    }
                }
            });
        } else {
            mRlWelcome.setBackgroundResource(mDefaultWelcomeImage);
        }
    }

    @Override
    protected void initJavaInterface() {
        Log.d(TAG, "#! initJavaInterface");
        // The same JsExecutor supplies the callbacks for the player and the web interactor, so
        // their results are sent back into the page running mEpgUrl.
        JsExecutor exec = JsExecutor.getInstance(mWebView, mEpgUrl);
        mPlayer = JsPlayer.getInstance(LAMAActivity.this, BaseConfig.CHANNEL_CODE,
                exec.getIMediaCallback(), mFlMain, mPbWaiting);
        // Each addJavascriptInterface name here ("mp", "android", "soundPool", "AccountApi",
        // "jsonDownload", "StartVideoApi") is the global name page scripts call.
        mWebView.addJavascriptInterface(mPlayer, "mp");

        mWebInteractor = new WebInteractor(LAMAActivity.this, BaseConfig.CHANNEL_CODE,
                exec.getWebInteractorCallback(), exec.getVoiceCallback(), exec.getHardwareCallback(), exec.getPayCallback());
        //--------注入登录认证对应的接口才需要以下代码--------
        mWebInteractor.init();
        mWebInteractor.setWebView(mWebView);
        //--------注入登录认证对应的接口才需要以上代码--------

        mWebView.addJavascriptInterface(mWebInteractor, "android");
        mWebView.addJavascriptInterface(new SoundpoolInteractor(LAMAActivity.this), "soundPool");

        AccountHelper accountHelper = AccountHelper.getInstance(LAMAActivity.this);
        mWebView.addJavascriptInterface(accountHelper, "AccountApi");

        //jsonDownload远程调用
        IJsonDownloadCallback IJsonDownloadCallback = new IJsonDownloadCallback() {
            @Override
            public void jsonPostDownloadResponse(String responseContentPost) {
                // escapeJsString returns null for null input, and string concatenation turns it
                // into the text null, so the page receives the string 'null'.
                final String js = "javascript:Epg.jsonPostDownloadResponse('" + escapeJsString(responseContentPost) + "');";
                LTLog.i("info", "Epg.responseContentPost->" + responseContentPost);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }

            @Override
            public void jsonGetDownloadResponse(String responseContentGet) {
                final String js = "javascript:Epg.jsonGetDownloadResponse('" + escapeJsString(responseContentGet) + "');";
                LTLog.i("info", "Epg.responseContentGet->" + responseContentGet);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }

            @Override
            public void jsonDownloadException(String responseException) {
                final String js = "javascript:Epg.jsonDownloadException('" + escapeJsString(responseException) + "');";
                LTLog.i("info", "Epg.jsonDownloadException->" + responseException);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }
        };
        JsonDownload jsonDownload = new JsonDownload(IJsonDownloadCallback);
        mWebView.addJavascriptInterface(jsonDownload, "jsonDownload");
        // Registers the activity itself, so its @JavascriptInterface method isStartVideoFinish is
        // callable from the page.
        mWebView.addJavascriptInterface(this, "StartVideoApi");
    }

    private void initWelcomeVideo() {
        long startDate = mSharedPreferences.getLong("videoStartDate", -1);
        long endDate = mSharedPreferences.getLong("videoEndDate", -1);
        String videoPath = mSharedPreferences.getString("videoPath", "");
        String epgVideoUrl = mSharedPreferences.getString("epgVideoUrl", "");
        // The switch must equal "Y" exactly. requestStartUpResource stores an absent server switch
        // as "", so such a response turns the video off at the next launch.
        mIsVideoOpen = "Y".equals(mSharedPreferences.getString("startVideoSwitch", "Y")) ? true : false;
        long now = System.currentTimeMillis();

        if (mIsVideoOpen) {
            // If the time window fails, or either the local path or the EPG URL is empty,
            // setUpVideo(null) falls back to the packaged video. Stored -1 dates make now >
            // endDate true, so this fallback is taken.
            if (now < startDate || now > endDate || TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(epgVideoUrl)) {
                setUpVideo(null);
            } else {
                setUpVideo(videoPath);
            }
        } else {
            // With the switch off, the video is removed at once instead of waiting for the 2.5 s
            // timer.
            mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO);
        }

    }

    private void setUpVideo(String url) {
        // The listeners are attached before setVideoURI, so the prepared, completion and error
        // events of this URI are all caught.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mIsVideoPrepared = true;
                if (mIsVideoPlayRequested) {
                    mHandler.sendEmptyMessage(MSG_PLAY_VIDEO);
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion and error both stop playback and remove the video, so a broken file
                // ends the video stage instead of blocking startup.
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for this error.
                return true;
            }
        });
        try {
            Uri uri;
            // The cached path is used only if a file exists there. Otherwise the fixed resource
            // URI below, built from the package name, is played.
            if (!TextUtils.isEmpty(url) && fileIsExist(url)) {
                uri = Uri.parse(url);
            } else {
                uri = Uri.parse("android.resource://" + getPackageName() + "/raw/2131099650");
            }
            mVideoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null path gives false without touching the file system.
     */
    private boolean fileIsExist(String url) {
        boolean bRet = false;

        if (!TextUtils.isEmpty(url)) {
            File file = new File(url);
            bRet = file.exists();
            Log.i("LAMAActivity", "video file isExist-->" + bRet);
        }
        return bRet;
    }

    private void stopPlaybackVideo() {
        // Errors from stopPlayback are printed and swallowed, so MSG_REMOVE_VIDEO is still sent
        // after it.
        try {
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取启动图片和启动视频的地址和时间
     */
    private void getStartUpResources() {
        // Runs on a new thread because HttpHelper makes blocking network calls, which Android
        // forbids on the main thread. Any exception thrown here or escaping requestStartUpResource
        // is printed and ends the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String tokenResult = HttpHelper.sendPostForm(BaseConfig.API_SERVER + "/isg/token", new HashMap<String, String>());
                    Log.i(TAG, "getStartUpResources, --tokenResult-- received");
                    JSONObject jsonObject = new JSONObject(tokenResult);
                    // The token is stored in preferences and in BaseConfig.apiToken only when code
                    // is 0. requestStartUpResource is called either way.
                    if (jsonObject.optInt("code") == 0) {
                        String token = jsonObject.optString("data");
                        mSpEditor.putString("api_token", token);
                        mSpEditor.commit();
                        BaseConfig.apiToken = token;
                    }

                    requestStartUpResource();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取启动图片和启动视频的地址和时间
     */
    private void requestStartUpResource() {
        // Runs on the background thread from getStartUpResources, so it writes preferences only
        // and never touches views.
        try {
            String requestUrl = BaseConfig.API_SERVER + "gsg/app/valid-startup";

            JSONObject postData = new JSONObject();
            postData.put("appCode", BaseConfig.APP_CODE);

            String result = HttpHelper.sendPostJSON(requestUrl, postData.toString());
            LTLog.i(TAG, "requestStartUpResource result = " + result);
            // An empty result or a non-zero code leaves every cached value as it was.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == 0) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");
                    String imageStartTime = dataJson.optString("imageStartTime", "");
                    String imageEndTime = dataJson.optString("imageEndTime", "");
                    String imageUrl = dataJson.optString("imageUrl", "");
                    String videoUrl = dataJson.optString("startVideoUrl", "");
                    String videoStartTime = dataJson.optString("startVideoStartTime", "");
                    String videoEndTime = dataJson.optString("startVideoEndTime", "");
                    String startVideoSwitch = dataJson.optString("startVideoSwitch", "");
                    // The pattern reads text as year-month-day hour:minute:second in the device's
                    // default time zone. A ParseException on any field skips the single commit at
                    // the end, so none of this response is saved.
                    SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Empty or literal "null" times are stored as -1, which makes the window
                    // checks in initWelcomeImage and initWelcomeVideo fail.
                    if (isEmptyString(imageStartTime)) {
                        mSpEditor.putLong("startDate", -1);
                    } else {
                        mSpEditor.putLong("startDate", sim.parse(imageStartTime).getTime());
                    }

                    if (isEmptyString(imageEndTime)) {
                        mSpEditor.putLong("endDate", -1);
                    } else {
                        mSpEditor.putLong("endDate", sim.parse(imageEndTime).getTime());
                    }

                    if (isEmptyString(imageUrl)) {
                        mSpEditor.putString("startImageUrl", "");
                    } else {
                        // The stored URL is the relative path prefixed with IMAGE_SERVER, and it
                        // is prefetched into ImageCache so a later launch's loadImage can use it.
                        String startImageUrl = BaseConfig.IMAGE_SERVER + imageUrl;
                        mSpEditor.putString("startImageUrl", startImageUrl);
                        ImageCache.getInstance(getApplicationContext()).saveImageToCache(startImageUrl);
                    }

                    //保存启动视频数据
                    mSpEditor.putString("startVideoSwitch", startVideoSwitch);
                    mSpEditor.putString("epgVideoUrl", videoUrl);
                    // The value saveVideoToCache returns is stored as videoPath, and
                    // initWelcomeVideo uses it only if fileIsExist finds a file at that path.
                    String videoPath = saveVideoToCache(videoUrl);
                    mSpEditor.putString("videoPath", videoPath);

                    if (isEmptyString(videoStartTime)) {
                        mSpEditor.putLong("videoStartDate", -1);
                    } else {
                        mSpEditor.putLong("videoStartDate", sim.parse(videoStartTime).getTime());
                    }

                    if (isEmptyString(videoEndTime)) {
                        mSpEditor.putLong("videoEndDate", -1);
                    } else {
                        mSpEditor.putLong("videoEndDate", sim.parse(videoEndTime).getTime());
                    }

                    // The image and video values are committed together, so a later launch never
                    // sees half of one response.
                    mSpEditor.commit();
                }
            }

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private boolean isEmptyString(String str) {
        // Also treats the literal text "null" (any case) as empty, since JSON optString can return
        // it for a null field.
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    /**
     * 转义后放入单引号包裹的JS字符串中
     */
    private static String escapeJsString(String str) {
        if (str == null) {
            return null;
        }
        // Backslashes are escaped first. If quotes went first, "a'b" would become a\'b, and the
        // later pass would double that backslash to a\\'b, ending the JS string early. U+2028 and
        // U+2029 are escaped too because JavaScript treats them as line breaks inside a string
        // literal.
        return str.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public void processPlayerOnPaused() {
        // Pauses only a player that is currently playing, and marks PAUSE so onResume knows to
        // resume it.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayState = "PAUSE";
        }
    }

    /**
     * webview的key按键监听
     */
    private View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            LTLog.i(TAG, "webview onKeyListener keyCode is " + keyCode + ",action->" + event.getAction());

            // Only key-down is examined; key-up and any unmatched key return false and go on to
            // the web view.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //针对安徽广电的一键退出处理
                if (keyCode == KeyEvent.KEYCODE_BUTTON_13 && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                    showExitDialog();
                } else if (KeyEvent.KEYCODE_BACK == keyCode && !mIsKeyHandleByEpg) {
                    mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                        || keyCode == KeyEvent.KEYCODE_HOME) {
                    //Do Nothing
                } else if (mIsKeyHandleByEpg) {
                    // When the key maps to no JS code, a virtual key event is fired at the page
                    // instead and the key is consumed. Otherwise the return value comes from
                    // running the mapped script.
                    String js = WebKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                    if (TextUtils.isEmpty(js)) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.getFireVirtualKeyEventJs(keyCode));
                        return true;
                    }
                    return WebCommonUtil.executeOriginalJavaScript(mWebView, js);
                }
            }

            return false;
        }
    };

    protected WebViewListener myWebViewClient = new WebViewListener() {
        @Override
        public boolean shouldOverrideUrlLoading(WebViewApi view, String url) {
            // Returning true means this code loads the URL itself; false lets the web view load
            // it.
            boolean result = true;
            LTLog.i(TAG, "开始加载地址:" + url);
            nowUrl = url;

            // Listeners on mPomelo are reset on each navigation, so handlers from the previous
            // page are not kept.
            if (null != mPomelo) {
                mPomelo.resetListeners();
            }

            // The URL is swapped for the error page only in this local variable. nowUrl keeps the
            // requested address, and in the mIsCrosswalkAvailable branch the swap has no effect.
            if (!WebActivityHelper.isNetworkAvailable(LAMAActivity.this)) {
                url = NET_ERROR_PAGE_URL;
            }

            if (mIsCrosswalkAvailable) {
                result = false;
                //交给Crosswalk本身去具体load
            } else {
                // With the whitelist on, a rejected URL is not loaded; WhiteFilter is told about
                // it instead.
                if (BaseConfig.IS_WHITELIST_ENABLED) {
                    if (WhiteFilter.getInstance().isCanLoad(LAMAActivity.this, url)) {
                        view.loadUrl(url);
                    } else {
                        WhiteFilter.getInstance().filterCallBackEPG(url);
                    }
                } else {
                    view.loadUrl(url);
                }
            }

            return result;
        }

        @Override
        public void onReceivedError(WebViewApi view, int errorCode, String description,
                                    String failingUrl) {
            // Any load error stops the load and shows the local error page in its place.
            view.stopLoading();
            view.loadUrl(NET_ERROR_PAGE_URL);
        }

        @Override
        public void onPageFinished(WebViewApi view, String url) {
            LTLog.i(TAG, "加载完成：" + url);
            // The loading bar is hidden when a page finishes, and its display during loading is
            // set by changeLoadProgress.
            if (mPbLoading.getVisibility() == View.VISIBLE) {
                mPbLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChanged(WebViewApi view, int newProgress) {
            LTLog.i(TAG, "加载进度：" + newProgress);
            changeLoadProgress(newProgress);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi webView, KeyEvent keyEvent) {
            // Key events are never taken over here, so they reach mWebKeyListener and
            // dispatchKeyEvent.
            return false;
        }

        @Override
        public void onLoadResource(WebViewApi view, String url) {
            // For one specific channel code, the bridges are registered again on every resource
            // load. That set adds mPomelo as "androidpomelo" and mKaraokInteractor as "karaoke",
            // which initJavaInterface does not register.
            if ("huawei".equals(BaseConfig.CHANNEL_CODE)) {
                mWebView.addJavascriptInterface(mPlayer, "mp");
                mWebView.addJavascriptInterface(mWebInteractor, "android");
                mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
                mWebView.addJavascriptInterface(new SoundpoolInteractor(LAMAActivity.this), "soundPool");
                mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
                AccountHelper accountHelper = AccountHelper.getInstance(LAMAActivity.this);
                mWebView.addJavascriptInterface(accountHelper, "AccountApi");
            }
        }
    };
}
