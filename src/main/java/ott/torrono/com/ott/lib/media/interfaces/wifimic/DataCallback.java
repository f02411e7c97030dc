/*
 * Receives a copy of the newest PCM chunk on the server's callback thread.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

public interface DataCallback {
    void onData(byte[] pcmData);
}
