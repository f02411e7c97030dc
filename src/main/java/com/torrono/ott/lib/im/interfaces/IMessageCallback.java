package com.torrono.ott.lib.im.interfaces;

/**
 * Receives a result for the callback id the caller registered; msg is always a string, sometimes
 * the literal "null".
 */
public interface IMessageCallback {
    /**
     * @param cbid 回调id
     * @param msg  回调信息
     */
    void pomeloCallback(int cbid, String msg);
}
