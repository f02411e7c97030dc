/*
 * Receives a download's outcome: the finished file path, progress updates, or the failure.
 */
package com.torrono.ott.lib.log.http.callback;

public interface DownloadFileCallback {

    void onFinish(String filePath);

    void onProgress(int progress);

    void onError(Exception e);
}
