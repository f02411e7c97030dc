/*
 * Stand-in: com.e.a.e.OnCloseListener of the Pomelo websocket client library (obfuscated, no
 * served artifact): told when the socket closes.
 */
package com.e.a.e;

public interface OnCloseListener {
    void onClose(int code, String reason, boolean remote);
}
