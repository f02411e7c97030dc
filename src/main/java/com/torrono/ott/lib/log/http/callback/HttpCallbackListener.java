/*
 * Receives an HTTP request's result as a response string, or the exception on failure.
 */
package com.torrono.ott.lib.log.http.callback;

public interface HttpCallbackListener {

    void onFinish(String response);

    void onError(Exception e);
}
