/*
 * Stand-in: com.common.bridge.core.api.BridgeCallback is the controller of the fitness hardware
 * SDK (vendor, not served by any registry). Only the members WebInteractor calls on it;
 * WebInteractor$$Proxy injects the FitnessBridge stand-in into WebInteractor.mFitness.
 */
package com.common.bridge.core.api;

public interface BridgeCallback {

    void invoke(String apiServer, String epgServer);

    void invokeWithResult(boolean isExercise, String relativePath, String callbackUrl);

    void reset();

    void notifyError(String relativePath, String callbackUrl);

    void autoDeleteCache(String relativePath, String timeGap);

    void unzipFile(String relativePath);
}
