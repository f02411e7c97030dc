/*
 * Results of taking or composing a picture: a URL on success, progress as current of total, or an
 * error code with a message.
 */
package com.torrono.ott.lib.universal.camera;

/**
 * 拍照/合成图片的回调
 */
public interface ICameraCallback {

    void takePictureSuccess(String url);

    void onProgressChange(long current, long total);

    void onError(int code, String error);

    void composePictureSuccess(String url);
}
