/*
 * Stand-in for the Mirono SDK's player type (vendor library, not served): the members the SDK
 * copy (MironoSdk, StandardPlayer) uses.
 */
package com.mirono.sdk.player;

import android.content.Context;

import com.mirono.playback.PlaybackHandler;
import com.mirono.playback.PlayerService;
import com.mirono.sdk.MironoSdk;

public interface Player {
    void startPlayer(Context con, MironoSdk.InitCallback callback, String extra, String sdkVersion, String options);

    PlaybackHandler createProxyHandler();

    PlayerService createServerHandler();
}
