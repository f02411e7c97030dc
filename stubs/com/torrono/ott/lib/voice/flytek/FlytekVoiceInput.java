/*
 * Stand-in for the iFlytek voice input SDK (speech dictation; vendor, not served by any registry),
 * behind the project's IVoiceInput. It listens through the platform's SpeechRecognizer and hands
 * what it hears to the IVoiceCallback: begin and end of speech, volume, results (partial ones
 * too, unless only the end is to be notified) and errors. It is used on the main thread.
 */
package com.torrono.ott.lib.voice.flytek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.torrono.ott.lib.voice.interfaces.IVoiceCallback;
import com.torrono.ott.lib.voice.interfaces.IVoiceInput;

import java.util.ArrayList;

public class FlytekVoiceInput implements IVoiceInput, RecognitionListener {
    private final Context mContext;
    private final IVoiceCallback mCallback;
    private SpeechRecognizer mRecognizer;
    private boolean mOnlyNotifyAtEnd;

    public FlytekVoiceInput(Context context, IVoiceCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void initIflytekInput() {
        if (mRecognizer == null) {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(this);
        }
    }

    @Override
    public void releaseIflytekInput() {
        release();
    }

    @Override
    public void startRecog() {
        initIflytekInput();
        mRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, !mOnlyNotifyAtEnd));
    }

    @Override
    public void stopRecog() {
        if (mRecognizer != null) {
            mRecognizer.stopListening();
        }
    }

    // the iFlytek engine's own settings; the platform's recogniser takes none of them
    @Override
    public void setAppId(String appid) {
    }

    @Override
    public void setDWA(boolean value) {
    }

    @Override
    public void setTimeParams(String bos, String eos) {
    }

    @Override
    public void setHasPunctuation(boolean enable) {
    }

    @Override
    public void setOnlyNotifyAtEndOfSpeech(boolean on) {
        mOnlyNotifyAtEnd = on;
    }

    @Override
    public void release() {
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
        mCallback.onFlytekBeginOfSpeech();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        mCallback.onFlytekVolumeChanged((int) rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        mCallback.onFlytekEndOfSpeech();
    }

    @Override
    public void onError(int error) {
        mCallback.onFlytekSpeechError(error, "SpeechRecognizer error " + error);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        mCallback.onFlytekSpeechResult(texts == null || texts.isEmpty() ? "" : texts.get(0), "");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        onResults(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        mCallback.onFlytekEvent(eventType, 0, 0, params);
    }
}
