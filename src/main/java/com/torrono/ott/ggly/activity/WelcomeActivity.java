/*
 * Runs the entry screen of a TV web app, which shows a welcome layer above a WebView and then
 * loads the EPG page through a message chain on mHandler. Removing the start video
 * (MSG_REMOVE_VIDEO_VIEW) hands keys to the page and sends 12290. 12290 checks for an APK update,
 * 12288 checks that the APK is authorized, and 12291 loads the EPG URL. A one-shot timer removes
 * the welcome layer after 3 seconds. Until key handling passes to the page, dispatchKeyEvent
 * swallows key presses and Back ends the video. After that, keys are turned into JavaScript run in
 * the page.
 */
package com.torrono.ott.ggly.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;
import com.torrono.ott.lib.universal.web.whitelist.WhiteFilter;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

public class WelcomeActivity extends EntrypointActivity
{

    /**
     * Log tag for this activity's log lines; mHandler and the listeners also read it.
     */
    private String TAG = "GGLYActivity";

    /**
     * Start video view; MSG_REMOVE_VIDEO_VIEW stops and detaches it, then sets it to null, so
     * every use checks for null first.
     */
    private VideoView mVideoView;

    /**
     * Set to true only when MSG_REMOVE_VIDEO_VIEW removes a non-null video view; the page reads it
     * through isStartVideoFinish.
     */
    private boolean mStartVideoEnd = false;

    /**
     * Hint shown over the video; MSG_REMOVE_VIDEO_VIEW detaches it and sets it to null.
     */
    private TextView mTextView;

    /**
     * Set by the video's prepared listener; MSG_HOME_PAGE_LOADED starts the video only when this
     * is true.
     */
    private boolean mIsHealthWelcomeVideoCanPlay;

    /**
     * False until the first MSG_REMOVE_VIDEO_VIEW; while false, key downs are swallowed and Back
     * ends the video instead of reaching the page.
     */
    private boolean mIsKeyHandleByEpg;

