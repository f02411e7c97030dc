/*
 * Declares an empty callback interface that has no methods to implement.
 */
package com.torrono.ott.lib.animation;

public interface IAnimationCallback {
}
