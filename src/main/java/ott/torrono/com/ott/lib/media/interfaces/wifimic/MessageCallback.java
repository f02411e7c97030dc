/*
 * Receives the raw JSON text of accepted incoming client messages.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

public interface MessageCallback {
    void onMessage(String message);
}
