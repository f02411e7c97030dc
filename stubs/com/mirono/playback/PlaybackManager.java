/*
 * Stand-in for the Mirono SDK's PlaybackManager (vendor library, not served), which runs the
 * native local playback proxy. No proxy can run here: this keeps the handler and the state that
 * start/stop/resume set, so isPlaying answers as the SDK's proxy check expects.
 */
package com.mirono.playback;

import android.content.Context;

public class PlaybackManager {
    private static final PlaybackManager instance = new PlaybackManager();
    private PlaybackHandler handler;
    private boolean playing;

    public static PlaybackManager getInstance() {
        return instance;
    }

    public synchronized void setup(PlaybackHandler handler, Context context) {
        this.handler = handler;
    }

    public synchronized void start() {
        playing = handler != null;
    }

    public synchronized void resume() {
        start();
    }

    public synchronized void stop() {
        playing = false;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }
}
