/*
 * Stand-in: com.common.bridge.core.api.BridgeBase is the HID health-device bridge of the vendor
 * hardware SDK (not served by any registry). HealthActivity only holds it as the JS object "hid",
 * which the SDK would inject; nothing in this app does.
 */
package com.common.bridge.core.api;

public class BridgeBase {
}
