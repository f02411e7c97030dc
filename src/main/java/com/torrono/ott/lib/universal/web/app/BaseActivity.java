/*
 * Supplies an abstract base screen that keeps the display on, watches the Home key while started,
 * and on the first resume after creation (or after setRefresh(true)) calls the subclass's
 * initView, initData and initListener in that order. It also shows progress, exit, version and
 * download dialogs. An APK download runs through AndroidUpdateUtil, which reports to
 * mUpdateHandler; the handler then updates mUpdateStatus, closes the progress dialog and starts
 * installation. The welcome background comes either from a network lookup on a worker thread or
 * from dates and an image URL cached in the welcome_bg_cache preferences, which
 * checkStartImageUpdate refreshes in the background for the next launch. A static flag can make
 * onPause end the whole process.
 */
package com.torrono.ott.lib.universal.web.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.cache.ImageCache;
import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.tool.HttpHelper;
import com.torrono.ott.lib.universal.common.util.AndroidUpdateUtil;
import com.torrono.ott.lib.universal.common.util.FileUtil;
import com.torrono.ott.lib.universal.common.util.HomeWatcher;
import com.torrono.ott.lib.universal.common.view.UpdateDialog;
import com.torrono.ott.lib.universal.common.view.VersionDialog;
import com.torrono.ott.lib.universal.web.interactor.R;
import com.xiaomi.mistatistic.sdk.b_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply the four abstract methods. onHomePressed and onHomeLongPressed are empty here,
 * so a subclass overrides them to react to the Home key reported by mHomeWatcher.
 */
public abstract class BaseActivity extends Activity implements HomeWatcher.IOnHomeKeyListener {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set true by onCreate and setRefresh and cleared by onResume, so the three init methods run
     * once for each true value rather than on every resume.
     */
    public boolean mIsRefresh = false;
    /**
     * Passed to every VersionDialog this class builds. It is public so callers can set it before
     * calling showVersionDialog.
     */
    public boolean mIsForceUpdate;   //是否强制升级
    private Notification mUpdateNotification;
    private VersionDialog mVersionDialog;
    private UpdateDialog mUpdateDialog;
    public Dialog mProgressDialog;
    private AndroidUpdateUtil mAndroidUpdate;
    public HomeWatcher mHomeWatcher;
    /**
     * Static, so a value set through any instance applies to every screen built on this class. It
     * is checked in onPause.
     */
    public static boolean EXIT_APP_AND_KILL_PROCESS = false;    //onPause时杀死进程

    private int mUpdateStatus;      //升级安装状态，0-未开始,1-下载中,2-下载完成,3-下载失败
    /**
     * Read by the handler and by refreshUpdateDialog. When true, progress is only recorded and a
     * finished download is not installed automatically.
     */
    private boolean mIsBackUpdate;  //是否在后台升级
    /**
     * Last total and progress reported by the download, stored whether or not a progress dialog is
     * showing.
     */
    private int mUpdateTotal, mUpdateProgress;
    private int mCountDown;
    private String mJumpUrl;

