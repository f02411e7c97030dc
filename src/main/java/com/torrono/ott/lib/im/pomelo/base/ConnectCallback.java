/*
 * Callbacks a caller implements to hear about connection open, close and error events.
 */
package com.torrono.ott.lib.im.pomelo.base;

import b.a.ConnectError;

public interface ConnectCallback {
    void onConnect();

    void onDisConnect();

    void onError(ConnectError error);
}
