/*
 * Runs a web-based health screen on top of the inherited web view activity. It stacks a welcome
 * image, an optional startup video and a hint over the web view, and passes keys to the page once
 * the video view is gone. Startup runs as mHandler messages: an authorization check leads to EPG
 * loading, timers at 2.5 s and 3 s start the video and drop the welcome layer, and removing the
 * video (or the welcome layer when video is off) starts the update check. Page results return as
 * javascript: URLs built with escapeJsString, and a background thread saves server startup
 * settings that a later loadView reads.
 */
package com.torrono.lib.app.health;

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
import android.util.Log;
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

import com.common.bridge.core.api.BridgeBase;
import com.common.bridge.core.api.BridgeTag;
import com.torrono.lib.app.EntrypointActivity;
import com.torrono.lib.app.R;
import com.torrono.lib.app.compat.JsExecutor;
import com.torrono.lib.app.compat.JsPlayer;
import com.torrono.lib.app.compat.JsPomelo;
import com.torrono.lib.app.compat.KaraokInteractor;
import com.torrono.lib.app.compat.WebCommonUtil;
import com.torrono.lib.app.compat.WebInteractor;
import com.torrono.ott.lib.injection.annotation.Inject;
import com.torrono.ott.lib.injection.annotation.InjectTarget;
import com.torrono.ott.lib.injection.annotation.InjectType;
import com.torrono.ott.lib.injection.api.Injection;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ott.torrono.ott.lib.web.core.WebViewApi;
import ott.torrono.ott.lib.web.core.WebViewListener;

public class HealthActivity extends EntrypointActivity {
	private String TAG = "HealthActivity";
	/**
	 * Set only by the video's OnPreparedListener. MSG_HOME_LOAD_VIDEO starts playback only when
	 * this is true, so a video that is not yet prepared at 2.5 s is never started by the timer.
	 */
	private boolean mIsHealthWelcomeVideoCanPlay;

	/**
	 * Marked as the hardware injection target and assigned by
	 * HealthActivity$$Proxy.injectHardware. It is public so the proxy can assign it directly, and
	 * initJavaInterface exposes it to the page as "hid".
	 */
	@Inject(injectType = InjectType.EPG, injectTarget = InjectTarget.HARDWARE)
	public BridgeBase mHidInteractor;

	/**
	 * Hint shown over the video while it plays. It becomes visible with the video at
	 * MSG_HOME_LOAD_VIDEO and is removed and nulled with it.
	 */
	private TextView mTextView;
	private VideoView mVideoView;
	private SharedPreferences sp; // 文件保存工具类
	/**
	 * Shared editor that getStartUpResources and checkStartUp write through from the background
	 * thread. Its values are saved only when checkStartUp reaches commit, and the token written
	 * earlier is saved by that same commit.
	 */
	private SharedPreferences.Editor editor;


