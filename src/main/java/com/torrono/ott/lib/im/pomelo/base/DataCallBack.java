package com.torrono.ott.lib.im.pomelo.base;

import org.c.JsonObject;

public interface DataCallBack {
    void responseData(JsonObject data);
}
