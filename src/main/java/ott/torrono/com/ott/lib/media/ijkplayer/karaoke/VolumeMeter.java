/*
 * Samples the microphone on a background thread and exposes a loudness level from 0 to 100. start
 * creates an 8 kHz, 16-bit AudioRecord and runs a RecordingTask bound to it. The task reads a
 * buffer, computes the level, pauses 500 ms and repeats while recording stays true and the
 * recorder field still holds its instance. setRecording(false) ends the loop; the task then stops
 * and releases its recorder.
 */
package ott.torrono.com.ott.lib.media.ijkplayer.karaoke;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class VolumeMeter {

    /**
     * Written by the recording thread and read through getLevel by the scoring thread.
     */
    public int level = 0;
    private Object lock = new Object();
    private volatile AudioRecord recorder;
    private volatile boolean recording ;
    private static final int SAMPLE_RATE = 8000;
    private static final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

    public void start() {

        // A second start while recording only logs and keeps the current recorder.
        if(recording) {
            Log.e("AudioRecord", "正在录制");
        }else{
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
            if (recorder == null) Log.e( "sound", "mAudioRecord初始化失败" );
            recording = true;
            new Thread(new RecordingTask()).start();
        }
    }
    public int getLevel() {
        return level;
    }
    public void setRecording(boolean recording) {
        this.recording = recording;
    }
    public class RecordingTask implements Runnable {

        /**
         * Captured at construction, so the task keeps its own recorder even if start later
         * replaces the field.
         */
        private final AudioRecord rec = recorder;

        public void run() {

            try {
                rec.startRecording();
                short[] buffer = new short[bufferSize];
                while (recording && recorder == rec) {
                    int length = rec.read(buffer, 0, bufferSize);
                    long v = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    // mean energy in decibels, clamped to a 0..100 level
                    level = (int) (Math.log10((double) v / length) * 10) ;
                    if (level <15) {
                        level = 0;
                    }
                    if (level > 30) {
                        level = level + 15;
                    }
                    if (level > 100 || level < 0) {
                        level = 0;
                    }
                    // Nothing in this class notifies the lock, so this works as a 500 ms pause
                    // between readings.
                    synchronized (lock) {
                        try { lock.wait(500); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
                // The recorder is stopped and released however the loop ends; an error also
                // resets recording.
            }catch (Exception e) {
                Log.e("AudioRecord", "recording failed", e);
                // The flag is reset only if this task still owns the field, so an older task's
                // failure does not stop a newer recording.
                if (recorder == rec) recording = false;
            } finally {
                try { rec.stop(); } catch (Exception e) { }
                rec.release();
                // The field is cleared only if it still holds this task's recorder, leaving a
                // newer one in place.
                if (recorder == rec) recorder = null;
            }
        }
    }
}
