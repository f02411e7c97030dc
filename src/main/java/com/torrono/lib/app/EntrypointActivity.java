/*
 * Hosts a web EPG page in an injected WebViewApi and bridges it to native players, accounts and
 * key handling. onCreate injects the web view and builds a FrameLayout root holding, from the
 * bottom up, a waiting bar, the web view, a loading bar and a welcome layer. Startup then runs as
 * a chain of mHandler messages. initView posts the update check. Its result leads to the
 * authorization check, and that leads to loadJsData, which registers the JavaScript bridges and
 * loads the EPG URL. When a page finishes loading, the welcome layer is removed. The channel code
 * in BaseConfig changes how the player and process are handled on stop, home key and destroy.
 */
package com.torrono.lib.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.lib.app.compat.JsExecutor;
import com.torrono.lib.app.compat.JsPlayer;
import com.torrono.lib.app.compat.JsPomelo;
import com.torrono.lib.app.compat.KaraokInteractor;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.lib.app.widget.MyProgressBar;
import com.torrono.ott.lib.injection.annotation.Inject;
import com.torrono.ott.lib.injection.annotation.InjectTarget;
import com.torrono.ott.lib.injection.annotation.InjectType;
import com.torrono.ott.lib.injection.api.Injection;
import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.log.utils.PluginBroadcastUtil;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.tool.WebActivityHelper;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.torrono.ott.lib.universal.web.app.BaseActivity;
import com.torrono.ott.lib.universal.web.interactor.WebKeyEventUtil;
import com.torrono.ott.lib.universal.web.whitelist.WhiteFilter;

import java.util.Map;

import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

public class EntrypointActivity extends BaseActivity {

    private static String TAG = "HybridActivity";
    /**
     * crosswalk可否正常使用
     */
    protected static boolean mIsCrosswalkAvailable = false;
    /**
     * Holds extra request headers read from the intent by loadJsData. When this is null, startEPG
     * loads the URL without headers.
     */
    public Map<String, String> mWebHeaders;
    public Activity context = this;
    /**
     * Stays null until the injection step in onCreate fills it. That step must come before
     * loadView, which adds its view to the layout.
     */
    @Inject(injectTarget = InjectTarget.WEBVIEW, injectType = InjectType.NATIVE)
    public WebViewApi mWebView;
    /**
     * Set to true here. When it is false, mWebKeyListener passes every key through unhandled.
     */
    protected boolean mIsHtmlApp = true;
    // 是否可以访问epg
    protected boolean isCanStartEpg = true;
    protected MyProgressBar mPbWaiting;
    protected MyProgressBar mPbLoading;
    protected RelativeLayout mRlWelcome;
    protected FrameLayout mFlMain;
    protected WebInteractor mWebInteractor;
    protected String mEpgUrl;
    protected JsPlayer mPlayer;
    protected JsPomelo mPomelo;
    protected TextView mTextView;
    protected int mTime;
    protected int mCountDown;
    protected KaraokInteractor mKaraokInteractor;
    protected boolean mIsCanClick;
    protected String mJumpUrl;
    /**
     * Only four of these codes are acted on by mHandler: DELAY_RESUME, UPDATE_OPERATION_FINISHED,
     * CROSSWALK_CHECK_FINISHED and HOME_PAGE_LOADED.
     */
    public static final int MSG_UPDATE_OPERATION_FINISHED = 12288;
    public static final int MSG_DELAY_RESUME = 12290;
    public static final int MSG_CROSSWALK_CHECK_FINISHED = 12291;
    public static final int MSG_HOME_PAGE_LOADED = 12289;
    public static final int MSG_COUNT_DOWN = 12292;
    public static final int MSG_DELAY_WELCOMEPAGE = 12293;
    public static final int MSG_GET_SERVER_TIME_SUCCESS = 12294;
    public static final int MSG_GET_SERVER_TIME_FAILED = 12295;
    public static final int MSG_HOME_LOAD_VIDEO = 12296;
    public static final int MSG_REMOVE_VIDEO_VIEW = 111111;
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // This is the first startup step, posted by initView once the network is available. It
            // asks the update server about a newer APK for this app code and installed version.
            if (msg.what == MSG_DELAY_RESUME) {
                WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW, BaseConfig.APP_CODE, AppUtil.getApkVersionName(context), AppUtil.getApkVersionCode(context), BaseConfig.UPDATE_TYPE,
                        new WebActivityHelper.ICheckApkUpdateCallback() {

                            @Override
                            public void onCheckResult(boolean success, JSONObject resultInfo, String msg) {
                                if (success && resultInfo != null) {
                                    final String description = resultInfo.optString("description");
                                    final String newApkVersion = resultInfo.optString("newApkVersion");
                                    final String apkUrl = resultInfo.optString("apkUrl");
                                    final boolean isForced = resultInfo.optBoolean("isForced", false);
                                    final boolean needShowDialog = resultInfo.optBoolean("needShowDialog", true);

                                    // This is assigned before the Runnable is posted, so the flag
                                    // is already set when the dialog code runs.
                                    mIsForceUpdate = isForced;
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // When needShowDialog is true, the version dialog with
                                            // its description is shown. When it is false,
                                            // showUpdateDialog is called directly with the APK
                                            // URL.
                                            if (needShowDialog) {
                                                showVersionDialog(description, newApkVersion, apkUrl, true);
                                            } else {
                                                showUpdateDialog(apkUrl, false, true);
                                            }
                                        }
                                    });

                                    if (isForced) {
                                        // 如果需要强制更新,就不需要执行下一步了
                                        return;
                                    }
                                }

