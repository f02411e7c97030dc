/*
 * Stand-in: com.e.a.e.OnDataListener of the Pomelo websocket client library (obfuscated, no
 * served artifact): told of the response to a request (emit).
 */
package com.e.a.e;

import com.e.a.c.PomeloPacket;

public interface OnDataListener {
    void onData(PomeloPacket.Data message);
}
