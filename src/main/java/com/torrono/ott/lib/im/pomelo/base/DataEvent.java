/*
 * An event object that carries a JSON message along with its source; the setter can replace the
 * message after construction.
 */
package com.torrono.ott.lib.im.pomelo.base;

import java.util.EventObject;

import org.json.JSONObject;

public class DataEvent extends EventObject {
    private JSONObject message;

    public JSONObject getMessage() {
        return this.message;
    }

    public void setMessage(JSONObject message) {
        this.message = message;
    }

    public DataEvent(Object source, JSONObject message) {
        super(source);
        this.message = message;
    }
}
