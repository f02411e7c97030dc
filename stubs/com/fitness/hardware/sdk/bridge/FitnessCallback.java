/*
 * Stand-in: com.fitness.hardware.sdk.bridge.FitnessCallback is the callback type of the fitness
 * hardware SDK (vendor, not served by any registry), through which the SDK reports to the app.
 * WebInteractor hands it to the SDK's injection; the members are those the FitnessBridge stand-in
 * calls, which JsExecutor's HardwareCallback turns into Epg.fitness.* calls.
 */
package com.fitness.hardware.sdk.bridge;

public interface FitnessCallback {

    void onFitnessDownloadStart();

    void onFitnessDownloading(int data);

    void onFitnessDownloadSuccess();

    void onFitnessDownloadError();

    void onFitnessPlayLaunchEM();

    void onFitnessPlayLaunchCM();

    void onFitnessUploadPictureFailed();
}
