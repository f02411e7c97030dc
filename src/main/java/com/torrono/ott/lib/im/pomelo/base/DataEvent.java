package com.torrono.ott.lib.im.pomelo.base;

import java.util.EventObject;

import org.c.JsonObject;

public class DataEvent extends EventObject {
    private JsonObject message;

    public JsonObject getMessage() {
        return this.message;
    }

    public void setMessage(JsonObject message) {
        this.message = message;
    }

    public DataEvent(Object source, JsonObject message) {
        super(source);
        this.message = message;
    }
}
