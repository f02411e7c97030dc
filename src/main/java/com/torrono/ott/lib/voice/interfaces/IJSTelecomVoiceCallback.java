/*
 * Single-method callback that delivers one int value, cooType, to its implementer.
 */
package com.torrono.ott.lib.voice.interfaces;

public interface IJSTelecomVoiceCallback {
    void onJSTelecomVoiceCallback(int cooType);
}
