/*
 * Stand-in: com.e.a.c.PomeloPacket, of the Pomelo websocket client library (obfuscated, no
 * served artifact): Data carries the JSON body of a response to its OnDataListener.
 */
package com.e.a.c;

import org.json.JSONObject;

public class PomeloPacket {
    public static class Data {
        private final JSONObject data;

        public Data(JSONObject data) {
            this.data = data;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