                                // This point is reached on a failed check, on a null result, or on
                                // a non-forced update, so startup continues to the authorization
                                // step.
                                Message message = new Message();
                                message.what = MSG_UPDATE_OPERATION_FINISHED;
                                sendMessage(message);
                            }
                        });
            }
            // This is the second step. An unauthorized build shows a dialog that cannot be
            // cancelled, and its only button finishes the activity, so the chain stops there.
            if (msg.what == MSG_UPDATE_OPERATION_FINISHED) {
                if (!BaseConfig.IS_APK_AUTHORIZED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EntrypointActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                    builder.setTitle("应用准入检查").setMessage("抱歉，根据我们的程序安全设置，您当前的应用版本不可以访问我们的产品")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    finish();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // This copies the flag that shouldOverrideUrlLoading reads, then posts the
                    // third step.
                    mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
                    mHandler.sendEmptyMessage(MSG_CROSSWALK_CHECK_FINISHED);
                }
            }
            // This is the third step. loadJsData calls finish on an empty URL, but finish does not
            // stop this code, so the empty check here keeps startEPG from loading nothing.
            if (msg.what == MSG_CROSSWALK_CHECK_FINISHED) {
                loadJsData();
                if (!TextUtils.isEmpty(mEpgUrl)) {
                    startEPG(mEpgUrl, false);
                }
            }
            // onPageFinished sends this after every page load. Because the field is nulled after
            // removal, the welcome layer is removed only once, on the first finished page.
            if (msg.what == MSG_HOME_PAGE_LOADED) {
                if (mRlWelcome != null) {
                    Log.i("entryPointActivity", "mRlWelcome-->" + mRlWelcome);
                    mRlWelcome.setVisibility(View.GONE);
                    mFlMain.removeView(mRlWelcome);
                    mRlWelcome = null;
                }
            }
        }
    };
    protected WebViewListener myWebViewClient = new WebViewListener() {

        @Override
        public boolean shouldOverrideUrlLoading(WebViewApi view, String url) {
            boolean myHandle = true;
            LTLog.i(TAG, "开始加载地址:" + url);
            // Pomelo listeners are reset before each navigation, whatever the outcome of that
            // navigation.
            if (mPomelo != null) {
                mPomelo.resetListeners();
            }
            boolean netError = !WebActivityHelper.isNetworkAvailable(EntrypointActivity.this);
            if (netError) {
                // 网络不可用时打开网络错误页
                url = BaseConfig.NET_ERROR_PAGE;
            }

            if (mIsCrosswalkAvailable) {
                // 正常加载
                myHandle = false;
                if (netError) {
                    view.loadUrl(url);
                    myHandle = true;
                }
            } else {
                if (!BaseConfig.IS_WHITELIST_ENABLED) {
                    view.loadUrl(url);
                } else {
                    if (WhiteFilter.getInstance().isCanLoad(EntrypointActivity.this, url)) {
                        view.loadUrl(url);
                    } else {
                        WhiteFilter.getInstance().filterCallBackEPG(url);
                    }
                }
            }

            return myHandle;
        }

        @Override
        public void onReceivedError(WebViewApi view, int errorCode, String description,
                                    String failingUrl) {
            // 出错时停止加载并跳转到网络错误页
            view.stopLoading();
            view.loadUrl(BaseConfig.NET_ERROR_PAGE);
        }

        @Override
        public void onPageFinished(WebViewApi view, String url) {
            LTLog.i(TAG, "加载完成：" + url);
            //页面加载完,隐藏进度条
            if (mPbLoading.getVisibility() == View.VISIBLE) {
                mPbLoading.setVisibility(View.GONE);
            }

            Message message = new Message();
            message.what = MSG_HOME_PAGE_LOADED;
            mHandler.sendMessage(message);
        }

        @Override
        public void onProgressChanged(WebViewApi view, int newProgress) {
            LTLog.i(TAG, "加载进度：" + newProgress);
            changeLoadProgress(newProgress);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebViewApi view, KeyEvent event) {
            return true;
        }

        @Override
        public void onLoadResource(WebViewApi view, String url) {
            // This registers the same bridge names as initJavaInterface. It builds a new
            // SoundpoolInteractor on every resource load.
            if ("huawei".equals(BaseConfig.CHANNEL_CODE)) {
                // huawei渠道在加载资源时重新注入JS接口
                mWebView.addJavascriptInterface(mPlayer, "mp");

                mWebView.addJavascriptInterface(mWebInteractor, "android");

                mWebView.addJavascriptInterface(mPomelo, "androidpomelo");

                mWebView.addJavascriptInterface(new SoundpoolInteractor(EntrypointActivity.this), "soundPool");

                mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");

                AccountHelper accountHelper = AccountHelper.getInstance(EntrypointActivity.this);
                mWebView.addJavascriptInterface(accountHelper, "AccountApi");
            }
        }
    };
    public View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            LTLog.i(TAG, "webview onKeyListener keyCode is " + keyCode);
            boolean myHandle = false;
            // 只拦截按下的事件
            if (mIsHtmlApp && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == 200 && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                    // 安徽广电的时候那显示退出弹框
                    showExitDialog(false, true);
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_HOME) {
                    // 不拦截音量按键和home键
                } else {
                    // A non-empty script counts as handled only if executeOriginalJavaScript
                    // reports success. An empty script falls back to a virtual key event script,
                    // and the key is then treated as handled regardless of that result.
                    String jsCode = WebKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                    if (TextUtils.isEmpty(jsCode)) {
                        // 注入一个firevirtualkeyevent
                        WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.getFireVirtualKeyEventJs(keyCode));
                        myHandle = true;
                    } else {
                        myHandle = WebCommonUtil.executeOriginalJavaScript(mWebView, jsCode);
                    }
                }
            }
            return myHandle;
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(arg0);

        LTLog.i(TAG, "onStart()");

        Injection.injectWebView(this, this, EntrypointActivity.class.getName());

        // 创建根元素
        mFlMain = new FrameLayout(this);
        mFlMain.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFlMain);

        // Builds the layer stack and attaches the key listener and the page listener to the
        // injected web view.
        loadView();

        // domybox渠道需要在子线程中单独进行用户合并操作
        if ("domybox".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AppUtil.mergeUser(EntrypointActivity.this);
                }
            }).start();
        }

        WebCommonUtil.onCreate(mWebView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LTLog.i(TAG, "onStart()");
        WebCommonUtil.onStart(mWebView);
        // Each lifecycle callback forwards to WebCommonUtil and broadcasts a code. The codes are 2
        // for start, 3 for restart, 4 for resume, 5 for pause, 6 for stop, 7 for destroy and 8 for
        // new intent. Code 0 is sent for onUserLeaveHint and for onHomePressed.
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 2);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LTLog.i(TAG, "onRestart()");
        WebCommonUtil.onRestart(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LTLog.i(TAG, "onResume()");
        WebCommonUtil.onResume(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LTLog.i(TAG, "onPause()");
        WebCommonUtil.onPause(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 5);
    }

    @Override
    protected void onStop() {
        // The player handling runs before super.onStop. For topway this also launches the home
        // screen.
        processPlayerOnPaused();
        super.onStop();
        LTLog.i(TAG, "onStop()");
        WebCommonUtil.onStop(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 6);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. For topway with a player it kills the process, so the lines
        // after it do not run in that case.
        releaseChannelCharacteristics();
        super.onDestroy();
        LTLog.i(TAG, "onDestroy()");
        WebCommonUtil.onDestroy(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 7);
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        LTLog.i(TAG, "onNewIntent()");
        WebCommonUtil.onNewIntent(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 8);
    }

    // 用户调入home或recent的时候会触发
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 0);
    }

    @Override
    public void initView() {
        if (!WebActivityHelper.isNetworkAvailable(this)) {
            AlertDialog.Builder b = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
            b.setTitle("网络异常").setMessage("请检查网络连接，再重试").setPositiveButton("重试", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    initView();
                }
            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    finish();
                }
            });

            AlertDialog dialog = b.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_DELAY_RESUME);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    /**
     * Index 3 puts the welcome layer above the waiting bar (0), the web view (1) and the loading
     * bar (2). addView at index 3 needs those three children to be present already, so this must
     * be called last in loadView.
     */
    protected void initWelcomeView() {
        mRlWelcome = new RelativeLayout(this);
        mRlWelcome.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFlMain.addView(mRlWelcome, 3);
        setWelcomeBg(mRlWelcome, R.drawable.welcome_bg);
    }

    protected void loadJsData() {
        // The user id is read before the EPG URL is built from the intent, because getWebEPGUrl
        // takes it as an argument.
        String userId = AppUtil.getUserId(context, "lt_user_id", BaseConfig.CHANNEL_CODE);
        mWebHeaders = WebActivityHelper.getWebHeaderFromIntent(getIntent(), "key_web_header");
        mEpgUrl = WebActivityHelper.getWebEPGUrl(getIntent(), userId);

        // An empty URL finishes the activity without registering any bridges.
        if (TextUtils.isEmpty(mEpgUrl)) {
            finish();
        } else {
            initJavaInterface();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    protected void loadView() {
        // The order of the addView calls sets the z-order: indexes 0, 1 and 2 are added in
        // sequence before initWelcomeView adds index 3.
        createWaittingProgressBar();
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(fl);
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 0);

        createLoadingProgressBar();

        ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mWebView.getView().setLayoutParams(vl);
        mFlMain.addView(mWebView.getView(), 1);

        fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(fl);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 2);
        initWelcomeView();

        // The web view is configured before the key listener and page listener are attached.
        mWebView.configure(context);

        mWebView.getView().setOnKeyListener(mWebKeyListener);
        mWebView.setListener(myWebViewClient);

    }

    protected void changeLoadProgress(int newProgress) {
        // The bar is hidden at 0 and at 100, and shown at every value in between. For example,
        // progress 45 shows the bar and 100 hides it.
        mPbLoading.setVisibility(newProgress == 100 || newProgress == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * A short press also broadcasts code 0, which a long press does not.
     */
    @Override
    public void onHomePressed() {
        afterHomePressed();
        PluginBroadcastUtil.sendPluginLifeBroadcast(this, 0);
    }

    @Override
    public void onHomeLongPressed() {
        afterHomePressed();
    }

    // 初始化JS接口
    protected void initJavaInterface() {
        JsExecutor executor = JsExecutor.getInstance(mWebView, mEpgUrl);
        mPlayer = JsPlayer.getInstance(this, BaseConfig.CHANNEL_CODE, executor.getIMediaCallback(), mFlMain, mPbWaiting);
        mWebView.addJavascriptInterface(mPlayer, "mp");

        mWebInteractor = new WebInteractor(this, BaseConfig.CHANNEL_CODE, executor.getWebInteractorCallback(), executor.getVoiceCallback(), executor.getHardwareCallback(), executor.getPayCallback());
        // The interactor is initialized and given the web view before it is exposed to JavaScript.
        mWebInteractor.init();
        mWebInteractor.setWebView(mWebView);
        mWebView.addJavascriptInterface(mWebInteractor, "android");

        mPomelo = JsPomelo.getInstance(this, JsExecutor.getInstance(mWebView, mEpgUrl).getIPomeloCallback());
        mWebView.addJavascriptInterface(mPomelo, "androidpomelo");

        mWebView.addJavascriptInterface(new SoundpoolInteractor(EntrypointActivity.this), "soundPool");

        mKaraokInteractor = new KaraokInteractor(this, BaseConfig.CHANNEL_CODE);
        mKaraokInteractor.init();
        mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");

        AccountHelper accountHelper = AccountHelper.getInstance(this);
        mWebView.addJavascriptInterface(accountHelper, "AccountApi");

    }

    private void releaseChannelCharacteristics() {
        // For topway with a player, this stops and releases the player, finishes the activity and
        // kills the process. In every other case, including topway without a player, it releases
        // each bridge that exists.
        if (null != mPlayer && "topway".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            LTLog.i(TAG, "releaseChannelCharacteristics() 天威渠道释放播放器,并且结束应用");

            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        } else {
            if (mPlayer != null) {
                mPlayer.release();
            }
            if (null != mWebInteractor) {
                mWebInteractor.release();
            }
            if (null != mKaraokInteractor) {
                mKaraokInteractor.release();
            }
        }
    }

    /**
     * 描述:后台播放的处理
     **/

    public void processPlayerOnPaused() {
        // topway渠道进入后台时释放播放器并回到桌面
        if ("topway".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            if (null != mPlayer) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                LTLog.i(TAG, "processPlayerOnPaused() 天威渠道释放播放器,并且结束应用");
            }

            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);

            LTLog.i(TAG, "processPlayerOnPaused() 天威渠道结束应用");
        } else {
            if (mPlayer != null && mPlayer.isPlaying()) {
                if (!"juhaoyong".equals(BaseConfig.CHANNEL_CODE)) {
                    mPlayer.stop();
                }
            }
        }
    }

    /**
     * 描述: 在按home键后关闭 播放器监听或停止播放
     **/
    public void afterHomePressed() {
        // The checks run in order. topway with a player kills the process after going home. tvhuan
        // only finishes. The kill flag or anhui_sarft finishes and then kills the process. topway
        // without a player falls through to the later checks.
        LTLog.i(TAG, "afterHomePressed()");
        Log.d("lcm", "afterHomePressed");
        WebCommonUtil.onHomePress(mWebView);

        if (null != mPlayer && "topway".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            LTLog.i(TAG, "afterHomePressed() 天威渠道释放播放器,并且结束应用");

            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);

            Process.killProcess(Process.myPid());
            System.exit(0);
        } else if ("tvhuan".equals(BaseConfig.CHANNEL_CODE)) {
            finish();
        } else if (BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED || "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 描述： 打开EPG地址，可选用系统浏览器打开
     **/
    protected void startEPG(String url, boolean usingOriginalBrowser) {
        // When the flag is true, the URL is handed to an external viewer through ACTION_VIEW.
        // Otherwise it loads in the embedded web view, with headers when loadJsData found any.
        if (usingOriginalBrowser) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            LTLog.i(TAG, "开始访问EPG地址，url：" + url);
            if (mWebHeaders == null) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrlWithHeaders(url, mWebHeaders);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12015 is acted on, and only once mWebInteractor exists. It sets the
        // static flag on JsExecutor.
        if (requestCode == 12015) {
            if (mWebInteractor != null) {
                JsExecutor.mIsDomyChecking = true;
            }
        }
    }

    @Override
    public String getActivityFlag() {
        return EntrypointActivity.class.getSimpleName();
    }

    public void createLoadingProgressBar() {
        mPbLoading = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbLoading.start();
    }

    public void createWaittingProgressBar() {
        mPbWaiting = new MyProgressBar(this, null, android.R.attr.progressBarStyle);
        mPbWaiting.start();
    }

    // 截取前缀
    protected String urlPrefix(String url) {
        // Trims a URL ending in .jsp or .html to its directory, keeping the trailing slash. For
        // example, a/b/index.html becomes a/b/. With no slash at all, lastIndexOf gives -1, so
        // page.html becomes an empty string. Null, empty and other URLs are returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith(".jsp") || url.endsWith(".html")) {
                int endIndex = url.lastIndexOf("/");
                url = url.substring(0, endIndex + 1);
            }
        }
        return url;
    }

}
