/*
 * Stand-in: com.fitness.hardware.sdk.bridge.FitnessCallback is the callback type of the fitness
 * hardware SDK (vendor, not served by any registry), through which the SDK reports to the app.
 * WebInteractor takes it and hands it to the SDK's injection; no code here calls a member of it.
 */
package com.fitness.hardware.sdk.bridge;

public interface FitnessCallback {
}