	/**
	 * Relays HID events to the page by calling Epg.hid.hidCallback on the UI thread, with the JSON
	 * escaped into a single-quoted literal. As a field initializer it already exists when onCreate
	 * passes it to the injection.
	 */
	private BridgeTag mHidCallback = new BridgeTag() {
		public void hidCallBack(final String json) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:Epg.hid.hidCallback('" + escapeJsString(json) + "')");
					LTLog.i("HIDCallBack", "Json->" + json);
				}
			});

		}
	};
	/**
	 * Set to the device clock when MSG_GET_SERVER_TIME_FAILED arrives; zero means no time has been
	 * recorded yet.
	 */
	private long currentServerTime = 0;
	/**
	 * Copied from the saved startVideoSwitch in loadView. It decides whether the update check
	 * follows the welcome removal (false) or the video removal (true).
	 */
	private boolean isVideoOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注入 hid
		Injection.injectHardware(this, this, mHidCallback);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only a player that processPlayerOnPaused paused, as tracked by mPlayState, so
		// playback the page paused itself stays paused.
		if (mPlayer != null) {
			if ("PAUSE".equals(mPlayState)) {
				mPlayer.resume();
				mPlayState = "UNPAUSE";
			}
		}
	}

	@Override
	public void initView() {
		// With no network, a non-cancelable dialog offers retry, which runs this check again, or
		// exit, which finishes the activity. With network, nothing happens here.
		if (!WebActivityHelper.isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
			builder.setTitle("网络异常").setMessage("请检查网络连接，再重试")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 触发重试机制
							dialog.dismiss();
							initView();
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 跳出应用
					dialog.dismiss();
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
	@Override
	protected void loadView() {
		// SharedPreferences 存储工具类
		sp = getApplicationContext().getSharedPreferences("welcome_bg_cache", Context.MODE_PRIVATE);
		editor = sp.edit();

		createWaittingProgressBar();

		FrameLayout.LayoutParams mPbWaitingLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPbWaitingLP.gravity = Gravity.CENTER;
		mPbWaiting.setLayoutParams(mPbWaitingLP);
		mPbWaiting.setVisibility(View.GONE);
		// Children go into mFlMain at indexes 0 to 5 in this order: waiting bar, web view, loading
		// bar, video, welcome layer, hint. Higher indexes draw on top, so the welcome layer covers
		// the video until it is removed.
		mFlMain.addView(mPbWaiting, 0);

		createLoadingProgressBar();
		ViewGroup.LayoutParams mWebViewLP = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView.getView().setLayoutParams(mWebViewLP);
		mFlMain.addView(mWebView.getView(), 1);

		FrameLayout.LayoutParams mPbLoadingLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPbLoadingLP.gravity = Gravity.CENTER;
		mPbLoading.setLayoutParams(mPbLoadingLP);
		mPbLoading.setVisibility(View.GONE);
		mFlMain.addView(mPbLoading, 2);

		//设置视频
		mVideoView = new VideoView(this);
		FrameLayout.LayoutParams mVideoViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mVideoView.setLayoutParams(mVideoViewLP);
		mVideoView.setBackgroundColor(Color.TRANSPARENT);
		mFlMain.addView(mVideoView, 3);
		// These values come from an earlier successful checkStartUp. The -1 and empty defaults
		// apply until one has been saved.
		long videoStartDate = sp.getLong("videoStartDate", -1);
		long videoEndDate = sp.getLong("videoEndDate", -1);
		String videoPath = sp.getString("videoPath", "");
		String epgVideoUrl = sp.getString("epgVideoUrl", "");
		long currentTimeMillis = System.currentTimeMillis();
		// A missing switch counts as "Y". However, checkStartUp saves whatever the server sent, so
		// an absent startVideoSwitch is stored as "" and turns video off on the next run.
		isVideoOpen = sp.getString("startVideoSwitch", "Y").equals("Y");
		if (isVideoOpen) {
			//是否要播放视频
			if (currentTimeMillis >= videoStartDate && currentTimeMillis <= videoEndDate && !TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(epgVideoUrl)) {
				setupVideo(videoPath);
			} else {
				setupVideo(null);
			}
		} else {
			// With video off, the video view is removed at once, which also hands keys to the
			// page.
			mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
		}


		mRlWelcome = new RelativeLayout(this);
		FrameLayout.LayoutParams mRelativeLayoutLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRlWelcome.setLayoutParams(mRelativeLayoutLP);
		mFlMain.addView(mRlWelcome, 4);

		if ("alibaba".equals(BaseConfig.CHANNEL_CODE)) {
			setWelcomeBg(mRlWelcome, R.drawable.health_welcome_bg_ali);
		} else {
			setWelcomeBg(mRlWelcome, R.drawable.health_welcome_bg_normal);
		}

		mTextView = new TextView(this);
		mTextView.setText("按返回键退出播放");
		mTextView.setTextColor(0xFFFFFFFF);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dimen2px(this, 18f));
		FrameLayout.LayoutParams mTextViewLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTextViewLP.gravity = Gravity.RIGHT;
		mTextViewLP.rightMargin = DisplayUtil.dimen2px(this, 30f);
		mTextViewLP.topMargin = DisplayUtil.dimen2px(this, 20f);
		mTextView.setLayoutParams(mTextViewLP);
		mFlMain.addView(mTextView, 5);
		mTextView.setVisibility(View.INVISIBLE);

		// Both tasks share one Timer. MSG_HOME_LOAD_VIDEO fires at 2.5 s, while the welcome layer
		// still covers the video. MSG_HOME_PAGE_LOADED fires at 3 s, removes that layer and
		// cancels the timer after the earlier task has already run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_HOME_PAGE_LOADED);
				timer.cancel();
			}
		}, 3000L);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_HOME_LOAD_VIDEO);
			}
		}, 2500L);

		// Message 12288 starts the authorization check, which on success leads through message
		// 12291 to loading the EPG.
		mHandler.sendEmptyMessage(12288);
		initWelcomeView();
		mWebView.configure(context);
		mWebView.getView().setOnKeyListener(mWebKeyListener);

		mWebView.setListener(myWebViewClient);

		//取到启动页的更新请求
		getStartUpResources();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event != null) {
			int keyCode = event.getKeyCode();
			LTLog.i(TAG, "dispatchKeyEvent keyCode is " + keyCode);
			// Until MSG_REMOVE_VIDEO_VIEW sets mIsKeyHandleByEpg, a back key-down removes the
			// startup video and every other key-down is swallowed.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& !mIsKeyHandleByEpg && event.getAction() == KeyEvent.ACTION_DOWN) {
				mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
				return true;
			}
			if (!mIsKeyHandleByEpg) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
			}
			// When mIsCrosswalkAvailable is set, back on a page outside the EPG server goes back
			// in history if it can, or else is reported unhandled. On EPG pages it fires the
			// page's back handler on key-down, and the remaining back events are consumed.
			if (KeyEvent.KEYCODE_BACK == keyCode && mIsCrosswalkAvailable) {
				if (!TextUtils.isEmpty(nowUrl) && !nowUrl.startsWith(urlPrefix(BaseConfig.EPG_SERVER))
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.i("info", "OnKeyListener nowUrl-->" + nowUrl + ", keyCode->" + keyCode);
					if (KeyEvent.KEYCODE_BACK == keyCode && this.mWebView.canGoBack()) {
						this.mWebView.goBack();
						return true;
					}
					return false;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.JS_METHOD_BACK);
				}
				return true;
			}
			// Home on this channel calls afterHomePressed but still continues to the default
			// dispatch.
			if ("mobile_guangdong".equals(BaseConfig.CHANNEL_CODE)
					&& KeyEvent.KEYCODE_HOME == keyCode) {
				afterHomePressed();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		Log.d("", "#! healthActivity onUserLeaveHint");
	}

	@Override
	protected void initWelcomeView() {

	}

	private void setupVideo(String videoPath) {
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Read by MSG_HOME_LOAD_VIDEO; only a prepared video can be started by the timer.
				mIsHealthWelcomeVideoCanPlay = true;
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion and error both stop playback and remove the video view through
				// MSG_REMOVE_VIDEO_VIEW.
				stopPlaybackVideo();
				mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlaybackVideo();
				mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
				// Returning true tells MediaPlayer the error was handled, so it does not also call
				// the completion listener.
				return true;
			}
		});
		try {
			Uri uri;
			// An existing cached file is played. An empty or missing path falls back to the
			// bundled raw video, addressed by its resource id.
			if (!TextUtils.isEmpty(videoPath) && fileIsExist(videoPath)) {
				uri = Uri.parse(videoPath);
			} else {
				uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.welcome_video);
			}
			// This channel never sets a URI, so the video never prepares and is removed at once.
			if ("sarft_neimeng".equals(BaseConfig.CHANNEL_CODE)) {
				stopPlaybackVideo();
				mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
			} else {
				mVideoView.setVideoURI(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查本地视频文件是否存在
	 *
	 * @param path 视频文件地址
	 * @return true 有该文件
	 */
	private boolean fileIsExist(String path) {
		// An empty path counts as missing without touching the file system.
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			boolean isExist = f.exists();
			Log.i("HealthActivity", "video file isExist-->" + isExist);
			return isExist;
		}
		return false;
	}

	private void stopPlaybackVideo() {
		try {
			// Exceptions from stopPlayback are only printed, so callers still go on to remove the
			// view.
			mVideoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// 检查应用升级
				if (msg.what == 12290) {
					// Sends the installed version name and code to the update server. The callback
					// switches to the UI thread before showing either dialog.
					WebActivityHelper.checkApkUpdateNew(BaseConfig.APK_UPDATE_SERVER_NEW, BaseConfig.APP_CODE, AppUtil.getApkVersionName(context), AppUtil.getApkVersionCode(context), BaseConfig.UPDATE_TYPE, new WebActivityHelper.ICheckApkUpdateCallback() {
						@Override
						public void onCheckResult(boolean success, JSONObject msg, String response) {
							if (success && msg != null) {
								final String description = msg.optString("description");
								final String newApkVersion = msg.optString("newApkVersion");
								final String apkUrl = msg.optString("apkUrl");
								// Absent fields default to not forced and to showing the version
								// dialog. The forced flag is stored in mIsForceUpdate before
								// either dialog appears.
								final boolean isForced = msg.optBoolean("isForced", false);
								final boolean needShowDialog = msg.optBoolean("needShowDialog", true);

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
							}
						}
					});
				}
				// 应用准入检查
				if (msg.what == 12288) {
					// An unauthorized build gets a dialog that can only close the activity. An
					// authorized build takes its mIsCrosswalkAvailable setting from BaseConfig and
					// goes on to message 12291.
					if (!BaseConfig.IS_APK_AUTHORIZED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(HealthActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
						builder.setTitle("应用准入检查").setMessage("抱歉，根据我们的程序安全设置，您当前的应用版本不可以访问我们的产品")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
						mIsCrosswalkAvailable = BaseConfig.IS_CROSSWALK_ENABLED;
						mHandler.sendEmptyMessage(12291);
					}
				}

				// 准入通过后加载EPG
				if (msg.what == 12291) {
					// Loads the page data first, then starts the EPG at mEpgUrl.
					loadJsData();
					startEPG(mEpgUrl, false);
				}
				if (msg.what == MSG_HOME_PAGE_LOADED) {
					// Acts only once because mRlWelcome is nulled here. That null also stops any
					// later MSG_HOME_LOAD_VIDEO from starting the video.
					if (mRlWelcome != null) {
						//开屏页1
						mRlWelcome.setVisibility(View.GONE);
						mFlMain.removeView(mRlWelcome);
						mRlWelcome = null;
						if (!isVideoOpen && mHandler != null) {
							mHandler.sendEmptyMessage(12290);
						}
					}
				}
				if (msg.what == MSG_HOME_LOAD_VIDEO) {
					//开屏页2 延时2.5秒播放视频
					if (mRlWelcome != null && mVideoView != null && mIsHealthWelcomeVideoCanPlay && mTextView != null) {
						mTextView.setVisibility(View.VISIBLE);
						mVideoView.start();
					}

				}
				if (msg.what == MSG_REMOVE_VIDEO_VIEW) {
					//开屏页3 销毁视频
					if (mVideoView != null) {
						mVideoView.stopPlayback();
						mVideoView.setVisibility(View.GONE);
						mFlMain.removeView(mVideoView);
						mVideoView = null;
						//通知front视频播放完毕
						mStartVideoEnd = true;
						// The EVENT_START_VIDEO_FINISH key event is posted rather than run inline,
						// so it reaches the page after this message finishes.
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
					// From here on, dispatchKeyEvent and mWebKeyListener pass keys to the page
					// instead of closing the video.
					mIsKeyHandleByEpg = true;

					if (isVideoOpen && mHandler != null) {
						//视频播放完毕检测升级
						mHandler.sendEmptyMessage(12290);
					}

				}
				if (msg.what == MSG_GET_SERVER_TIME_SUCCESS) {
					if (currentServerTime > 0) {
					}
				}
				if (msg.what == MSG_GET_SERVER_TIME_FAILED) {
					// Without a server time, the device clock is used.
					currentServerTime = System.currentTimeMillis();
				}
			}
		}
	};

	/**
	 * False while the startup video owns the keys. It is only ever set, to true, by
	 * MSG_REMOVE_VIDEO_VIEW.
	 */
	private boolean mIsKeyHandleByEpg;
	/**
	 * Acts only on key-down while mIsHtmlApp is set, and returns whether the key was consumed.
	 */
	private View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int KeyCode, KeyEvent event) {
			boolean mIsHandled = false;
			LTLog.i(TAG, "webview onKeyListener keyCode is " + KeyCode + ",action->" + event.getAction());
			if (mIsHtmlApp
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// Key code 200 on this channel opens the exit dialog but is still reported as
				// unhandled.
				if (KeyCode == 200 && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
					showExitDialog(false, true);
				} else if (KeyCode == KeyEvent.KEYCODE_BACK
						&& !mIsKeyHandleByEpg) {
					mHandler.sendEmptyMessage(MSG_REMOVE_VIDEO_VIEW);
					mIsHandled = true;
				} else if (KeyCode != KeyEvent.KEYCODE_VOLUME_UP
						&& KeyCode != KeyEvent.KEYCODE_VOLUME_DOWN
						&& KeyCode != KeyEvent.KEYCODE_VOLUME_MUTE
						&& KeyCode != KeyEvent.KEYCODE_HOME
						&& mIsKeyHandleByEpg) {
					// Volume and home keys are left to the system. Other keys become page
					// JavaScript through WebKeyEventUtil. When it has no mapping, a virtual key
					// event is fired and the key counts as handled; otherwise the result of
					// running the script decides.
					String jsCode;
					boolean isHandleByFront = BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG;
					jsCode = WebKeyEventUtil.getJsCodeFromKeyEvent(KeyCode, event, isHandleByFront);
					if (TextUtils.isEmpty(jsCode)) {
						WebCommonUtil.executeOriginalJavaScript(mWebView, WebKeyEventUtil.getFireVirtualKeyEventJs(KeyCode));
						mIsHandled = true;
					} else {
						mIsHandled = WebCommonUtil.executeOriginalJavaScript(mWebView, jsCode);
					}
				}
			}
			return mIsHandled;
		}
	};

	/**
	 * Last URL seen by shouldOverrideUrlLoading. dispatchKeyEvent compares it with the EPG server
	 * prefix to choose between history back and the page's back handler.
	 */
	private String nowUrl;
	protected WebViewListener myWebViewClient = new WebViewListener() {
		@Override
		public boolean shouldOverrideUrlLoading(WebViewApi webView, String url) {
			boolean isHandled = true;

			LTLog.i(TAG, "开始加载地址:" + url);
			// Recorded before any substitution, so nowUrl keeps the requested URL even when the
			// error page is loaded instead.
			nowUrl = url;

			if (mPomelo != null) {
				mPomelo.resetListeners();
			}
			if (!WebActivityHelper.isNetworkAvailable(HealthActivity.this)) {
				url = BaseConfig.NET_ERROR_PAGE;
			}

			// With mIsCrosswalkAvailable set, returning false lets the web view load the URL
			// itself. Otherwise this method loads it, passing it to filterCallBackEPG instead when
			// the enabled whitelist rejects it, and returns true.
			if (mIsCrosswalkAvailable) {
				isHandled = false;
			} else {
				if (!BaseConfig.IS_WHITELIST_ENABLED) {
					webView.loadUrl(url);
				} else {
					if (WhiteFilter.getInstance().isCanLoad(HealthActivity.this, url)) {
						webView.loadUrl(url);
					} else {
						WhiteFilter.getInstance().filterCallBackEPG(url);
					}
				}
			}

			return isHandled;
		}

		@Override
		public void onReceivedError(WebViewApi view, int errorCode, String description, String failingUrl) {
			// Any load error stops the page and shows the network error page.
			view.stopLoading();
			view.loadUrl(BaseConfig.NET_ERROR_PAGE);
		}

		@Override
		public void onPageFinished(WebViewApi webView, String url) {
			LTLog.i(TAG, "加载完成：" + url);
			// 页面加载完成后隐藏加载条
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
		public boolean shouldOverrideKeyEvent(WebViewApi webViewApi, KeyEvent keyEvent) {
			return false;
		}

		@Override
		public void onLoadResource(WebViewApi webViewApi, String url) {
			// On this channel the JavaScript interfaces are registered again on every resource
			// load, with a new SoundpoolInteractor each time.
			if ("huawei".equals(BaseConfig.CHANNEL_CODE)) {
				//js主线程持有的JsPlayer对象
				mWebView.addJavascriptInterface(mPlayer, "mp");
				//js主线程持有的android对象
				mWebView.addJavascriptInterface(mWebInteractor, "android");
				//js主线程持有的mPomelo对象
				mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
				//js主线程持有的SoundpoolInteractor对象
				mWebView.addJavascriptInterface(new SoundpoolInteractor(HealthActivity.this), "soundPool");
				//js主线程持有的mKaraokInteractor对象
				mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");
				//加入Account
				AccountHelper mAccountHelper = AccountHelper.getInstance(HealthActivity.this);
				mWebView.addJavascriptInterface(mAccountHelper, "AccountApi");
			}
		}
	};

	/**
	 * "PAUSE" only while processPlayerOnPaused's pause is still in effect; onResume resets it to
	 * "UNPAUSE" after resuming.
	 */
	private String mPlayState = "UNPAUSE";

	@Override
	public void processPlayerOnPaused() {
		// Marks PAUSE only when it actually paused a playing player, which is the state onResume
		// checks.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mPlayState = "PAUSE";
			}
		}
	}

	@Override
	protected void initJavaInterface() {
		Log.d("", "#! initJavaInterface");

		// JsExecutor, built from the web view and mEpgUrl, supplies the callbacks that the player,
		// web interactor and mPomelo report through.
		JsExecutor jsExecutor = JsExecutor.getInstance(mWebView, mEpgUrl);

		/* 播放器 */
		mPlayer = JsPlayer.getInstance(this,
				BaseConfig.CHANNEL_CODE,
				jsExecutor.getIMediaCallback(),
				mFlMain, mPbWaiting);
		// js主线程持有的JsPlayer对象
		mWebView.addJavascriptInterface(mPlayer, "mp");

		/* Android端向HTML传达数据接口 */
		mWebInteractor = new WebInteractor(this, BaseConfig.CHANNEL_CODE,
				jsExecutor.getWebInteractorCallback(),
				jsExecutor.getVoiceCallback(),
				jsExecutor.getHardwareCallback(),
				jsExecutor.getPayCallback());
		mWebInteractor.init();
		// js主线程持有的android对象
		mWebView.addJavascriptInterface(mWebInteractor, "android");

		//web socket pomelo
		mPomelo = JsPomelo.getInstance(this, JsExecutor.getInstance(mWebView, mEpgUrl).getIPomeloCallback());
		// js主线程持有的mPomelo对象
		mWebView.addJavascriptInterface(mPomelo, "androidpomelo");
		// 音效处理
		mWebView.addJavascriptInterface(new SoundpoolInteractor(this), "soundPool");

		// K歌接口
		mKaraokInteractor = new KaraokInteractor(this, BaseConfig.CHANNEL_CODE);
		mKaraokInteractor.init();
		mWebView.addJavascriptInterface(mKaraokInteractor, "karaoke");

		/* HID接口 */
		mWebView.addJavascriptInterface(mHidInteractor, "hid");

		//加入Account
		AccountHelper mAccountHelper = AccountHelper.getInstance(HealthActivity.this);
		mWebView.addJavascriptInterface(mAccountHelper, "AccountApi");

		// 增加背景音乐播放
		BGPlayerHelperNew bgHelperNew = new BGPlayerHelperNew(HealthActivity.this, BaseConfig.CHANNEL_CODE, mFlMain, mWebView);
		mWebView.addJavascriptInterface(bgHelperNew, "BGPlayerApi");

		// Each download callback escapes its text into a single-quoted Epg call and loads it
		// through runOnUiThread. This keeps the web view on the UI thread whatever thread delivers
		// the result.
		JsonDownload jsonDownload = new JsonDownload(new IJsonDownloadCallback() {
			@Override
			public void jsonPostDownloadResponse(final String response) {
				final String js = "javascript:Epg.jsonPostDownloadResponse('" + escapeJsString(response) + "');";
				LTLog.i("info", "Epg.responseContentPost->" + response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(js);
					}
				});
			}

			@Override
			public void jsonGetDownloadResponse(final String response) {
				final String js = "javascript:Epg.jsonGetDownloadResponse('" + escapeJsString(response) + "');";
				LTLog.i("info", "Epg.responseContentGet->" + response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(js);
					}
				});
			}

			@Override
			public void jsonDownloadException(final String msg) {
				final String js = "javascript:Epg.jsonDownloadException('" + escapeJsString(msg) + "');";
				LTLog.i("info", "Epg.jsonDownloadException->" + msg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(js);
					}
				});
			}
		});
		//添加 JsonDownload 接口 文件下载
		mWebView.addJavascriptInterface(jsonDownload, "jsonDownload");
		//开机视频状态接口
		mWebView.addJavascriptInterface(this, "StartVideoApi");
	}

	private static String escapeJsString(String value) {
		// Null returns the bare text null, so the page receives the string 'null' inside the
		// quotes.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	//开屏页面提供的接口
	@JavascriptInterface
	public boolean isStartVideoFinish() {
		// Called from the page through StartVideoApi; true once MSG_REMOVE_VIDEO_VIEW has removed
		// the video.
		return mStartVideoEnd;
	}

	private boolean mStartVideoEnd = false;

	/*
	 * 从服务器获取开屏页信息
	 */
	private void getStartUpResources() {
		// Network calls run on a new thread because Android forbids them on the main thread. The
		// token request posts an empty form.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = BaseConfig.API_SERVER + "/isg/token";
					Map<String, String> params = new HashMap<String, String>();

					String tokenResult = HttpHelper.sendPostForm(url, params);
					Log.i("info", "--tokenResult--" + tokenResult);
					JSONObject tokenObj = new JSONObject(tokenResult);
					// A code of 0 saves the data field as the token, both in BaseConfig.apiToken
					// and in the editor. checkStartUp runs whether or not this succeeded, but any
					// exception stops both.
					if (tokenObj.optInt("code") == 0) {
						String content = tokenObj.optString("data");
						editor.putString("api_token", content);
						BaseConfig.apiToken = content;
					}
					checkStartUp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns true only after a code-0 reply has been saved and committed. Other replies and JSON
	 * or date parse errors return false with nothing committed, though the raw reply is already in
	 * the editor.
	 */
	private boolean checkStartUp() {
		try {
			String url = BaseConfig.API_SERVER + "gsg/app/valid-startup";
			JSONObject post = new JSONObject();
			post.put("appCode", BaseConfig.APP_CODE);
			String startUpResult = HttpHelper.sendPostJSON(url, post.toString());
			editor.putString("start_result", startUpResult);
			LTLog.i("welcome_tag", startUpResult + "");
			if (!TextUtils.isEmpty(startUpResult)) {
				JSONObject startUpObj = new JSONObject(startUpResult);
				if (startUpObj.optInt("code") == 0) {
					JSONObject data = startUpObj.optJSONObject("data");
					LTLog.i("welcome_tag", data.toString());
					String startTime = data.optString("imageStartTime", "");//图片开始时间
					String endTime = data.optString("imageEndTime", "");//图片结束时间
					String startImageUrl = data.optString("imageUrl", "");//开屏页图片地址
					String startVideoUrl = data.optString("startVideoUrl", "");//开机视频地址
					String videoStartTime = data.optString("startVideoStartTime", "");//视频开机播放开始时间
					String videoEndTime = data.optString("startVideoEndTime", "");//视频开机播放结束时间
					String startVideoSwitch = data.optString("startVideoSwitch", "");//开关

					// Times are parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone
					// into epoch milliseconds. An empty value or the text "null" is saved as -1,
					// which passes loadView's check as a start time but never as an end time.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					//保存图片有效开始结束时间
					if (!StringUtil.isEmpty(startTime) && !startTime.equals("null")) {
						//开始时间不为空
						Date date = simpleDateFormat.parse(startTime);
						editor.putLong("startDate", date.getTime());
					} else {
						editor.putLong("startDate", -1);
					}
					if (!StringUtil.isEmpty(endTime) && !endTime.equals("null")) {
						//结束时间不为空
						Date date2 = simpleDateFormat.parse(endTime);
						editor.putLong("endDate", date2.getTime());
					} else {
						editor.putLong("endDate", -1);
					}
					//保存图片
					if (!TextUtils.isEmpty(startImageUrl)) {
						// The image path is joined onto IMAGE_SERVER, stored and cached. An empty
						// path leaves the previously saved startImageUrl in place.
						String url1 = BaseConfig.IMAGE_SERVER + startImageUrl;
						editor.putString("startImageUrl", url1);
						ImageCache mImageCache = ImageCache.getInstance(getApplicationContext());
						mImageCache.saveImageToCache(url1);
					}

					//保存视频开播开关
					editor.putString("startVideoSwitch", startVideoSwitch);
					//保存视频地址
					editor.putString("epgVideoUrl", startVideoUrl);
					// The returned name is saved as videoPath, which setupVideo plays only if
					// fileIsExist finds it.
					String fileName = saveVideoToCache(startVideoUrl);
					editor.putString("videoPath", fileName);

					//保存视频开始结束时间
					if (!StringUtil.isEmpty(videoStartTime) && !videoStartTime.equals("null")) {
						//开始时间不为空
						Date date = simpleDateFormat.parse(videoStartTime);
						editor.putLong("videoStartDate", date.getTime());
					} else {
						editor.putLong("videoStartDate", -1);
					}
					if (!StringUtil.isEmpty(videoEndTime) && !videoEndTime.equals("null")) {
						//结束时间不为空
						Date date2 = simpleDateFormat.parse(videoEndTime);
						editor.putLong("videoEndDate", date2.getTime());
					} else {
						editor.putLong("videoEndDate", -1);
					}

					// commit writes synchronously on this background thread, saving every value
					// put above together with the token.
					editor.commit();
					return true;
				}
			}

		} catch (org.json.JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

}