    /**
     * Key code of the most recent key down; onProgressChanged skips progress updates while it
     * equals KEYCODE_BACK.
     */
    private int mKeyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Reads the cached jump URL before super.onCreate, so the inherited mJumpUrl already holds
        // it while the base class runs its creation steps.
        jumpColumn();
        super.onCreate(savedInstanceState);
    }

    /**
     * 从欢迎页缓存中读取跳转地址
     */
    private void jumpColumn()
    {
        SharedPreferences sh = getSharedPreferences("welcome_bg_cache", MODE_PRIVATE);
        // When the key is absent, mJumpUrl becomes the empty default.
        mJumpUrl = sh.getString("jumpUrl", "");
    }

    @Override
    public void loadView()
    {
        // Children go into mFlMain at fixed indexes: waiting bar 0, WebView 1, loading bar 2, then
        // welcome layer 3 and hint text 4 from initWelcomeView.
        createWaittingProgressBar();
        FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parmas.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(parmas);
        // Both progress bars start out GONE; onPageFinished hides the loading bar again once a
        // page finishes.
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 0);

        createLoadingProgressBar();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.getView().setLayoutParams(params);
        mFlMain.addView(mWebView.getView(), 1);
        parmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        parmas.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(parmas);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 2);

        // Runs before the WebView is configured, so the welcome layer already exists when
        // bringToFront puts it above the WebView.
        initWelcomeView();

        mWebView.configure(context);
        // Keys that reach the WebView go through mWebKeyListener, and page events go to
        // myWebViewClient.
        mWebView.getView().setOnKeyListener(mWebKeyListener);
        mWebView.setListener(myWebViewClient);
        if (null != mRlWelcome)
        {
            mRlWelcome.bringToFront();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Remote WebView debugging is switched on only for debuggable builds on KitKat or
            // later, the first level that has this API.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
            {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

    }

    @Override
    protected void initWelcomeView()
    {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(
                "welcome_bg_cache", MODE_PRIVATE);
        // Reads the cached video path only to log it; the welcome layer itself uses the bundled
        // welcome_bg drawable.
        String filePath = sp.getString("videoPath", "");
        sp.getLong("startDate", -1);
        sp.getLong("endDate", -1);

        Log.i(TAG, "initWelcome video filePath-->" + filePath);

        mRlWelcome = new RelativeLayout(this);
        mRlWelcome.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Index 3 puts the layer above the loading bar; loadView then brings it fully to the
        // front.
        mFlMain.addView(mRlWelcome, 3);

        setWelcomeBg(mRlWelcome, R.drawable.welcome_bg);
        Log.i("entryPointActivity", "mRlWelcome-->" + mRlWelcome);

        mTextView = new TextView(this);
        // Hint text means "press Back to exit playback"; it stays INVISIBLE until the video
        // actually starts.
        mTextView.setText("按返回键退出播放");
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dimen2px(this, 18.0F));
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.RIGHT;
        flp.rightMargin = DisplayUtil.dimen2px(this, 30.0F);
        flp.topMargin = DisplayUtil.dimen2px(this, 20.0F);
        mTextView.setLayoutParams(flp);
        mFlMain.addView(mTextView, 4);
        mTextView.setVisibility(View.INVISIBLE);

        // One-shot timer: run cancels the timer so its thread ends after the single firing, and it
        // posts through mHandler so the view work runs on the handler's thread, not the timer
        // thread.
        final Timer timmer = new Timer();
        timmer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Cancelling inside run stops the timer's background thread once the task has
                // fired.
                timmer.cancel();
                Log.i(TAG, "run handler send empty message");
                // 3 秒后移除欢迎页
                mHandler.sendEmptyMessage(MSG_HOME_PAGE_LOADED);
            }
        }, 3000);

        // 结束启动视频
        mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
    }

    /**
     * Set only when initView finds no network; a later initView with the network back then sends
     * 12290.
     */
    private boolean mRetryStartsChain;

    @Override
    public void initView()
    {
        // the start chain runs on this screen's own mHandler (111111 → 12290 → 12288 → 12291), so the base's runs only its network check; its Retry, once the network is back, starts this screen's chain
        if (!WebActivityHelper.isNetworkAvailable(this))
        {
            // Flag first, so the retry path can tell that this screen's chain was never started.
            mRetryStartsChain = true;
            super.initView();
        }
        else if (mRetryStartsChain)
        {
            mHandler.sendEmptyMessage(12290);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event != null)
        {
            // Example: a DPAD key down before hand-off returns true and does nothing; the same key
            // after hand-off is run as page JavaScript.
            int keycode = event.getKeyCode();
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Only key downs are recorded, so a Back key up does not clear the progress-bar
                // block in onProgressChanged.
                mKeyCode = keycode;
            }
            LTLog.i(TAG, "dispatchKeyEvent keyCode is " + keycode);
            // Back before hand-off only ends the video; that removal message also sets
            // mIsKeyHandleByEpg, so later Back presses go to the page.
            if (keycode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg
                    && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);

                /** 不进行事件分发 */
                return true;
            }
            // Before hand-off, every other key down is consumed so it reaches neither the page nor
            // the system; key ups still fall through to super.
            if (!mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Volume, mute and Home downs return false without calling super, so this activity
                // does not consume them.
                if (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP
                        && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN
                        && event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_MUTE
                        && event.getKeyCode() != KeyEvent.KEYCODE_HOME
                        && mIsKeyHandleByEpg)
                {
                    // 模拟用户操作网页
                    String js = WebKeyEventUtil.getJsCodeFromKeyEvent(event.getKeyCode(), event,
                            BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                    // When the key has no mapped script, a generic virtual key event is fired in
                    // the page, and the key counts as handled whatever the script returns.
                    if (TextUtils.isEmpty(js))
                    {
                        Log.i("info", "getFireVirtualKeyEventJs " + keycode);
                        WebCommonUtil.executeOriginalJavaScript(mWebView,
                                WebKeyEventUtil.getFireVirtualKeyEventJs(event.getKeyCode()));
                        return true;
                    }
                    return WebCommonUtil.executeOriginalJavaScript(mWebView, js);
                }
                return false;
            }
        }
        // Key ups after hand-off, and null events, get the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initJavaInterface()
    {
        super.initJavaInterface();
        // Adds three page-visible objects on top of the base set: BGPlayerApi, jsonDownload, and
        // this activity as StartVideoApi.
        BGPlayerHelperNew helper = new BGPlayerHelperNew(this, BaseConfig.CHANNEL_CODE, mFlMain, mWebView);
        mWebView.addJavascriptInterface(helper, "BGPlayerApi");
        final JsonDownload jsonDownload = new JsonDownload(new IJsonDownloadCallback()
        {
            @Override
            public void jsonPostDownloadResponse(String responseContent)
            {
                // The response is placed in a single-quoted JS string literal; a null response
                // becomes the text null between the quotes, because Java turns a null in string
                // concatenation into "null".
                final String jsMethodName = "javascript:Epg.jsonPostDownloadResponse('"
                        + escapeForJsString(responseContent) + "');";
                LTLog.i("info", "Epg.responseContentPost->" + responseContent);
                // The script is loaded through runOnUiThread, because WebView calls must run on
                // the UI thread and this callback's thread is not fixed here.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWebView.loadUrl(jsMethodName);
                    }
                });
            }

            @Override
            public void jsonGetDownloadResponse(String responseContent)
            {
                final String jsMethodName = "javascript:Epg.jsonGetDownloadResponse('"
                        + escapeForJsString(responseContent) + "');";
                LTLog.i("info", "Epg.responseContentGet->" + responseContent);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWebView.loadUrl(jsMethodName);
                    }
                });
            }

            @Override
            public void jsonDownloadException(String exception)
            {
                final String jsMethodName = "javascript:Epg.jsonDownloadException('"
                        + escapeForJsString(exception) + "');";
                LTLog.i("info", "Epg.jsonDownloadException->" + exception);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWebView.loadUrl(jsMethodName);
                    }
                });
            }
        });
        mWebView.addJavascriptInterface(jsonDownload, "jsonDownload");
        // Exposes isStartVideoFinish, the only method in this class marked as a
        // JavascriptInterface, to the page as StartVideoApi.
        mWebView.addJavascriptInterface(this, "StartVideoApi");
    }

    /**
     * 转义后放入 JS 单引号字符串中，避免内容中的引号或换行破坏脚本
     */
    private static String escapeForJsString(String value)
    {
        // Null passes through unchanged; the callers' string concatenation then writes it as null.
        if (value == null)
        {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; example: it's<newline>ok becomes it\'s\nok.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /*
    @param path 视频播放地址
    @param playStartDate 播放开始时间
    @param playEndDate 播放结束时间
     */
    private void setupVideo(String path, long playStartDate, long playEndDate)
    {

        // The prepared flag lets MSG_HOME_PAGE_LOADED start playback only once the media can play.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mIsHealthWelcomeVideoCanPlay = true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
            }
        });
        // Returning true tells the media player the error is handled, so the completion listener
        // is not called for the same failure; both paths still send MSG_REMOVE_VIDEO_VIEW once
        // here.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                return true;
            }
        });
        try
        {
            Uri uri = null;
            final long curTimeMillis = System.currentTimeMillis();
            if (TextUtils.isEmpty(path) || fileIsExist(path))
            {
                // A bundled resource URI is built from the numeric raw resource id appended after
                // /raw/.
                uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" +
                        R.raw.welcome_video);
            }
            else
            {
                // The cached path plays only when now lies between playStartDate and playEndDate
                // inclusive; example: start 1000, end 2000 and now 2500 falls back to the bundled
                // video.
                if (curTimeMillis < playStartDate || curTimeMillis > playEndDate)
                {
                    uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" +
                            R.raw.welcome_video);
                }
                else
                {
                    uri = Uri.parse(path);
                }
            }
            // For this one channel no URI is set at all; the video is stopped and removed at once.
            if("sarft_neimeng".equals(BaseConfig.CHANNEL_CODE))
            {
                stopPlaybackVideo();
                mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
            }
            else
            {
                mVideoView.setVideoURI(uri);
            }
        }
        catch (Exception e)
        {
            // Any failure while building or setting the URI is only printed, so the screen goes on
            // without a video.
            e.printStackTrace();
        }
    }

    private boolean fileIsExist(String path)
    {
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            boolean fileExists = file.exists();
            Log.i("HealthActivity", "video file isExist-->" + fileExists);
            return !fileExists;
        }
        return false;
    }

    private void stopPlaybackVideo()
    {
        try
        {
            // Exceptions are caught so that, in the listeners, the removal message that follows is
            // still sent.
            mVideoView.stopPlayback();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null)
            {
                if (msg.what == 12290)
                {
                    // 检查应用升级
                    WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW,
                            BaseConfig.APP_CODE, AppUtil.getApkVersionName(context),
                            AppUtil.getApkVersionCode(context),BaseConfig.UPDATE_TYPE, new WebActivityHelper.ICheckApkUpdateCallback()
                            {
                                @Override
                                public void onCheckResult(boolean isUpdate,
                                                          JSONObject resultJsonObject, String errorMsg)
                                {

                                    // The dialogs are shown only for an available update with a
                                    // result body; a failed check or no update goes straight on to
                                    // the access check.
                                    if (isUpdate && resultJsonObject != null)
                                    {
                                        Log.i(TAG, "checkApkUpdate resultJsonObject = " +
                                                resultJsonObject.toString());
                                        final String description = resultJsonObject.optString("description");
                                        final String newApkVersion = resultJsonObject.optString("newApkVersion");
                                        final String apkUrl = resultJsonObject.optString("apkUrl");
                                        // mIsForceUpdate records whether the server marks the
                                        // update as forced; a missing needShowDialog defaults to
                                        // showing the version dialog.
                                        boolean isForce = resultJsonObject.optBoolean("isForced", false);
                                        final boolean needShowDialog = resultJsonObject.optBoolean("needShowDialog", true);
                                        mIsForceUpdate = isForce;
                                        runOnUiThread(new Runnable()
                                        {

                                            @Override
                                            public void run()
                                            {
                                                if (needShowDialog)
                                                {
                                                    showVersionDialog(description, newApkVersion, apkUrl, true);
                                                }
                                                else
                                                {
                                                    showUpdateDialog(apkUrl, false, true);
                                                }
                                            }
                                        });
                                    }
                                    // 不管是否升级，都继续进行准入检查
                                    Message msg = new Message();
                                    msg.what = 12288;
                                    sendMessage(msg);
                                }
                            });
                }
                if (msg.what == 12288)
                {
                    // For an unauthorized APK the chain stops here: the dialog cannot be cancelled
                    // by Back or an outside touch, and its only button closes the activity.
                    if (!BaseConfig.IS_APK_AUTHORIZED)
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(WelcomeActivity.this,
                                android.R.style.Theme_DeviceDefault_Dialog);
                        dialog.setTitle("应用准入检查")
                                .setMessage("抱歉，根据我们的程序安全设置，您当前的应用版本不可以访问我们的产品")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        WelcomeActivity.this.finish();
                                    }
                                });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                    else
                    {
                        // The loading-mode flag is copied before 12291, because
                        // shouldOverrideUrlLoading reads it for every navigation of the EPG page.
                        mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
                        mHandler.sendEmptyMessage(12291);
                    }
                }
                if (msg.what == 12291)
                {
                    // loadJsData runs before startEPG, so its data is ready before the EPG URL
                    // starts loading.
                    loadJsData();
                    startEPG(mEpgUrl, false);
                }
                else if (msg.what == MSG_HOME_PAGE_LOADED)
                {
                    com.torrono.ott.lib.universal.common.util.Log.i("info", "load is finish");
                    if (mRlWelcome != null)
                    {
                        com.torrono.ott.lib.universal.common.util.Log.i("info", "mRlwelcome isnot null");
                        mRlWelcome.setVisibility(View.GONE);
                        // Removes the welcome layer and sets it to null, so a second
                        // MSG_HOME_PAGE_LOADED does nothing.
                        mFlMain.removeView(mRlWelcome);
                        mFlMain.removeView(mTextView);
                        mRlWelcome = null;

                        Log.i(TAG, "mVideoView->" + mVideoView + ", mIsCanPlay-->" +
                                mIsHealthWelcomeVideoCanPlay);
                        // The video starts only if it was prepared before the 3-second timer
                        // fired; otherwise it stays stopped.
                        if (mVideoView != null && mIsHealthWelcomeVideoCanPlay && mTextView != null)
                        {
                            mTextView.setVisibility(View.VISIBLE);
                            mVideoView.start();
                        }
                    }
                }
                if (msg.what == MSG_REMOVE_VIDEO_VIEW)
                {
                    if (mVideoView != null)
                    {
                        mVideoView.stopPlayback();
                        mVideoView.setVisibility(View.GONE);
                        mFlMain.removeView(mVideoView);
                        mVideoView = null;
                        mStartVideoEnd = true;
                        // The finish event is posted, not run inline, so the page receives
                        // EVENT_START_VIDEO_FINISH after this message has finished its view
                        // changes.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mWebView.loadUrl(WebCommonUtil.getFireKeyEventJs("EVENT_START_VIDEO_FINISH"));
                            }
                        });
                    }
                    if (mTextView != null)
                    {
                        mTextView.setVisibility(View.GONE);
                        mFlMain.removeView(mTextView);
                        mTextView = null;
                    }

                    // Hands keys to the page and sends 12290 again, so each MSG_REMOVE_VIDEO_VIEW
                    // starts the update, access and EPG chain once more.
                    mIsKeyHandleByEpg = true;
                    if (mHandler != null)
                    {
                        mHandler.sendEmptyMessage(12290);
                    }
                }
            }
        }
    };

    /**
     * Returns true once the start video has been removed; the page polls it through StartVideoApi.
     */
    @JavascriptInterface
    public boolean isStartVideoFinish()
    {
        return mStartVideoEnd;
    }

    /**
     * Handles keys that reach the WebView's view, and only when mIsHtmlApp is set and the event is
     * a key down; every other case returns false.
     */
    public View.OnKeyListener mWebKeyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {

            LTLog.i(TAG, "webview onKeyListener keyCode is " + keyCode);
            if (mIsHtmlApp && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // For this one channel, key code 200 opens the exit dialog and still returns
                // false.
                if (keyCode == 200
                        && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE))
                {
                    /** anhui_sarft 渠道按键码 200 弹出退出dialog*/
                    showExitDialog(false,true);
                }
                /** 如果点击返回键且不由Epg处理该事件 结束启动视频*/
                else if (keyCode == KeyEvent.KEYCODE_BACK && !mIsKeyHandleByEpg)
                {
                    mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
                    return true;
                }

                else if (keyCode != KeyEvent.KEYCODE_VOLUME_UP
                        && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                        && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                        && keyCode != KeyEvent.KEYCODE_HOME)
                {

                    // An unmapped key fires a generic virtual key event and falls through to
                    // false; a mapped key returns the result of running its script.
                    String js = WebKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                    if (TextUtils.isEmpty(js))
                    {
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.getFireVirtualKeyEventJs(keyCode));
                    }
                    else
                    {
                        return WebCommonUtil.executeOriginalJavaScript(mWebView, js);
                    }
                }

            }

            return false;
        }
    };

    protected WebViewListener myWebViewClient = new WebViewListener()
    {
        @Override
        public void onLoadResource(WebViewApi view, String url)
        {
            // For this one channel, the base bridge objects are added again on every resource
            // load, under the names the page expects.
            if ("huawei".equals(BaseConfig.CHANNEL_CODE))
            {
                mWebView.addJavascriptInterface(mPlayer, "mp");
                mWebView.addJavascriptInterface(mWebInteractor, "android");
                mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
                mWebView.addJavascriptInterface(new SoundpoolInteractor(WelcomeActivity.this), "soundPool");
                mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
                AccountHelper accountHelper = AccountHelper.getInstance(WelcomeActivity.this);
                mWebView.addJavascriptInterface(accountHelper, "AccountApi");
            }
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebViewApi view, String url)
        {
            LTLog.i(TAG, "开始加载地址:" + url);
            // Pomelo listeners are reset before each navigation, so handlers from the old page do
            // not outlive it.
            if (mPomelo != null)
            {
                mPomelo.resetListeners();
            }
            if (!WebActivityHelper.isNetworkAvailable(WelcomeActivity.this))
            {
                url = BaseConfig.NET_ERROR_PAGE;
            }
            // When the flag copied in 12288 is set, false lets the WebView load the URL itself;
            // otherwise the URL is loaded by hand, directly or after the whitelist check.
            if (mIsCrosswalkAvailable)
            {
                return false;
            }
            else if (!BaseConfig.IS_WHITELIST_ENABLED)
            {
                view.loadUrl(url);
            }
            else if (WhiteFilter.getInstance().isCanLoad(WelcomeActivity.this, url))
            {
                view.loadUrl(url);
            }
            else
            {
                // A URL the whitelist rejects is not loaded; the filter reports it back to the EPG
                // page instead.
                WhiteFilter.getInstance().filterCallBackEPG(url);
            }
            // True because the URL has been loaded by hand or blocked, so the WebView must not
            // load it again.
            return true;

        }

        @Override
        public void onReceivedError(WebViewApi view, int errorCode, String description,
                                    String failingUrl)
        {
            // Loading is stopped first, so the failing page cannot finish over the error page.
            view.stopLoading();
            view.loadUrl(BaseConfig.NET_ERROR_PAGE);
        }

        @Override
        public void onPageFinished(WebViewApi view, String url)
        {
            LTLog.i(TAG, "加载完成：" + url);
            if (mPbLoading.getVisibility() == View.VISIBLE)
            {
                mPbLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChanged(WebViewApi view, int newProgress)
        {
            LTLog.i(TAG, "加载进度：" + newProgress);
            Log.d("Lcm", "onProgressChanged:>>>>"+mKeyCode);
            // While the last key down was Back, progress updates are skipped, so the loading bar
            // does not show during back navigation.
            if(mKeyCode != KeyEvent.KEYCODE_BACK)
            {
                changeLoadProgress(newProgress);
            }

        }

        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi view, KeyEvent event)
        {
            // Returns true for every key event the page would otherwise handle; page input goes
            // through the key handlers above.
            return true;
        }
    };

    @Override
    public void createLoadingProgressBar()
    {
        // Both bars use the same frame animation at 313 by 341 and start animating at once;
        // loadView hides them until needed.
        mPbLoading = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbLoading.setAnimationResId(R.drawable.loading_ggly_anim);
        mPbLoading.setSize(313, 341);
        mPbLoading.start();
    }

    @Override
    public void createWaittingProgressBar()
    {
        // Built the same way as the loading bar; loadView places it at index 0, beneath the
        // WebView.
        mPbWaiting = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbWaiting.setAnimationResId(R.drawable.loading_ggly_anim);
        mPbWaiting.setSize(313, 341);
        mPbWaiting.start();
    }

}
