/*
 * Hosts a web-based karaoke home page behind a welcome layer, gates entry on an authorization
 * flag, then hands remote keys to the page. loadView stacks the views in mFlMain, and
 * initWelcomeView posts message 12288 and starts a 3 s timer. When authorized, 12288 leads to
 * 12291, which loads the page; the timer, media listeners and Back key lead to
 * MSG_HOME_PAGE_LOADED and MSG_REMOVE_VIDEO_VIEW, and the last one asks for 12290, the update
 * check. mIsKeyHandleByEpg flips once the video is gone and decides how dispatchKeyEvent and
 * mWebKeyListener route keys, while nowUrl, set on each navigation, decides whether Back walks web
 * history. initJavaInterface exposes native objects to the page and forwards wifi-mic and grading
 * events into it as javascript: URLs on the UI thread.
 */
package com.torrono.lib.app.kalaok;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrono.lib.app.EntrypointActivity;
import com.torrono.lib.app.R;
import com.torrono.lib.app.compat.JsAnimation;
import com.torrono.lib.app.compat.JsGrade;
import com.torrono.lib.app.compat.JsMusicDisc;
import com.torrono.lib.app.compat.JsPomeloServer;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.ott.lib.animation.IAnimationCallback;
import com.torrono.ott.lib.grade.IGradeCallback;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.tool.WebActivityHelper;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.DisplayUtil;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;
import com.torrono.ott.lib.universal.web.whitelist.WhiteFilter;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ott.torrono.com.ott.lib.media.interfaces.wifimic.WifiMicInteractor;
import ott.torrono.com.ott.lib.media.interfaces.wifimic.WifiMicListener;
import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

public class BLKGActivity extends EntrypointActivity {

