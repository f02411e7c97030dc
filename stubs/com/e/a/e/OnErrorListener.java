/*
 * Stand-in: com.e.a.e.OnErrorListener of the Pomelo websocket client library (obfuscated, no
 * served artifact): told of a socket or protocol error.
 */
package com.e.a.e;

public interface OnErrorListener {
    void onError(Exception error);
}
