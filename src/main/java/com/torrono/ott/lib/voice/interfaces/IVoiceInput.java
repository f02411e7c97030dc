/*
 * Operations to initialise a speech recognizer, set its app id and recognition options, start and
 * stop recognition, and release it.
 */
package com.torrono.ott.lib.voice.interfaces;

public interface IVoiceInput {
        void initIflytekInput();
        void releaseIflytekInput();
        void startRecog();
        void stopRecog();
        void setAppId(String appid);
        void setDWA(boolean value);
        void setTimeParams(String bos, String eos);
        void setHasPunctuation(boolean enable);
        void setOnlyNotifyAtEndOfSpeech(boolean on);
        void release();
    }
