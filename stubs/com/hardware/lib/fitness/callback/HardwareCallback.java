/*
 * Stand-in: com.hardware.lib.fitness.callback.HardwareCallback is the same fitness SDK callback
 * under the name JsExecutor implements; the activities pass JsExecutor's HardwareCallback where
 * WebInteractor takes a FitnessCallback, so it is that type.
 */
package com.hardware.lib.fitness.callback;

import com.fitness.hardware.sdk.bridge.FitnessCallback;

public interface HardwareCallback extends FitnessCallback {
}
