/*
 * Stand-in: com.e.a.e.OnHandshakeListener of the Pomelo websocket client library (obfuscated,
 * no served artifact): told of the handshake the server accepted (code 200).
 */
package com.e.a.e;

import org.json.JSONObject;

public interface OnHandshakeListener {
    void onSuccess(PomeloClient client, JSONObject message);
}
