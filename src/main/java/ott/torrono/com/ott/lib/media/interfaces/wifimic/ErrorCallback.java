/*
 * Receives exceptions from packet parsing or sending, on the thread where they occur.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

public interface ErrorCallback {
    void onError(Exception e);
}
