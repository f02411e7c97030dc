/*
 * Stand-in: com.common.bridge.core.api.BridgeTag is the vendor hardware SDK's callback that hands
 * HID device data (JSON text) to the app.
 */
package com.common.bridge.core.api;

public interface BridgeTag {

    void hidCallBack(String json);
}
