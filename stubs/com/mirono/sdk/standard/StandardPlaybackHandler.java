/*
 * Stand-in for the Mirono SDK's StandardPlaybackHandler (vendor class missing from the SDK copy):
 * the handler StandardPlayer creates for the proxy.
 */
package com.mirono.sdk.standard;

import com.mirono.playback.PlaybackHandler;

public class StandardPlaybackHandler implements PlaybackHandler {
}
