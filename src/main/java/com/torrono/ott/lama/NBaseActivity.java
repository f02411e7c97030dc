/*
 * Base Activity for a web-driven TV app. onCreate injects the web view, sets a full-screen
 * FrameLayout as content and then calls the subclass hook initViewAndData. loadJsData, when
 * called, resolves the EPG URL from the launch intent and registers the JS interfaces on mWebView.
 * Each lifecycle callback forwards to WebCommonUtil with mWebView and sends an integer code
 * through PluginBroadcastUtil. BaseConfig.CHANNEL_CODE switches behaviour per channel. APK updates
 * run from showVersionDialog to showUpdateDialog and startAppUpdate; AndroidUpdateUtil then
 * reports through mUpdateHandler, which drives the progress dialog and the install.
 */
package com.torrono.ott.lama;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.WindowCallbackWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.torrono.ott.lib.universal.common.util.AndroidUpdateUtil;
import com.torrono.ott.lib.universal.common.util.AppUtil;
import com.torrono.ott.lib.universal.common.util.HomeWatcher;
import com.torrono.ott.lib.universal.common.view.UpdateDialog;
import com.torrono.ott.lib.universal.common.view.VersionDialog;
import com.torrono.ott.lib.universal.soundpool.SoundpoolInteractor;
import com.torrono.ott.lib.universal.web.account.AccountHelper;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import ott.torrono.ott.lib.web.core.WebViewApi;

/**
 * Implements the home-key listener so that the HomeWatcher started in onStart can call
 * onHomePressed and onHomeLongPressed on this activity.
 */
public abstract class NBaseActivity extends AppCompatActivity implements HomeWatcher.IOnHomeKeyListener {

    private static final String TAG = NBaseActivity.class.getSimpleName();
    protected boolean mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
    /**
     * This static flag starts as true. It only decides whether HomeWatcher is started in onStart
     * and stopped in onDestroy. Whether a home press really exits the app is decided separately by
     * BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED in onHomePressed.
     */
    private static boolean IS_KILL_APK_ON_HOME_KEY_PRESSED = true;
    public HomeWatcher mHomeWatcher;
    /**
     * Stays null until Injection.injectWebView runs in onCreate. Any code that touches it must run
     * after that call.
     */
    @Inject(injectTarget = InjectTarget.WEBVIEW, injectType = InjectType.NATIVE)
    public WebViewApi mWebView;
    /**
     * Read from the intent in loadJsData. When it is null, startEPG uses plain loadUrl; otherwise
     * it sends these headers with the request.
     */
    public Map<String, String> mWebHeaders;
    protected RelativeLayout mRlWelcome;
    protected FrameLayout mFlMain;
    /**
     * Neither bar is created in this class, so a subclass has to assign them. changeLoadProgress
     * uses mPbLoading, and initJavaInterface hands mPbWaiting to JsPlayer.
     */
    protected MyProgressBar mPbWaiting, mPbLoading;
    protected JsPlayer mPlayer;
    protected JsPomelo mPomelo;
    protected KaraokInteractor mKaraokInteractor;
    protected WebInteractor mWebInteractor;
    /**
     * Set in loadJsData and passed to JsExecutor. An empty value finishes the activity before any
     * interface is registered.
     */
    protected String mEpgUrl;
    public Activity context;

    /*APK升级*/
    private UpdateDialog mUpdateDialog;
    private VersionDialog mVersionDialog;//升级提示框
    protected boolean mIsForceUpdate = false;
    private AndroidUpdateUtil mAndroidUpdate;//apk升级原生升级
    /**
     * Set by mUpdateHandler: 1 while downloading, 2 once finished, 3 on failure.
     */
    private int mUpdateStatus;//apk升级状态
    private int mUpdateTotal;//apk升级大小
    private int mUpdateProgress;//apk升级进度
    /**
     * When true, refreshUpdateDialog skips the progress display and the handler skips installing
     * after a finished download.
     */
    private boolean mIsBackUpdate;//是否在后台下载升级包

