/*
 * Standard player variant that supplies StandardPlaybackHandler and StandardPlayerService to the
 * SDK and starts playback.
 */
package com.mirono.sdk.standard;

import android.content.Context;

import com.mirono.playback.PlaybackHandler;
import com.mirono.playback.PlaybackManager;
import com.mirono.playback.PlayerService;
import com.mirono.playback.StorageManager2;
import com.mirono.sdk.SdkConfig;
import com.mirono.sdk.MironoSdk;
import com.mirono.sdk.player.BasePlayer;

public class StandardPlayer extends BasePlayer {

	@Override
	public void startPlayer(Context con, MironoSdk.InitCallback callback, String extra, String sdkVersion, String options) {
		PlaybackManager.getInstance().start();

		if (SdkConfig.getInstance().isUseAuth()) {
			// 启动检测服务
			StorageManager2.getInstance().startCheckService();
		}

		if (callback != null) {
			callback.onFinished(true);
		}
	}

	@Override
	public PlaybackHandler createProxyHandler() {
		return new StandardPlaybackHandler();
	}

	@Override
	public PlayerService createServerHandler() {
		return new StandardPlayerService();
	}

}
