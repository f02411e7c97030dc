/*
 * Told a client's host address when it connects or disconnects.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

public interface ConnectionListener {
    void onConnected(String address);

    void onDisconnected(String address);
}
