/*
 * Callbacks that a web interaction component uses to report back to its host: order checks,
 * download results with progress and status, user info and tokens as JSON strings, ping and
 * trace-route output, box info, network type, two key-handling flags and a home-page reload
 * request.
 */
package com.torrono.ott.lib.universal.web.interactor;

public interface IBasicWebInteractorCallback {
    void onHttpOrderResponse(int requestCode, int checkCode, String checkMsg, String checkData);

    void onDownloadCallback(int resultCode, String obj);

    void onDownloadProgressChanged(long totalSize, long updatedSize);

    void onDownloadStatusChangedListener(String reqId, int status);

    void onUserInfo(int resultCode, String userinfoJsonObj);

    void onUserToken(int resultCode, String usertokenJsonObj);

    void onPingCallback(String result);

    void onTraceRouteCallback(String result);

    void onBoxInfo(String boxInfo);

    void onNetStatusChanged(int netType);

    void onSetIsFinishOnHomeKeyPressed(boolean isFinishOnHomeKeyPressed);

    void onSetIsHandleAllKeyByEPG(boolean isHandleAllKeyByEPG);

    void onReloadHomePage();
}
