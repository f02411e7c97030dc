/*
 * Listener that follows a speech session from start to end. It receives volume changes and
 * recognized results with their source, error codes and messages split by stage, and generic
 * events with two ints and a Bundle.
 */
package com.torrono.ott.lib.voice.interfaces;

import android.os.Bundle;

public interface IVoiceCallback {
    void onFlytekBeginOfSpeech();

    void onFlytekEndOfSpeech();

    void onFlytekVolumeChanged(int i);

    void onFlytekSpeechResult(String result, String from);

    void onFlytekSpeechError(int errorCode, String errorMsg);

    void onFlytekInitError(int initCode, String errorMsg);

    void onFlytekListenError(int errorCode, String errorMsg);

    void onFlytekEvent(int eventType, int arg1, int arg2, Bundle obj);
}
