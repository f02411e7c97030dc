package com.mirono.sdk;

import android.content.Context;

import com.mirono.playback.PlaybackManager;
import com.mirono.playback.StorageManager2;
import com.mirono.sdk.player.Player;
import com.mirono.tvutils.Logger;
import com.mirono.tvutils.SharedPrefs;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 所有应用的入口类
 */
public class MironoSdk {

	private MironoSdk() {
	}

	private static MironoSdk instance = new MironoSdk();

	public static MironoSdk getInstance() {
		return instance;
	}

	private Context context = null;
	private Player player = null;
	public String sdkVersion = "1.0.0";

	public void start2(Context con, String option) {
		startWithParams(con, option, "");
	}

	public interface InitCallback {
		void onFinished(boolean result);
	}

	public void startWithParams(final Context con, final String option,
			final String extra) {
		// 初始化耗时，在后台线程执行
		this.context = con;
		new Thread() {
			public void run() {
				SdkConfig.getInstance().loadConfig(context);// 将配置加载到内存中

				player = PlayerFactory.createPlayer(SdkConfig.getInstance()
						.getOemType());

				if (SdkConfig.getInstance().isUseAuth()) {
					StorageManager2.getInstance().init(player.createServerHandler(),
							context, true);
				}

				PlaybackManager.getInstance().setup(
						player.createProxyHandler(), context);
				SharedPrefs.getInstance().init(context);// 初始化缓存机制
				PlaybackManager.getInstance().stop();
				sdkVersion = SdkConfig.getInstance().getSdkVersion();
				// SharedPrefs must be initialised above before this read. When the stored
				// SDK_VERSION differs from the configured one, including the empty default on
				// first run, auth presets and controls are cleared, voolert.conf is deleted,
				// playback restarts and the new version is saved, so this cleanup runs once per
				// version change.
				String versionCodeInShare = SharedPrefs.getInstance().getString("SDK_VERSION", "");
				Logger.log("versionCodeInShare--->"+versionCodeInShare+"----SDK_VERSION--->"+sdkVersion);
				if (!versionCodeInShare.equalsIgnoreCase(sdkVersion)) {
					if (SdkConfig.getInstance().isUseAuth()) {
						StorageManager2.getInstance().clearPreset();
						StorageManager2.getInstance().clearControl();
					}
					deleteProxyConfig(context);// 删除旧版本代理配置文件
					PlaybackManager.getInstance().stop();
					PlaybackManager.getInstance().resume();
					SharedPrefs.getInstance().putString("SDK_VERSION", sdkVersion);
				}

				player.startPlayer(context, callback, option, sdkVersion, extra);

				startProxyCheckTimer();
			}
		}.start();
	}

	private Timer proxyCheckTimer = null;
	private TimerTask proxyCheckTask = null;

	/**
	 * Creates the timer and its task only once, so repeated calls leave a single scheduled task;
	 * it fires at once and then every 1000 ms, starting playback whenever it is not playing.
	 */
	public void startProxyCheckTimer() {
		Logger.log("StandardPlayer-->startProxyCheckTimer");
		if (proxyCheckTimer == null)
			proxyCheckTimer = new Timer();

		if (proxyCheckTask == null) {
			proxyCheckTask = new TimerTask() {

				@Override
				public void run() {
					if (!PlaybackManager.getInstance().isPlaying())
						PlaybackManager.getInstance().start();
				}
			};
			proxyCheckTimer.schedule(proxyCheckTask, 0, 1000);
		}
	}

	private InitCallback callback = null;

	public String getProxyPlayUrl(String bookUrl) {
		String proxyUrl = this.getLocalProxyBase() + "/play?url='" + bookUrl
				+ "'";
		Logger.log("proxyUrl------------->" + proxyUrl);
		return proxyUrl;
	}

	private String getLocalProxyBase() {
		return "http://127.0.0.1:" + SdkConfig.getInstance().getProxyPort();
	}

	private void deleteProxyConfig(Context context) {
		String fileDirPath = getFilesDirPath(context);
		File proxyConfig = new File(fileDirPath + "/voolert.conf");
		if (proxyConfig.exists()) {
			proxyConfig.delete();
		}
	}

	protected String getFilesDirPath(Context context) {
		String fileDirPath = context.getFilesDir().getAbsolutePath();
		return fileDirPath;
	}

}
