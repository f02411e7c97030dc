/*
 * Stand-in for the Mirono SDK's auth server handler type (vendor library, not served); the SDK
 * copy only passes it on, so it has no members.
 */
package com.mirono.playback;

public interface PlayerService {
}
