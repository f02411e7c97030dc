/*
 * Stand-in for the set-top box's karaoke device (the vendor's mixer of microphone and music, with
 * its recorder; no jar to be had), behind the project's IKaraoke. It keeps the volumes and reverb
 * mode it is given and reads them back, and its recorder writes the microphone's 16-bit mono PCM,
 * as AudioRecord delivers it, to the file it is given.
 */
package com.torrono.ott.lib.karaoke.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.torrono.ott.lib.karaoke.interfaces.IKaraoke;

import java.io.FileOutputStream;
import java.io.IOException;

public class KaraokeDevice implements IKaraoke {
    private static final int RATE = 44100;

    private int mMusicVolume;
    private int mMicVolume;
    private int mReverbMode;
    private AudioRecord mRecorder;
    private Thread mWriter;
    private volatile boolean mRecording;

    @Override
    public void init(Context ctx) {
        init(ctx, mMusicVolume, mMicVolume);
    }

    @Override
    public void init(Context ctx, int defaultMusicVolume, int defaultMicVolume) {
        mMusicVolume = defaultMusicVolume;
        mMicVolume = defaultMicVolume;
    }

    @Override
    public void start(Context ctx) {
        // the box mixes the microphone into the music in its hardware; there is none here
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        stop();
        releaseRecorder();
    }

    @Override
    public int getMusicVolume() {
        return mMusicVolume;
    }

    @Override
    public void setMusicVolume(int vol) {
        mMusicVolume = vol;
    }

    @Override
    public void setReverbMode(int vol) {
        mReverbMode = vol;
    }

    @Override
    public int getReverbMode() {
        return mReverbMode;
    }

    @Override
    public int getMicVolume() {
        return mMicVolume;
    }

    @Override
    public void setMicVolume(int vol) {
        mMicVolume = vol;
    }

    @Override
    public void startRecorder(final String filePath) {
        if (mRecorder == null) {
            initRecorder();
        }
        stopRecorder();
        mRecorder.startRecording();
        mRecording = true;
        mWriter = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)];
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    while (mRecording) {
                        int read = mRecorder.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "karaoke-recorder");
        mWriter.start();
    }

    @Override
    public void stopRecorder() {
        if (mWriter != null) {
            mRecording = false;
            try {
                mWriter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWriter = null;
            mRecorder.stop();
        }
    }

    @Override
    public void initRecorder() {
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
    }

    @Override
    public void releaseRecorder() {
        stopRecorder();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