    /**
     * Shared between setWelcomeBg and its worker thread, which overwrites it with the looked-up
     * address before downloading. checkStartImageUpdate uses its own local variable of the same
     * name instead.
     */
    private String startImageUrl;

    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * this activity, normally the main thread; this lets download callbacks touch dialogs. what=1
     * is progress, 2 is finished and 3 is failed; any other value is ignored.
     */
    public Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 1) {
                    mUpdateStatus = 1;
                    // arg1 carries the total and arg2 the progress, e.g. arg1=2048 and arg2=512
                    // show a quarter done.
                    refreshUpdateDialog(msg.arg1, msg.arg2);
                } else if (msg.what == 2) {
                    mUpdateStatus = 2;
                    hideUpdateDialog();
                    if (!mIsBackUpdate) {
                        // Installation only starts for a foreground update. mAndroidUpdate is the
                        // instance created in startAppUpdate, so a what=2 message must follow a
                        // startAppUpdate call.
                        mAndroidUpdate.installAppFile(BaseActivity.this);
                    }
                } else if (msg.what == 3) {
                    mUpdateStatus = 3;
                    hideUpdateDialog();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first onResume so that it runs the init methods.
        mIsRefresh = true;
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reuses the same watcher across stop and start cycles; onDestroy clears it, so a new one
        // is built only after that.
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(getApplicationContext());
        }
        mHomeWatcher.setOnHomePressedListener(this);//设置监听
        mHomeWatcher.startWatch();//开始监听
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call runs only for one channel code and is paired with the no-argument call in
        // onPause.
        if ("xiaomi".equals(BaseConfig.CHANNEL_CODE)) {
            b_2.a(this, "base activity");
        }
        // The flag is cleared before the init calls, so a subclass that calls setRefresh(true)
        // inside them gets another run at the next resume instead of having its value overwritten.
        if (mIsRefresh) {//刷新
            mIsRefresh = false;
            initView();
            initData();
            initListener();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it does not stay open after the screen leaves the
        // foreground.
        hideProgress();
        if ("xiaomi".equals(BaseConfig.CHANNEL_CODE)) {
            b_2.a();
        }
        // With the static flag set, leaving the screen ends the whole process. finish is called
        // first, and then the process is killed.
        if (EXIT_APP_AND_KILL_PROCESS) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());  //获取PID
            System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watcher and drops the reference, so a later onStart builds a fresh one.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
            mHomeWatcher = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public void onHomeLongPressed() {

    }


    /**
     * A null listener is ignored. Otherwise the listener receives call-state changes only.
     */
    public void registerPhoneListener(PhoneStateListener listener) {
        if (listener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Called by onResume in the order initView, initData, initListener whenever mIsRefresh is
     * true.
     */
    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public abstract String getActivityFlag();

    /**
     * Passing true makes the next onResume rebuild the view, data and listeners.
     */
    public void setRefresh(boolean refresh) {
        mIsRefresh = refresh;
    }


    /**
     * 显示进度条等待框
     */
    public void showProgress() {
        // Dismisses any earlier dialog first, so the field never holds more than one progress
        // dialog and an old one is not left on screen.
        hideProgress();
        mProgressDialog = new Dialog(this, R.style.alpha_dialog_style);
        mProgressDialog.setContentView(createDialogProgressView(null));
        // The back key can dismiss it, which leaves mProgressDialog pointing at a dismissed dialog
        // until hideProgress runs.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }


    /**
     * Builds the dialog content in code: a full-size vertical box with a translucent dark
     * background, a spinner, and a text line below it. A null or empty tips shows the default
     * waiting text.
     */
    private View createDialogProgressView(String tips) {
        //内容
        LinearLayout llBox = new LinearLayout(this);
        llBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llBox.setOrientation(LinearLayout.VERTICAL);
        llBox.setGravity(Gravity.CENTER);
        // Black with alpha 0x22 (34 of 255, about 13% opacity), so the screen behind stays
        // visible.
        llBox.setBackgroundColor(Color.parseColor("#22000000"));

        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bar.setLayoutParams(params);
        llBox.addView(bar);

        TextView v = new TextView(this);
        // The top margin is in pixels, while setTextSize(15) uses scaled sp units.
        params.topMargin = 15;
        v.setTextSize(15);
        v.setLayoutParams(params);
        llBox.addView(v);

        if (tips != null && !"".equals(tips)) {
            v.setText(tips);
        } else {
            v.setText("请稍候...");
        }
        return llBox;
    }


    /**
     * 显示进度条等待框
     *
     * @param msg
     */
    public void showProgress(final String msg, final int style) {
        hideProgress();
        // A style of zero or below falls back to the platform dialog theme; e.g. showProgress(msg,
        // 0) uses Theme_Dialog, and a positive resource id is used as given.
        final int theme = style > 0 ? style : android.R.style.Theme_Dialog;

        final View v = createDialogProgressView(msg);

        mProgressDialog = new Dialog(this, theme);
        mProgressDialog.setContentView(v);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * 关闭等待框
     */
    public void hideProgress() {
        // Calling it again does nothing, because the field is already null.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * 显示退出提示框
     */
    public void showExitDialog(boolean cancelable, boolean exitApp) {
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setTitle("退出应用")
                .setMessage("您确定要退出本产品？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Exit finishes the activity and then calls System.exit(0), which ends the
                        // whole process and not only this screen.
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 版本升级提示
     *
     * @param updateInfo     升级提示信息，以;分隔
     * @param versionAppName 版本名称
     * @param versionUrl     APK地址
     */
    public void showVersionDialog(String updateInfo, final String versionAppName, final String versionUrl, final boolean isOTT) {
        // Dismisses any previous version dialog so that only one is shown.
        hideVersionDialog();

        // The save directory is looked up before the dialog appears. If none is writable, the
        // dialog still shows, but the upgrade button only closes it.
        final String saveDirPath = getApkSaveDir();
        Log.i("BaseActivity", "showVersionDialog saveDirPath = " + saveDirPath);

        // updateInfo must not be null. Each ;-separated piece becomes one line, so "Fix A;Add B"
        // gives two entries; String.split drops trailing empty pieces.
        String[] versionArray = updateInfo.split(";");

        ArrayList<String> contentList = new ArrayList<>();
        if (TextUtils.isEmpty(saveDirPath)) {
            mVersionDialog = new VersionDialog(this, mIsForceUpdate, R.style.alpha_dialog_style,
                            isOTT, versionAppName);
        } else {
            mVersionDialog = new VersionDialog(this, mIsForceUpdate, R.style.alpha_dialog_style,
                    isOTT, versionAppName);
        }
        // Clears the text of the view whose id the click switch below treats as the upgrade-now
        // button.
        mVersionDialog.setViewText(102014, "");
        for (String versionContent : versionArray) {
            contentList.add(versionContent);
        }

        mVersionDialog.setTitle("升级提示");
        mVersionDialog.setVersionContent(contentList);
        mVersionDialog.setViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Closes this dialog and, when a save directory exists, starts the download
                    // with a progress dialog that the back key cannot cancel (false).
                    case 102014://立即升级

                        mVersionDialog.dismiss();

                        // 没有可用的保存目录时不下载
                        if (!TextUtils.isEmpty(saveDirPath)) {
                            showUpdateDialog(versionUrl, false, isOTT);


                        }

                        break;
                    case 102013://稍后升级
                        mVersionDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
        mVersionDialog.show();
    }


    /**
     * 关闭版本升级提示
     */
    public void hideVersionDialog() {
        if (mVersionDialog != null) {
            mVersionDialog.dismiss();
            mVersionDialog = null;
        }
    }


    /**
     * 显示升级进度
     *
     * @param url             APK地址
     * @param isPostCallback  对话框是否可取消
     * @param isOnLineUpdates 是否线上更新
     */
    public void showUpdateDialog(String url, boolean isPostCallback, boolean isOnLineUpdates) {
        // Removes any old progress dialog before creating a new one.
        hideUpdateDialog();

        String saveDirPath = getApkSaveDir();
        Log.i("BaseActivity", "showUpdateDialog saveDirPath = " + saveDirPath);

        // Without a writable directory, nothing is shown and nothing is downloaded.
        if (TextUtils.isEmpty(saveDirPath)) {
            Log.i("BaseActivity", "showUpdateDialog saveDirPath is empty ");
            return;
        } else {
            mUpdateDialog = new UpdateDialog(this, R.style.alpha_dialog_style, isOnLineUpdates);
            mUpdateDialog.setUpdateTitle("正在下载");
            // isPostCallback only decides whether the back key can dismiss the progress dialog.
            mUpdateDialog.setCancelable(isPostCallback);
            mUpdateDialog.show();
        }

        // The target is the directory followed by the URL's last path segment; e.g. a URL ending
        // in app-2.apk with directory /sdcard/Download/ gives /sdcard/Download/app-2.apk. A URL
        // ending in / gives an empty file name.
        startAppUpdate(url, saveDirPath + url.substring(url.lastIndexOf("/") + 1));
    }

    /**
     * @return 返回下载目录地址
     */
    public String getApkSaveDir() {
        // For one channel code, only the data directory is used. Otherwise candidates are tried in
        // order: public Downloads, the external storage root, the app's external cache, the data
        // directory, and finally a relative mnt/sdcard path. The first existing one is used, and
        // mkdir is tried once on whichever candidate is current at that point.
        File saveDir = null;
        if (BaseConfig.CHANNEL_CODE.equalsIgnoreCase("anhui_sarft") && Environment.getDataDirectory() != null) {
            saveDir = new File(Environment.getDataDirectory() + "/data/");
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
        } else {
            // 优先使用系统下载目录
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!saveDir.exists() && Environment.getExternalStorageDirectory() != null) {
                saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            if (!saveDir.exists() && getExternalCacheDir() != null) {
                saveDir = new File(getExternalCacheDir().getAbsolutePath());
            }
            if (!saveDir.exists() && Environment.getDataDirectory() != null) {
                saveDir = new File(Environment.getDataDirectory() + "/data/");
            }
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
            if (!saveDir.exists()) {
                // A relative path resolves against the process working directory.
                saveDir = new File("mnt/sdcard/");
            }
            if (!saveDir.exists()) {
                // Returns null when no candidate exists; callers treat an empty or null result as
                // no download location.
                return null;
            }
        }

        // Existing is not enough: a test file must also be creatable in the directory.
        if (!checkFileCreateEnabled(saveDir)) {
            return null;
        }

        // The result always ends in /, so callers can append a file name directly.
        return saveDir.getAbsolutePath().endsWith("/") ? saveDir.getAbsolutePath()
                : saveDir.getAbsolutePath() + "/";
    }


    /**
     * 能否在目录中创建文件
     */
    private boolean checkFileCreateEnabled(File dirAbsolutePath) {
        // Returns true only when the path is an existing directory and temp.txt exists after
        // createNewFile; a temp.txt left from an earlier run also counts. deleteOnExit removes the
        // file only at normal VM exit, so it stays while the app runs.
        boolean isFileCreateEnabled = false;
        if (dirAbsolutePath != null && dirAbsolutePath.exists() && dirAbsolutePath.isDirectory()) {
            String absolutePath = dirAbsolutePath.getAbsolutePath().endsWith("/") ? dirAbsolutePath.getAbsolutePath() : dirAbsolutePath.getAbsolutePath() + "/";
            File tempFile = new File(absolutePath + "temp.txt");
            try {
                tempFile.createNewFile();
                if (tempFile.exists()) {
                    tempFile.deleteOnExit();
                    isFileCreateEnabled = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isFileCreateEnabled;
    }

    /**
     * APP升级
     */
    public void startAppUpdate(String url, String saveName) {
        // Each call creates a new AndroidUpdateUtil that replaces the previous one. Progress and
        // results arrive as messages on mUpdateHandler.
        mAndroidUpdate = new AndroidUpdateUtil(mUpdateHandler, url, saveName);
        mAndroidUpdate.startAppDownload();
    }


    /**
     * 刷新升级进度
     *
     * @param total
     * @param progress
     */
    public void refreshUpdateDialog(int total, int progress) {
        // The numbers are stored before the dialog check, so the fields keep the latest values
        // during a background update or after the dialog has closed.
        mUpdateTotal = total;
        mUpdateProgress = progress;
        if (!mIsBackUpdate && mUpdateDialog != null) {
            mUpdateDialog.updateProgress(total, progress);
        }
    }


    /**
     * 关闭升级进度条
     */
    public void hideUpdateDialog() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
    }


    /**
     * UI初始化界面布局的时候，会调用此方法
     *
     * @param welcomePage
     */
    public void setWelcomeBg(final RelativeLayout welcomePage, final int welcomeRes) {
        // A null layout does nothing, and the cache update check is skipped as well.
        if (welcomePage != null) {
            // Mode 0 is Context.MODE_PRIVATE. checkStartImageUpdate writes to the same preferences
            // file.
            SharedPreferences sharedPreferences = getSharedPreferences("welcome_bg_cache", 0);

            // A default of -1 means no range is cached. With endDate at -1, the range test below
            // always fails, so the default resource is used.
            long startDate = sharedPreferences.getLong("startDate", -1);
            long endDate = sharedPreferences.getLong("endDate", -1);
            startImageUrl = sharedPreferences.getString("startImageUrl", "");
            Log.i("ImageCache", "已存地址启动图片地址:" + startImageUrl);
            //当前日期是否在时间戳范围内
            long currentTimeMillis = System.currentTimeMillis();
            // For two package names, the image address is looked up over the network on every call
            // instead of read from the cache, and checkStartImageUpdate returns at once for those
            // same packages.
            if ("com.torrono.ott.ggly.plugin".equals(BaseConfig.PACKAGE_NAME)||"com.torrono.ott.ggly".equals(BaseConfig.PACKAGE_NAME)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The first request reads a token from the data field of the JSON
                            // reply. That token becomes the Authorization header of the second
                            // request.
                            String url = BaseConfig.API_SERVER + "isg/token";
                            String get = HttpHelper.sendGetForm(url);
                            JSONObject jsonObject = new JSONObject(get);
                            String token = jsonObject.getString("data");
                            Log.i("ImageCache", "token请求结果--> " + (TextUtils.isEmpty(get) ? "empty" : "received"));

                            String posturl = BaseConfig.API_SERVER + "gsg/app/launch";
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json;charset=UTF-8");
                            headers.put("Authorization", token);
                            JSONObject params = new JSONObject();
                            params.put("appCode", "YOUR_APP_CODE");
                            params.put("userId", "test");
                            params.put("apkVersion", "3.0.1");
                            Log.i("ImageCache", "请求图片地址参数" + params.toString());
                            String result = HttpHelper.doPost(posturl, headers, params);
                            // An empty reply skips the rest of the lookup and leaves the
                            // background as it was.
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject1 = new JSONObject(result);
                                Log.i("ImageCache", "请求图片地址结果"+jsonObject1.toString());
                                int code = jsonObject1.optInt("code");
                                // With a non-zero code, startImageUrl keeps the value read from
                                // preferences, so the stored address is fetched instead.
                                if (code == 0) {
                                    String data = jsonObject1.optString("data");
                                    JSONObject jsonObject2 = new JSONObject(data);
                                    String startupPageUrl = jsonObject2.optString("startupPageUrl");
                                    startImageUrl = "http://resource.example/lmwc-res/" + startupPageUrl;
                                    Log.i("ImageCache", "请求接口的起始图片地址->"+startImageUrl);
                                }
                                // The image is fetched directly, with 5-second connect and read
                                // timeouts, without going through ImageCache.
                                HttpURLConnection connection = (HttpURLConnection) new URL(startImageUrl).openConnection();
                                try {
                                connection.setConnectTimeout(5000);
                                connection.setReadTimeout(5000);
                                Log.i("ImageCache", "请求接口开始请求");
                                if (connection.getResponseCode() == 200) {
                                    Log.i("ImageCache", "请求接口开始请求结束");
                                    InputStream inputStream = connection.getInputStream();
                                    try {
                                    // Decoding runs on the worker thread; only the background
                                    // change is posted to the UI thread, because views may only be
                                    // changed there.
                                    final BitmapDrawable da = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("ImageCache", "请求接口完毕，设置背景");
                                            // setBackground exists from API 16. The > 16 check
                                            // still sends API 16 itself to the older
                                            // setBackgroundDrawable, which also works there.
                                            if (Build.VERSION.SDK_INT > 16) {
                                                welcomePage.setBackground(da);
                                            } else {
                                                welcomePage.setBackgroundDrawable(da);
                                            }
                                        }
                                    });
                                    } finally {
                                        inputStream.close();
                                    }
                                } else {
                                    // Any status other than 200 restores the default resource on
                                    // the UI thread.
                                    Log.i("ImageCache", "请求图片返回码==" + connection.getResponseCode());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            welcomePage.setBackgroundResource(welcomeRes);
                                        }
                                    });
                                }
                                } finally {
                                    connection.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, such as a network error, bad JSON or a malformed URL,
                            // restores the default resource on the UI thread.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    welcomePage.setBackgroundResource(welcomeRes);
                                }
                            });
                        }
                    }
                }.start();
            } else {
                // The cached image is used only when now lies within [startDate, endDate]
                // inclusive and an address is stored. E.g. start=1000 and end=2000: now=1500 loads
                // the image, while now=2500 uses welcomeRes.
                if (!(currentTimeMillis >= startDate && currentTimeMillis <= endDate)
                    || TextUtils.isEmpty(startImageUrl)) {
                    welcomePage.setBackgroundResource(welcomeRes);
                } else {
                /*无论本地缓存是否存在请求一次接口是否有新图片，在接口请求成功后直接更新welcomePage之
                前还是走缓存更新*/
                    ImageCache.getInstance(this).loadImage(startImageUrl, new ImageCache.OnImageLoadListener() {
                        @Override
                        public void onLoadSuccess(Bitmap bitmap) {
                            // A null bitmap leaves the background unchanged.
                            if (bitmap != null) {
                                BitmapDrawable da = new BitmapDrawable(BaseActivity.this.getResources(), bitmap);
                                if (Build.VERSION.SDK_INT > 16) {
                                    welcomePage.setBackground(da);
                                } else {
                                    welcomePage.setBackgroundDrawable(da);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailure() {
                            Log.i(TAG, "setWelcomeBg onLoadFailure");
                            welcomePage.setBackgroundResource(welcomeRes);
                        }
                    });
                }
            }
            // Runs after both branches so the cache is refreshed for the next launch; for the two
            // network-lookup packages it returns at once.
            checkStartImageUpdate();//更新图片
        }
    }

    /**
     * 检查更新启动图片地址
     */
    private void checkStartImageUpdate() {
        /*无论是否更新了地址都将结果进行缓存，等到合适的成时间 setWelcomeBg中调用
         * 将判断是否更新了地址（存在了时间段外）
         * 如果有新的地址则将图片进行加载到本地缓存，在下次进启动页面时直接使用图片*/

        if ("com.torrono.ott.ggly".equals(BaseConfig.PACKAGE_NAME) || "com.torrono.ott.ggly.plugin".equals(BaseConfig.PACKAGE_NAME)) {
            // These packages fetch their image live in setWelcomeBg, so no cache is kept for them.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the application context because this thread may outlive the activity.
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("welcome_bg_cache", 0);
                    String url_channel = BaseConfig.API_SERVER + "apk-version/change-start-image";
                    JSONObject params = new JSONObject();
                    params.put("channelCode", BaseConfig.CHANNEL_CODE);
                    // Sends only the channel code. The reply holds the times, image path and video
                    // URL as top-level fields.
                    String result = HttpHelper.sendPostJSON(url_channel, params.toString());
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        LTLog.i("info", "resultJson2-->" + jsonObject.toString());
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            String startTime = jsonObject.optString("startTime", "");
                            String endTime = jsonObject.optString("endTime", "");
                            String image = jsonObject.optString("startImage", "");
                            String epgVideoUrl = jsonObject.optString("videoUrl", "");
                            // Times are parsed in the device's default time zone with this exact
                            // pattern. A string that does not match throws ParseException, and the
                            // whole update is skipped.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // getUrl cuts the EPG server address before login, so a server ending
                            // in /epg/login/ gives a base ending in /epg/, and the image path is
                            // appended to that.
                            String startImageUrl = getUrl(BaseConfig.EPG_SERVER) + image;
                            String localVideoPath = sharedPreferences.getString("videoPath", "");
                            Long localStartDate = sharedPreferences.getLong("startDate", -1);
                            Long localEndDate = sharedPreferences.getLong("endDate", -1);
                            String webStartDate = simpleDateFormat.parse(startTime).getTime() + "";
                            String webEndDate = simpleDateFormat.parse(endTime).getTime() + "";
                            // The cache is rewritten when no start date is stored, when either
                            // time, the image address or the video address differs, or when
                            // fileIsExist reports the stored video missing. Dates are compared as
                            // decimal strings of milliseconds.
                            if (-1 == localStartDate
                                    || !(localStartDate + "").equals(webStartDate)
                                    || !webEndDate.equals(localEndDate + "")
                                    || !startImageUrl.equals(sharedPreferences.getString("startImageUrl", ""))
                                    || !epgVideoUrl.equals(sharedPreferences.getString("epgVideoUrl", ""))

                                    || fileIsExist(localVideoPath)    //视频文件不存在时 重新下载
                                    ) {      //当接口返回的时间段或图片有异就替换更新最新缓存图片

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong("startDate", simpleDateFormat.parse(startTime).getTime());
                                editor.putLong("endDate", simpleDateFormat.parse(endTime).getTime());
                                editor.putString("startImageUrl", startImageUrl);
                                // The video download runs synchronously on this worker thread
                                // before commit, so the new values appear only after the video is
                                // saved or the download has failed.
                                String videoPath = saveVideoToCache(epgVideoUrl);       //下载动画并存储文件路径
                                // When a real video URL was given but no file was saved,
                                // epgVideoUrl is stored as empty. The comparison above then
                                // differs on the next check, and the download is retried.
                                boolean videoFailed = TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(epgVideoUrl) && !"null".equals(epgVideoUrl);
                                editor.putString("epgVideoUrl", videoFailed ? "" : epgVideoUrl);      //将动画存储地址提交commit
                                editor.putString("videoPath", videoPath);
                                // commit writes synchronously, which is acceptable because this
                                // runs off the UI thread.
                                editor.commit(); //提交
                                // Preloads the image so setWelcomeBg can take it from ImageCache
                                // on the next launch.
                                ImageCache.getInstance(getApplicationContext()).saveImageToCache(startImageUrl);
                            }
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /*启动视频文件是否不存在，不存在需要重新请求；路径为空时返回false*/
    private boolean fileIsExist(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            boolean fileIsExist = file.exists();
            Log.i(TAG, "video file isExist-->" + fileIsExist);
            return !fileIsExist;
        }
        return false;
    }

    /*启动播放的视频动画*/
    protected String saveVideoToCache(String epgVideoUrl) {
        LTLog.i(TAG, "saveVideoToCache url->" + epgVideoUrl);
        // Empty input or the literal string null returns an empty string without touching the
        // disk.
        if (!TextUtils.isEmpty(epgVideoUrl) && !"null".equals(epgVideoUrl)) {
            // Videos are stored under the app's internal cache directory, in welcome_video.
            File target_dir = new File(getCacheDir() + "/welcome_video/");
            if (!target_dir.exists()) {
                target_dir.mkdirs();
            }

            LTLog.i(TAG, "saveVideoToCache, videoUrl = " + target_dir.getAbsolutePath());
            // Each download gets a new time-stamped name, so a repeat download never overwrites an
            // earlier file.
            File imageFile = new File(target_dir, getVideoName(epgVideoUrl));
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            try {
                fileOutputStream = new FileOutputStream(imageFile);
                HttpURLConnection conn = (HttpURLConnection) new URL(epgVideoUrl).openConnection();//String转URL在转HttpURLConnection
                inputStream = conn.getInputStream();//获得输入流
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {//读取输入流
                    fileOutputStream.write(buffer, 0, len);//写出输出流
                }
                fileOutputStream.flush();
                // Closed here on success. The finally block closes both streams again quietly,
                // which also covers the failure paths.
                fileOutputStream.close();
                inputStream.close();
                return imageFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(fileOutputStream);
                FileUtil.closeQuietly(inputStream);
            }
            // Any caught failure returns an empty string, which checkStartImageUpdate treats as a
            // failed download when a URL was given.
            return "";
        }
        return "";
    }

    /**
     * Keeps only the extension of the last path segment. E.g. a URL ending in intro.mp4 at millis
     * 12345 gives 12345.mp4, and a segment without a dot gives just 12345.
     */
    private String getVideoName(String url) {
        // 当前时间戳 + 原文件扩展名
        String name = url.substring(url.lastIndexOf("/") + 1);
        int dot = name.lastIndexOf(".");
        return System.currentTimeMillis() + (dot >= 0 ? name.substring(dot) : "");
    }

    /**
     * Returns everything before the first occurrence of login, or the input unchanged if login is
     * absent. A null input throws NullPointerException.
     */
    private String getUrl(String url) {
        if (url.contains("login")) {
            return url.substring(0, url.indexOf("login"));
        }
        return url;
    }

    /**
     * 设置交互基类onPause之后是否关闭进程
     *
     * @param killProcess
     */
    public void setKillProcessOnPauseMode(boolean killProcess) {
        // This is a static assignment, so it applies to every instance and lasts until it is
        // changed.
        EXIT_APP_AND_KILL_PROCESS = killProcess;
    }
}