    private static final String TAG = BLKGActivity.class.getSimpleName();
    /**
     * Set to true only in onPrepared. If the video has not prepared when the 3 s timer fires, the
     * timer removes the video without it ever playing.
     */
    private boolean mIsKalaokWelcomeVideoCanPlay;
    /**
     * Stays false during the welcome phase, so dispatchKeyEvent swallows every key-down except
     * Back. MSG_REMOVE_VIDEO_VIEW is the only place that sets it to true.
     */
    private boolean mIsKeyHandleByEpg;
    private VideoView mVideoView;
    private TextView mTextView;
    private WifiMicInteractor mWifiMicInteractor;
    /**
     * Kept so onDestroy can cancel the pending 3 s welcome task before it posts to mHandler.
     */
    private Timer mWelcomeTimer;
    protected JsGrade mGrade;
    protected JsAnimation mAnimation;
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // 检查更新
                if (msg.what == 12290) {

                    // The result may arrive off the UI thread, so dialogs are shown through
                    // runOnUiThread. Missing keys fall back to isForced false and needShowDialog
                    // true.
                    WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW, BaseConfig.APP_CODE,
                            AppUtil.getApkVersionName(context), AppUtil.getApkVersionCode(context), BaseConfig.UPDATE_TYPE,
                            new WebActivityHelper.ICheckApkUpdateCallback() {
                                @Override
                                public void onCheckResult(boolean success, final JSONObject updateInfo, String message) {
                                    if (success && updateInfo != null) {
                                        final String description = updateInfo.optString("description");// 更新提示内容
                                        final String newApkVersion = updateInfo.optString("newApkVersion");// 更新版本号
                                        final String apkUrl = updateInfo.optString("apkUrl");// apk下载地址
                                        final boolean isForced = updateInfo.optBoolean("isForced", false);// 是否强制更新
                                        final boolean needShowDialog = updateInfo.optBoolean("needShowDialog", true);
                                        // Stored in the inherited field before the dialog is
                                        // posted, so it is already set when the dialog code runs.
                                        mIsForceUpdate = isForced;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // needShowDialog picks between the version dialog,
                                                // which shows the description and version, and going
                                                // straight to the update dialog with only the URL.
                                                if (needShowDialog) {
                                                    showVersionDialog(description, newApkVersion,
                                                            apkUrl, true);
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
                    // When not authorized, the only way out is the non-cancelable dialog, whose
                    // button finishes the activity. 12291 is never sent, so the page never loads.
                    if (BaseConfig.IS_APK_AUTHORIZED == false) {
                        AlertDialog.Builder mAlert1 = new AlertDialog.Builder(BLKGActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                        mAlert1.setTitle("应用准入检查")
                                .setMessage("抱歉，根据我们的程序安全设置，您当前的应用版本不可以访问我们的产品")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog mDialog1 = mAlert1.create();
                        mDialog1.setCancelable(false);
                        mDialog1.setCanceledOnTouchOutside(false);
                        mDialog1.show();
                    } else {
                        // The crosswalk flag is copied before the page loads because
                        // shouldOverrideUrlLoading and dispatchKeyEvent branch on it.
                        mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
                        mHandler.sendEmptyMessage(12291);
                    }
                }
                if (msg.what == 12291) {
                    // 加载地址
                    loadJsData();
                    startEPG(mEpgUrl, false);
                }
                // 移除欢迎页并开始播放欢迎视频
                if (msg.what == MSG_HOME_PAGE_LOADED) {
                    // mRlWelcome is nulled after removal, so a second delivery of this message
                    // does nothing.
                    if (mRlWelcome != null) {
                        mRlWelcome.setVisibility(View.GONE);
                        mFlMain.removeView(mRlWelcome);
                        mRlWelcome = null;
                        Log.i(TAG, "mVideoView->"+mVideoView+", mIsCanPlay-->"+mIsKalaokWelcomeVideoCanPlay);
                        // The hint text is shown only together with a prepared video. An
                        // unprepared video is left for MSG_REMOVE_VIDEO_VIEW to tear down.
                        if (mVideoView != null && mIsKalaokWelcomeVideoCanPlay && mTextView != null) {
                            mTextView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                        }
                    }
                }
                // 欢迎视频结束，销毁视频并将按键交给EPG处理
                if(msg.what == MSG_REMOVE_VIDEO_VIEW){
                    // Completion, error, the timer and the Back key can all post this message.
                    // Nulling the views makes any later delivery skip the teardown.
                    if(mVideoView != null){
                        mVideoView.stopPlayback();
                        mVideoView.setVisibility(View.GONE);
                        mFlMain.removeView(mVideoView);
                        mVideoView = null;
                    }
                    if(mTextView != null){
                        mTextView.setVisibility(View.GONE);
                        mFlMain.removeView(mTextView);
                        mTextView = null;
                    }
                    // From here on keys go to the page, and the update check is requested only
                    // after the welcome video is gone.
                    mIsKeyHandleByEpg = true;
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(12290);
                    }
                }
            }
        }
    };

    private String nowUrl;
    protected WebViewListener myWebViewClient = new WebViewListener() {

        @Override
        public void onReceivedError(WebViewApi view, int errorCode, String description, String failingUrl) {
            // Loading stops first, so the error page replaces the failing page instead of racing
            // it.
            view.stopLoading();
            view.loadUrl(BaseConfig.NET_ERROR_PAGE);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi view, KeyEvent event) {
            return false;
        }

        @Override
        public void onLoadResource(WebViewApi view, final String url) {
            // For this one channel code, the bridge objects are registered again on every resource
            // load, under the same names used elsewhere.
            if ("huawei".equals(BaseConfig.CHANNEL_CODE)) {
                mWebView.addJavascriptInterface(mPlayer, "mp");
                mWebView.addJavascriptInterface(mWebInteractor, "android");
                mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
                mWebView.addJavascriptInterface(mPomeloServer, "androidpomeloServer");
                mWebView.addJavascriptInterface(new SoundpoolInteractor(BLKGActivity.this), "soundPool");
                mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
                AccountHelper accountInteractor = AccountHelper.getInstance(BLKGActivity.this);
                mWebView.addJavascriptInterface(accountInteractor, "AccountApi");
            }
        }

        @Override
        public void onPageFinished(WebViewApi view, String url) {
            LTLog.i(TAG, "加载完成：" + url);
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
        public boolean shouldOverrideUrlLoading(WebViewApi view, String url) {
            // Records nowUrl for the key handlers and resets pomelo listeners on each navigation.
            // With the crosswalk flag set, it returns false so the engine loads the request
            // itself. Otherwise this method loads the URL and returns true. With the whitelist on,
            // a rejected URL goes to filterCallBackEPG and nothing is loaded.
            boolean isOverride = true;
            LTLog.i(TAG, "开始加载地址:" + url);
            nowUrl = url;
            if(mPomelo != null){
                mPomelo.resetListeners();
            }
            if (!WebActivityHelper.isNetworkAvailable(BLKGActivity.this)) {
                // When offline, the error page is loaded instead of the requested URL in the
                // branches below that call loadUrl.
                url = BaseConfig.NET_ERROR_PAGE;
            }
            if (mIsCrosswalkAvailable) {
                isOverride = false;
            } else {
                if (!BaseConfig.IS_WHITELIST_ENABLED) {
                    view.loadUrl(url);
                } else {
                    if (WhiteFilter.getInstance().isCanLoad(BLKGActivity.this, url)) {
                        view.loadUrl(url);
                    } else {
                        WhiteFilter.getInstance().filterCallBackEPG(url);
                    }

                }
            }
            return isOverride;

        }

    };

    private View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean isConsume = true;
            LTLog.i(TAG, "webview onKeyListener keyCode is " + keyCode);
            Log.d(TAG, "webview onKeyListener keyCode is nowUrl" + keyCode + "   nowUrl" + nowUrl+"   "+BaseConfig.EPG_SERVER);
            // For pages outside the EPG_SERVER prefix, only a Back key-down with web history is
            // consumed, and it goes back one page. Every other key is passed on.
            if (!TextUtils.isEmpty(nowUrl) && !nowUrl.startsWith(BaseConfig.EPG_SERVER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("info", "OnKeyListener nowUrl-->" + nowUrl + ", keyCode->" + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    isConsume = false;
                }


            } else if (mIsHtmlApp == true && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Key code 200 on this channel opens the exit dialog but still reports the key as
                // unconsumed, so it keeps propagating.
                if (keyCode == 200 && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                    showExitDialog(false,true);
                    isConsume = false;
                }else if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg) {
                    mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                } else {
                    boolean isHomeKey = KeyEvent.KEYCODE_HOME == keyCode;
                    // Home and the volume keys always pass to the system. So does every key while
                    // the welcome phase lasts.
                    if (isHomeKey || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || !mIsKeyHandleByEpg) {
                        isConsume = false;
                    } else {
                        // When no mapped script exists, the virtual-key script is fired and the
                        // key counts as consumed whatever happens. Otherwise consumption follows
                        // the result of running the script.
                        String js = WebKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                        if (TextUtils.isEmpty(js)) {
                            String jsMethod = WebKeyEventUtil.getFireVirtualKeyEventJs(keyCode);
                            WebCommonUtil.executeOriginalJavaScript(mWebView, jsMethod);
                        } else {
                            isConsume = WebCommonUtil.executeOriginalJavaScript(mWebView, js);
                        }
                    }

                }
            } else {
                isConsume = false;
            }
            return isConsume;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set to PAUSE only by processPlayerOnPaused, so onResume resumes the player only if this
     * activity paused it.
     */
    private String mPlayState="UNPAUSE";

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null && ("PAUSE").equals(mPlayState)){
            mPlayer.resume();
            mPlayState="UNPAUSE";
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the task cannot post welcome messages to a destroyed
        // activity.
        if (mWelcomeTimer != null) {
            mWelcomeTimer.cancel();
            mWelcomeTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void afterHomePressed() {
        LTLog.i(TAG, "afterHomePressed()");
        // The page is told first. Then, on one channel, the player is stopped, released and
        // nulled, and when the kill flag or another channel code applies, the whole process ends.
        WebCommonUtil.onHomePress(mWebView);
        if(mPlayer != null && "topway".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            LTLog.i(TAG, "afterHomePressed() 示例渠道释放播放器,并且结束应用");
        }
        if (BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED || "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)){
            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before the web view's key listener. In the welcome phase, a Back key-down ends the
        // video and other key-downs are swallowed, while key-ups fall through to super. For
        // example, a centre key-down returns true, but its key-up reaches super.dispatchKeyEvent.
        if (event != null) {
            boolean isConsume=true;
            int keyCode = event.getKeyCode();
            LTLog.i(TAG, "dispatchKeyEvent keyCode is " + keyCode);
            if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN) {
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                return isConsume;
            } else if (!mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN){
                return isConsume;
            }else if(keyCode == KeyEvent.KEYCODE_BACK && mIsCrosswalkAvailable){
                if (!TextUtils.isEmpty(nowUrl) && !nowUrl.startsWith(BaseConfig.EPG_SERVER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("info", "OnKeyListener nowUrl-->" + nowUrl + ", keyCode->" + keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return isConsume;
                    } else {
                        return false;
                    }
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.JS_METHOD_BACK);
                    }
                    return isConsume;
                }
            } else if ("mobile_guangdong".equals(BaseConfig.CHANNEL_CODE) && KeyEvent.KEYCODE_HOME == keyCode){
                afterHomePressed();
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
    @Override
    public void initView() {
        // Does nothing when the network is up. Retry calls initView again, which shows the dialog
        // again only if the network is still down.
        if (!WebActivityHelper.isNetworkAvailable(this)) {
            AlertDialog.Builder mAlert = new AlertDialog.Builder(BLKGActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            mAlert.setTitle("网络异常")
                    .setMessage("请检查网络连接，再重试")
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            initView();
                        }
                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    dialoginterface.dismiss();
                    finish();//关闭Activity
                }
            });
            AlertDialog mDialog = mAlert.create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }


    @Override
    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    protected void loadView() {
        // Children go in at explicit indices: waiting bar 0, web view 1, loading bar 2.
        // initWelcomeView then adds indices 3 to 5 above them, so each index assumes the children
        // before it are already present.
        createWaittingProgressBar();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(params);
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 0);
        createLoadingProgressBar();
        ViewGroup.LayoutParams webParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.getView().setLayoutParams(webParam);
        mFlMain.addView(mWebView.getView(), 1);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(params1);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 2);
        Log.i(TAG, "initWelcomeView-->");
        initWelcomeView();
        mWebView.configure(context);
        // The key and page listeners are attached only after the welcome layers exist, since both
        // read fields those layers set up.
        mWebView.getView().setOnKeyListener(mWebKeyListener);
        mWebView.setListener(myWebViewClient);
    }
    @Override
    protected void initWelcomeView(){
        // The cached video path and its validity window default to an empty string and -1. With
        // start -1 and end -1, the test now <= -1 fails, so the bundled video is chosen.
        SharedPreferences store = getApplicationContext().getSharedPreferences("welcome_bg_cache", MODE_PRIVATE);
        String filePath = store.getString("videoPath", "");
        long startDate = store.getLong("startDate", -1);
        long endDate = store.getLong("endDate", -1);
        Log.i(TAG, "initWelcome video filePath-->"+filePath);
        mVideoView = new VideoView(this);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setBackgroundColor(Color.TRANSPARENT);
        // The video sits at index 3, under the welcome layout at 4, so it stays hidden until
        // MSG_HOME_PAGE_LOADED removes that layout.
        mFlMain.addView(mVideoView, 3);
        setupVideo(filePath, startDate, endDate);
        mRlWelcome = new RelativeLayout(this);
        mRlWelcome.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFlMain.addView(mRlWelcome, 4);
        setWelcomeBg(mRlWelcome, R.drawable.welcome_bg);
        Log.i("entryPointActivity", "mRlWelcome-->"+mRlWelcome);
        mTextView = new TextView(this);
        mTextView.setText("按返回键退出播放");
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dimen2px(this, 18f));
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.rightMargin = DisplayUtil.dimen2px(this, 30f);
        params.topMargin = DisplayUtil.dimen2px(this, 20f);
        mTextView.setLayoutParams(params);
        mFlMain.addView(mTextView, 5);
        // Kept invisible until the video actually starts playing.
        mTextView.setVisibility(View.INVISIBLE);
        // The local final copy lets the one-shot task cancel its own timer. It runs on the timer
        // thread, so it only posts messages to mHandler.
        final Timer welcomeTimer = new Timer();
        mWelcomeTimer = welcomeTimer;
        welcomeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "run handler send empty message");
                mHandler.sendEmptyMessage(MSG_HOME_PAGE_LOADED);
                if (!mIsKalaokWelcomeVideoCanPlay) {
                    mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                }
                welcomeTimer.cancel();
            }
        }, 3000L);
        // The authorization check is posted at once, so the page can start loading while the 3 s
        // welcome timer runs.
        mHandler.sendEmptyMessage(12288);
    }



    private void setupVideo(String filePath, long startDate, long endDate) {
        // Completion and error both stop playback and post the teardown. Returning true from
        // onError marks the error as handled, so the completion listener is not called for it as
        // well.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                mIsKalaokWelcomeVideoCanPlay=true;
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
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                return true;
            }
        });
        try {
            long date=System.currentTimeMillis();
            Uri uri=null;
            // fileIsExist 在文件不存在时返回 true
            if(TextUtils.isEmpty(filePath) || fileIsExist(filePath)){
                uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.welcome_video);
            }else{
                if (date>=startDate && date<=endDate){
                    uri=Uri.parse(filePath);
                }else{
                    uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.welcome_video);
                }
            }
            // On this channel no URI is set, so onPrepared never fires and the welcome video is
            // skipped.
            if("sarft_neimeng".equals(BaseConfig.CHANNEL_CODE)){
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
            }else{
                mVideoView.setVideoURI(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean fileIsExist(String filePath) {
        // An empty path returns false here, which is why setupVideo tests TextUtils.isEmpty first.
        boolean isNull=false;
        if(!TextUtils.isEmpty(filePath)){
            boolean isExist = new File(filePath).exists();
            Log.i("BLKGActivity", "video file isExist-->" + isExist);
            if(isExist == false){
                isNull=true;
            }
        }
        return isNull;
    }

    private void stopPlaybackVideo() {
        try{
            // Exceptions from stopPlayback are caught and printed, so the listeners still go on to
            // post the teardown.
            mVideoView.stopPlayback();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void processPlayerOnPaused() {
        // Only a player that is actually playing is paused and marked, so onResume never resumes a
        // player that was already stopped.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayState="PAUSE";
        }
    }

    protected JsMusicDisc mMusicDisc;

    protected JsPomeloServer mPomeloServer;

    // 转义后可安全放入 js 单引号字符串
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, or the backslashes added for quotes would be doubled
        // again. For example, it's becomes it\'s and a\b becomes a\\b. A null value stays null and
        // appears as the text null in the concatenated call.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void initJavaInterface() {
        // super runs first, and mPlayer must already be set, since its mMediaPlayer is read
        // directly below. Each wifi-mic event is escaped, wrapped as a call to a matching Epg
        // function and loaded on the UI thread.
        super.initJavaInterface();
        mWifiMicInteractor = WifiMicInteractor.getInstance(new WifiMicListener() {
            @Override
            public void onWifiMicConnected(final String json) {
                final String js = "javascript:Epg.onWifiMicConnected('" + escapeJsString(json) + "');";
                LTLog.i("info","Epg.onWifiMicConnected->"+json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }

            @Override
            public void onWifiMicDisconnected(final String json) {
                final String js = "javascript:Epg.onWifiMicDisconnected('" + escapeJsString(json) + "');";
                LTLog.i("info","Epg.onWifiMicDisconnected->"+json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }

            @Override
            public void onWifiMicReceiveData(final String json) {
                final String js = "javascript:Epg.onWifiMicReceiveData('" + escapeJsString(json) + "');";
                LTLog.i("info","Epg.onWifiMicReceiveData->"+json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }

            @Override
            public void onWifiMicError(final String json) {
                final String js = "javascript:Epg.onWifiMicError('" + escapeJsString(json) + "');";
                LTLog.i("info","Epg.onWifiMicError->" + json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(js);
                    }
                });
            }
        });
        mWebView.addJavascriptInterface(mWifiMicInteractor, "wifiMic");
        // Grading results go back to Epg.onGradeCallback the same way as the wifi-mic events.
        // mFlMain is passed so the grader can attach its own views.
        mGrade = JsGrade.getInstance(this, mPlayer.mMediaPlayer, new IGradeCallback() {
            @Override
            public void onGradeCallback(String data) {
                // 评分结果回调
                final String s = "javascript:Epg.onGradeCallback('" + escapeJsString(data) + "');";
                LTLog.d(TAG, ">>> MediaCallback -> OnGradeCallback()执行js是 -> " + WebCommonUtil.getEpgJs(s));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(s);
                    }
                });
            }
        }, mFlMain);
        mWebView.addJavascriptInterface(mGrade, "grade");
        // The callback overrides only clone, so it adds no animation-specific behaviour.
        mAnimation = JsAnimation.getInstance(this, new IAnimationCallback() {
            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }
        }, mFlMain);
        mWebView.addJavascriptInterface(mAnimation, "animation");
        mMusicDisc = JsMusicDisc.getInstance(this,mFlMain);
        mWebView.addJavascriptInterface(mMusicDisc, "musicDisc");
        mPomeloServer = JsPomeloServer.getInstance(this);
        // Registered under the same name that onLoadResource registers again for one channel.
        mWebView.addJavascriptInterface(mPomeloServer, "androidpomeloServer");
    }

}