    public NBaseActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.i(TAG, "onCreate()");
        //禁止屏幕休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//设置窗口属性

        super.onCreate(bundle);
        // On the lenovo channel, the window callback is wrapped around the existing one, so other
        // window events still reach it. The overriding dispatchFnKeyEvent returns false.
        if (BaseConfig.CHANNEL_CODE.equals("lenovo")) {
            getWindow().setCallback(new NBaseActivity.FnKeyCallback(this) {
                @Override
                public boolean dispatchFnKeyEvent(KeyEvent event) {
                    return false;
                }
            });
        }

        // Must come before WebCommonUtil.onCreate and initViewAndData, because both of them use
        // mWebView.
        Injection.injectWebView(this, this, "com.torrono.ott.lama.NBaseActivity");
        mFlMain = new FrameLayout(this);
        mFlMain.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The content view is an empty frame. The web view is not added here, so adding views is
        // left to initViewAndData.
        setContentView(mFlMain);
        if ("domybox".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            // On domybox, the user merge runs on a separate thread and onCreate does not wait for
            // it.
            new Thread(new Runnable() {//开启子线程
                @Override
                public void run() {
                    AppUtil.mergeUser(NBaseActivity.this);
                }
            }).start();
        }
        WebCommonUtil.onCreate(mWebView);
        // Runs last, so the subclass already sees mFlMain and the injected mWebView.
        initViewAndData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LTLog.i(TAG, "onStart()");
        //按Home键退出
        if (IS_KILL_APK_ON_HOME_KEY_PRESSED) {
            // The watcher is created only once and reused. startWatch is called on every onStart,
            // but stopWatch is called only in onDestroy.
            if (mHomeWatcher == null) {
                mHomeWatcher = new HomeWatcher(getApplicationContext());
                //设置监听器
                mHomeWatcher.setOnHomePressedListener(this);
            }
            mHomeWatcher.startWatch();
        }
        WebCommonUtil.onStart(mWebView);
        // Each lifecycle callback passes its own integer to the plugin broadcast: 0 for home, then
        // 2 to 8 from onStart through onNewIntent.
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 2);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LTLog.i(TAG, "onRestart()");
        WebCommonUtil.onRestart(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LTLog.i(TAG, "onResume()");
        // Starts the page record that onPause closes with recordPageEnd; both happen only on the
        // xiaomi channel.
        if ("xiaomi".equals(BaseConfig.CHANNEL_CODE)) {//添加小米统计
            MiStatInterface.recordPageStart(this, "base activity");
        }
        WebCommonUtil.onResume(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LTLog.i(TAG, "onPause()");
        //结束小米统计页面记录
        if ("xiaomi".equals(BaseConfig.CHANNEL_CODE)) {
            MiStatInterface.recordPageEnd();
        }
        WebCommonUtil.onPause(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 5);
    }


    @Override
    protected void onStop() {
        // Runs before super.onStop. On topway this also launches the home screen.
        processPlayerOnPaused();//当APK播放视频时,退回桌面时处理
        super.onStop();
        LTLog.i(TAG, "onStop()");
        WebCommonUtil.onStop(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 6);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. On topway with a live player it kills the process, so the
        // lines after it are not reached.
        releaseChannelCharacteristics();//当APK播放视频时,退回桌面时处理
        super.onDestroy();
        LTLog.i(TAG, "onDestroy()");
        if (IS_KILL_APK_ON_HOME_KEY_PRESSED && mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
            // Set to null so that a later onStart builds a fresh watcher.
            mHomeWatcher = null;

        }
        WebCommonUtil.onDestroy(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 7);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LTLog.i(TAG, "onNewIntent()");
        WebCommonUtil.onNewIntent(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 8);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d(TAG, "onUserLeaveHint");
    }

    /**
     * 获取EPG首页地址，并检查其有效性
     */
    protected void loadJsData() {
        // The user id is looked up under the key "lt_user_id" for the current channel, and
        // getWebEPGUrl uses it together with the intent to build the EPG address.
        String userId = AppUtil.getUserId(context, "lt_user_id", BaseConfig.CHANNEL_CODE);
        mWebHeaders = WebActivityHelper.getWebHeaderFromIntent(getIntent(), "key_web_header");
        mEpgUrl = WebActivityHelper.getWebEPGUrl(getIntent(), userId);
        if (TextUtils.isEmpty(mEpgUrl)) {//如果首页地址为空，退出EPG
            finish();
            return;
        }

        initJavaInterface();
    }

    /**
     * Called at the end of onCreate and again by the retry button of showNetworkErrorDialog, so it
     * must cope with running more than once.
     */
    protected abstract void initViewAndData();

    protected void changeLoadProgress(int progress) {
        // Both 0 and 100 hide the bar, because there is nothing to show before loading starts or
        // after it ends. For example, 45 shows it and 100 hides it.
        if (progress == 100 || progress == 0) {
            mPbLoading.setVisibility(View.GONE);
        } else {
            mPbLoading.setVisibility(View.VISIBLE);
        }
    }

    //home键返回应用运行状态
    @Override
    public void onHomePressed() {
        Log.i(TAG, "onHomePressed()");
        WebCommonUtil.onHomePress(mWebView);
        PluginBroadcastUtil.sendPluginLifeBroadcast(NBaseActivity.this, 0);
        if (BaseConfig.IS_KILL_APK_ON_HOME_KEY_PRESSED) {
            // Ends the app only when the BaseConfig flag is set. Otherwise the press is just
            // forwarded and broadcast.
            finishAndExitApp();
        }
    }

    @Override
    public void onHomeLongPressed() {
        // A long press is handled exactly like a short one.
        onHomePressed();
    }

    /**
     * Finishes the activity, then kills its own process, then calls System.exit(0).
     */
    private void finishAndExitApp() {
        finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }


    protected void initJavaInterface() {
        //JsExecutor binds all callbacks of JS features.
        JsExecutor jsExecutor = JsExecutor.getInstance(mWebView, mEpgUrl);
        //player provide the methods to manage video player features
        mPlayer = JsPlayer.getInstance(this, BaseConfig.CHANNEL_CODE, jsExecutor.getIMediaCallback(), mFlMain, mPbWaiting);
        // The names "mp", "android", "soundPool" and "AccountApi" become the global objects that
        // page scripts call. Renaming any of them breaks those scripts.
        mWebView.addJavascriptInterface(mPlayer, "mp");
        //WebInteractor provide the methods to operate device-related features.
        mWebInteractor = new WebInteractor(this, BaseConfig.CHANNEL_CODE, jsExecutor.getWebInteractorCallback(), jsExecutor.getVoiceCallback(), jsExecutor.getHardwareCallback(),
                jsExecutor.getPayCallback());
        mWebInteractor.init();
        mWebInteractor.setWebView(mWebView);
        mWebView.addJavascriptInterface(mWebInteractor, "android");
        mWebView.addJavascriptInterface(new SoundpoolInteractor(this), "soundPool");
        AccountHelper accountHelper = AccountHelper.getInstance(this);
        mWebView.addJavascriptInterface(accountHelper, "AccountApi");
    }


    private void releaseChannelCharacteristics() {
        // On topway, the player is stopped, released and cleared, and then the whole process is
        // ended. On other channels, each component that is not null is released. mPlayer keeps its
        // reference in that case.
        if (mPlayer != null && "topway".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            LTLog.i(TAG, "releaseChannelCharacteristics() 示例渠道释放播放器,并且结束应用");
            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        } else {
            if (mPlayer != null) {
                mPlayer.release();
            }
            if (mWebInteractor != null) {
                mWebInteractor.release();
            }
            if (mKaraokInteractor != null) {
                mKaraokInteractor.release();
            }
        }
    }

    public void processPlayerOnPaused() {
        //处理跳转到其他应用播放后,回到播放界面声音和画面无法播放的问题
        if ("topway".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                LTLog.i(TAG, "processPlayerOnPaused() 示例渠道释放播放器,并且结束应用");
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            LTLog.i(TAG, "processPlayerOnPaused() 示例渠道结束应用");
        } else if (mPlayer != null && mPlayer.isPlaying() && !"juhaoyong".equals(BaseConfig.CHANNEL_CODE)) {
            mPlayer.stop();
        }
    }


    /**
     * @param url        URL地址。
     * @param hasBrowser 是否打开外部浏览器。
     */
    protected void startEPG(String url, boolean hasBrowser) {
        LTLog.i(TAG, "开始访问EPG地址，url：" + url);
        // When hasBrowser is true, an ACTION_VIEW intent lets the system choose an app for the
        // URL. Otherwise the page loads in mWebView, with mWebHeaders when present.
        if (hasBrowser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            if (mWebHeaders == null) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrlWithHeaders(url, mWebHeaders);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code sets the static JsExecutor flag, and only when a web interactor
        // exists. All other results are ignored.
        if (requestCode == 12015 && mWebInteractor != null) {
            JsExecutor.mIsDomyChecking = true;
        }
    }

    protected String urlPrefix(String url) {
        String subUrl = url;
        if (!TextUtils.isEmpty(subUrl)) {
            subUrl = subUrl.substring(0, subUrl.lastIndexOf("/") + 1);
        }
        return subUrl;
    }

    private boolean fileIsExist(String url) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(url)) {
            File videoFile = new File(url);
            boolean exists = videoFile.exists();
            Log.i("NBaseActivity", "video file isExist-->" + exists);
            if (!exists) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 欢迎页视频缓存到本地
     *
     * @param url
     */
    protected String saveVideoToCache(String url) {
        // Stays "" when the URL is empty, is the literal "null", or fails at any step. Callers
        // should treat "" as "no cached video".
        String videoPath = "";
        LTLog.i("NBaseActivity", "saveVideoToCache url->" + url);
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
            // Videos go under the app cache directory in welcome_video; the directory is created
            // if it is missing.
            File dirFile = new File(getCacheDir() + "/welcome_video/");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // Each call makes a new file name from the current time, so repeated calls write
            // separate files.
            File videoFile = new File(dirFile, getVideoName(url));
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(videoFile);//存储路径
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                // The nested finally blocks close the output, then the input, then the connection,
                // each one even if an earlier close throws.
                try {
                    URL videoUrl = new URL(url);
                    httpURLConnection = (HttpURLConnection) videoUrl.openConnection();
                    inputStream = httpURLConnection.getInputStream();
                    int length = -1;
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((length = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, length);
                    }
                    fileOutputStream.flush();
                } finally {
                    try {
                        fileOutputStream.close();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } finally {
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                        }
                    }
                }
                // The path is recorded only after the full copy and all closes succeed. Any
                // IOException skips this line and leaves "".
                videoPath = videoFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return videoPath;
    }

    private String getVideoName(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        int dot = name.lastIndexOf(".");
        return System.currentTimeMillis() + (dot >= 0 ? name.substring(dot) : "");
    }

    private String getUrl(String url) {
        String baseUrl = url;
        if (url.contains("login")) {
            baseUrl = url.substring(0, url.indexOf("login"));
        }
        return baseUrl;
    }


    /*********************拦截Fn键事件的窗口回调***********************/
    @SuppressLint("RestrictedApi")
    public abstract static class FnKeyCallback extends WindowCallbackWrapper {

        public FnKeyCallback(Activity activity) {
            super(activity.getWindow().getCallback());
        }

        public abstract boolean dispatchFnKeyEvent(KeyEvent event);
    }

    /**
     * 根据系统升级信息显示升级版本
     *
     * @param content    版本信息，以;分隔
     * @param versionUrl 用于下载升级包、判断升级包名称来源
     */
    public void showVersionDialog(String content, String version, final String versionUrl, final boolean isOTT) {
        hideVersionDialog();
        // The save directory is checked once, when the dialog opens. The update button uses that
        // result later.
        final String saveDirPath = getApkSaveDir();
        // Each ";"-separated piece becomes one line of the dialog content. For example, "fix A;fix
        // B" shows two lines.
        String remark[] = content.split(";");
        ArrayList<String> contents = new ArrayList<>();
        //判断是否支持升级并且升级的apk地址不为空
        if (TextUtils.isEmpty(saveDirPath)) {
            mVersionDialog = new VersionDialog(this, mIsForceUpdate, R.style.alpha_dialog_style, isOTT, version);
        } else {
            mVersionDialog = new VersionDialog(this, mIsForceUpdate, R.style.alpha_dialog_style, isOTT, version);
        }
        mVersionDialog.setViewText(VersionDialog.ID_BUTTON_UPDATE, "");
        for (int i = 0; i < remark.length; i++) {
            contents.add(remark[i]);
        }
        mVersionDialog.setTitle("升级提示");
        mVersionDialog.setVersionContent(contents);
        mVersionDialog.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case VersionDialog.ID_BUTTON_UPDATE:
                        mVersionDialog.dismiss();
                        //有可用空间时提示升级,否无提示
                        if (!TextUtils.isEmpty(saveDirPath)) {
                            showUpdateDialog(versionUrl, false, isOTT);
                        }
                        break;
                    case VersionDialog.ID_BUTTON_CANCEL:
                        mVersionDialog.dismiss();
                        break;
                }
            }
        });

        mVersionDialog.show();
    }

    /**
     * 隐藏版本信息框
     */
    public void hideVersionDialog() {
        if (mVersionDialog != null) {
            mVersionDialog.dismiss();
            mVersionDialog = null;
        }
    }

    /**
     * 更新提示框
     */
    public void showUpdateDialog(String installPackageUrl, boolean cancel, boolean isLoginApp) {
        hideUpdateDialog();
        final String saveDirPath = getApkSaveDir();
        // Without a writable directory, nothing is shown and no download starts.
        if (!TextUtils.isEmpty(saveDirPath)) {
            mUpdateDialog = new UpdateDialog(this, R.style.alpha_dialog_style, isLoginApp);
            mUpdateDialog.setUpdateTitle("正在下载");
            mUpdateDialog.setCancelable(cancel);
            mUpdateDialog.show();
            String savePathAndName = saveDirPath + installPackageUrl.substring(installPackageUrl.lastIndexOf("/") + 1);
            startAppUpdate(installPackageUrl, savePathAndName);
        }
    }



    /*******************APK下载状态回调********************/
    @SuppressLint("HandlerLeak")
    public Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 1) {//下载中
                    mUpdateStatus = 1;
                    refreshUpdateDialog(msg.arg1, msg.arg2);
                } else if (msg.what == 2) {//下载完成
                    mUpdateStatus = 2;
                    hideUpdateDialog();
                    if (!mIsBackUpdate) {
                        // mAndroidUpdate was set in startAppUpdate before the download began, so
                        // it refers to the download that posted this message.
                        mAndroidUpdate.installAppFile(NBaseActivity.this);
                    }
                } else if (msg.what == 3) {//下载失败
                    mUpdateStatus = 3;
                    hideUpdateDialog();
                }
            }
        }
    };

    /**
     * apk升级信息
     */
    public void startAppUpdate(String downLoadUrl, String localSaveUrl) {
        //安卓原生升级(apk)
        mAndroidUpdate = new AndroidUpdateUtil(mUpdateHandler, downLoadUrl, localSaveUrl);
        mAndroidUpdate.startAppDownload();
    }

    /**
     * 刷新下载进度
     *
     * @param total    更新包总大小
     * @param progress 当前下载的进度
     */
    public void refreshUpdateDialog(int total, int progress) {
        // The totals are stored even during a background download, so the latest values are kept
        // when no dialog is shown.
        mUpdateTotal = total;
        mUpdateProgress = progress;
        if (!mIsBackUpdate && mUpdateDialog != null) {
            //如果不是后台升级
            mUpdateDialog.updateProgress(total, progress);
        }
    }

    /**
     * 隐藏升级对话框
     */
    public void hideUpdateDialog() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
    }

    public String getApkSaveDir() {
        File outFile;
        // The anhui_sarft channel uses only the data directory's "data" folder. Other channels
        // try, in turn: public Downloads, the external storage root, the external cache, the data
        // folder, creating the last candidate, and finally the relative path "mnt/sdcard/". null
        // is returned if none of them exists.
        if (BaseConfig.CHANNEL_CODE.equalsIgnoreCase("anhui_sarft")
                && Environment.getDataDirectory() != null) {
            outFile = new File(Environment.getDataDirectory() + "/data/");
            if (!outFile.exists()) {
                outFile.mkdir();
            }
        } else {
            outFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!outFile.exists() && Environment.getExternalStorageDirectory() != null) {
                outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            if (!outFile.exists() && getExternalCacheDir() != null) {
                outFile = new File(getExternalCacheDir().getAbsolutePath());
            }
            if (!outFile.exists() && Environment.getDataDirectory() != null) {
                outFile = new File(Environment.getDataDirectory() + "/data/");
            }
            if (!outFile.exists()) {
                outFile.mkdir();//创建目錄
            }
            if (!outFile.exists()) {
                outFile = new File("mnt/sdcard/");
            }
            if (!outFile.exists()) {
                return null;
            }
        }
        // A directory counts only if a test file can be created in it. The result always ends with
        // "/", or is null.
        return (checkFileCreateEnabled(outFile)) ?
                (outFile.getAbsolutePath().endsWith("/") ?
                        outFile.getAbsolutePath() :
                        outFile.getAbsolutePath() + "/")
                : null;
    }

    /**
     * 检查文件夹目录下是否可创建文件
     *
     * @param outFile 需要校验的文件夹
     * @return true表示可创建，false表示不可创建
     */
    private boolean checkFileCreateEnabled(final File outFile) {
        boolean isFileCreatedEnabled = false;
        // Creates temp.txt and counts the directory as writable if the file then exists. If
        // temp.txt is already there, createNewFile returns false, but exists still gives true.
        // deleteOnExit removes the file at VM exit, not immediately.
        if (outFile != null && outFile.exists() && outFile.isDirectory()) {
            String outPutPath = outFile.getAbsolutePath().endsWith("/") ? outFile.getAbsolutePath() :
                    outFile.getAbsolutePath() + "/";
            File tempFile = new File(outPutPath + "temp.txt");
            try {
                tempFile.createNewFile();
                if (tempFile.exists()) {
                    isFileCreatedEnabled = true;
                    tempFile.deleteOnExit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isFileCreatedEnabled;
    }


    /***********************网络异常提示************************/
    protected void showNetworkErrorDialog() {
        // The dialog cannot be dismissed by back or by an outside touch. Retry runs
        // initViewAndData again, and exit finishes only this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle("网络异常").setMessage("请检查网络连接，再重试")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initViewAndData();
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog1 = builder.create();
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
    }


    public void showExitDialog() {
        // Confirming goes through finishAndExitApp and ends the process; cancelling only closes
        // the dialog.
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setTitle("退出应用").setMessage("您确定要退出本产品？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishAndExitApp();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

}
