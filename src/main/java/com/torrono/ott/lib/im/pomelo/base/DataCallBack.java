/*
 * A single callback that receives a response payload as a JSON object.
 */
package com.torrono.ott.lib.im.pomelo.base;

import org.json.JSONObject;

public interface DataCallBack {
    void responseData(JSONObject data);
}
