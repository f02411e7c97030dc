/*
 * Stand-in for the Mirono SDK's BasePlayer (vendor library, not served): the base StandardPlayer
 * extends.
 */
package com.mirono.sdk.player;

public abstract class BasePlayer implements Player {
}
