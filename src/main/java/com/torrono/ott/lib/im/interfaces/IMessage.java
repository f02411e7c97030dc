/*
 * Declares the calls a messaging client offers: connecting by host and port, requests with reply
 * ids, one-way informs, route listeners, a connection-state query, disconnecting and clearing
 * listeners.
 */
package com.torrono.ott.lib.im.interfaces;

import org.json.JSONObject;

public interface IMessage {

    /**
     * The three state names; PomeloOption declares the same values as its own constants.
     */
    String STATE_CONNECTED = "connected";
    String STATE_CONNECTING = "connecting";
    String STATE_DISCONNECTED = "disconnected";

    void init(String options, int successCb, int errorCb);

    void initConnect(String host, int port, int successCbid, int failCbid);

    void request(String route, String msg, int cbid);

    void request(String route, JSONObject msg, int cbid);

    void inform(String route, String msg);

    void inform(String route, JSONObject data);

    void on(String route, int cbid);

    boolean isConnected();

    void disConnect();

    void disconnect();

    void resetListeners();

    void releaseListener();

}
