package ott.lutongnet.com.ott.lib.media.interfaces.wifimic;

public interface MessageCallback {
    void onMessage(String message);
}
