/*
 * Stand-in for the Mirono SDK's StandardPlayerService (vendor class missing from the SDK copy):
 * the auth service StandardPlayer creates.
 */
package com.mirono.sdk.standard;

import com.mirono.playback.PlayerService;

public class StandardPlayerService implements PlayerService {
}
