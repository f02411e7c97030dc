/*
 * Records microphone audio, or PCM bytes from WifiMicInteractor while a Wi-Fi microphone is
 * active, on a worker thread, and turns it into a volume level and a 0–14 note for karaoke
 * scoring. startRecord opens an AudioRecord and starts one of two runnables. The pitch runnable
 * reports volume per frame, runs a Hamming-windowed FFT, maps the frequency to a note adjusted by
 * key, offset and the expected pitch, and counts frames and matching frames. The decibel runnable
 * only reports volume about every 500 ms. Each loop runs while isRecording is set and its recorder
 * is still the current audioRecord, then stops and releases it.
 */
package com.torrono.ott.lib.grade;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.torrono.ott.lib.animation.grade.IRecordCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.dsp.fft.FFT;

import ott.torrono.com.ott.lib.media.interfaces.wifimic.WifiMicInteractor;

public class Record {

    private static int CHANNEL_CONFIG = 1; // 默认声道
    private static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 16位
    /**
     * Works as a threshold, not a maximum: readings below it are reported as 0 and give no note.
     * It is static, so the Wi-Fi value of 40 stays in effect for every instance afterwards.
     */
    private static int MAX_VOLUME = 30; //音量最小值

    private static final int SAMPLE_RATE = 44100;
    private static final String TAG = "AudioRecord";

    public int current = 0;
    private int pitch = 0;
    private int offset = 0;
    private int count = 0;
    private int countForMatch = 0;
    /**
     * The platform's minimum buffer size for 44.1 kHz 16-bit input. It is used as the AudioRecord
     * buffer, the decibel read length and the default frame size.
     */
    private int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);//最小缓冲区大小
    private int note;

    /**
     * Samples per pitch-analysis frame; once set to 4096 in Wi-Fi mode it stays at that value for
     * later runs of this instance.
     */
    private int FRAMES_PER_BUFFER = BUFFER_SIZE;

    private volatile boolean isRecording = false; // 录音状态
    private double frequency;

    private FFT fft;
    private String key = "";
    /**
     * Each runnable captures the instance that was current when it was created. It exits as soon
     * as this field points elsewhere, so a newer recorder takes over without the two sharing one
     * AudioRecord.
     */
    private volatile AudioRecord audioRecord;
    private boolean hasVoice = false;

    IRecordCallback recordCallback;
    int volume = 0;
    /**
     * Used only as a timed 500 ms pause between decibel readings.
     */
    private Object mLock = new Object();

    Record() {

    }

    public void setCurrent(int current) {
        this.current = current;
    }

    void setKey(String key) {
        this.key = key;
    }

    /**
     * mode 0 : 调音
     * 其他 : 调分贝
     *
     * @param mode
     */
    synchronized void startRecord(int mode) {
        // Being synchronized and checking isRecording keeps a second recorder from being opened
        // while one is running.
        if (!isRecording) {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE,               //录音的采样频率
                    CHANNEL_CONFIG,       //录音的声道
                    AUDIO_FORMAT,             //量化的精度
                    BUFFER_SIZE
            );

            // On failure the recorder is released and the field is cleared. isRecording stays
            // false, so a later call can try again.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e("sound", "mAudioRecord初始化失败");
                audioRecord.release();
                audioRecord = null;
                return;
            }
            isRecording = true;

            if (mode == 0) {
                new Thread(new PitchRecodeRunnable()).start();
            } else {
                new Thread(new DecibelRunnable()).start();
            }
        }
    }

    public double getFrequency() {
        return frequency;
    }

    public int getNote() {
        return note;
    }

    public boolean isRecording() {
        return isRecording;
    }

    int getVolume() {
        return volume;
    }

    void setRecording(boolean recording) {
        isRecording = recording;
    }

    void setPitch(int pitch) {
        this.pitch = pitch;
    }

    int getCount() {
        return count;
    }

    int getCountForMatch() {
        return countForMatch;
    }

    /**
     * Resets the per-segment frame counters and the voice flag. Callers read getCount and
     * getCountForMatch before clearing.
     */
    void countClear() {
        this.count = 0;
        this.countForMatch = 0;
        hasVoice = false;
    }

    public boolean isHasVoice() {
        return hasVoice;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    private short[] toShortArray(byte[] src) {
        if (src == null) {
            return null;
        }
        // An odd trailing byte is dropped: 7 bytes yield 3 little-endian 16-bit samples.
        int count = src.length >> 1;
        ShortBuffer sb = ByteBuffer.wrap(src, 0, src.length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] dest = new short[count];
        sb.get(dest, 0, count);
        return dest;
    }

    /**
     * 调音
     */
    public class PitchRecodeRunnable implements Runnable {

        private final AudioRecord recorder = audioRecord;

        @Override
        public void run() {
            recorder.startRecording();
            // The Wi-Fi frame size and threshold are set before the FFT and buffers are sized, so
            // all three agree.
            if(WifiMicInteractor.isActive()) {
                FRAMES_PER_BUFFER = 4096;
                MAX_VOLUME = 40;
            }
            volume = 0;
            fft = new FFT(FRAMES_PER_BUFFER);

            short[] audioBuffer = new short[FRAMES_PER_BUFFER];
            double[] valores = new double[FRAMES_PER_BUFFER];
            double[] transform = new double[FRAMES_PER_BUFFER * 2];//实部、虚部

            try {
                while (isRecording && recorder == audioRecord) {
                    int readLength = 0;
                    short[] shortData = null;
                    if(!WifiMicInteractor.isActive()) {
                        readLength = recorder.read(audioBuffer, 0, FRAMES_PER_BUFFER);
                        AnalysisUtils.calc1(audioBuffer, 0, FRAMES_PER_BUFFER);
                        shortData = audioBuffer;
                    } else {
                        byte[] data = WifiMicInteractor.getPcmData();
                        // When no Wi-Fi data is waiting, the loop retries after 10 ms without
                        // calling the callback or counting a frame.
                        if(data == null || data.length == 0) {
                            volume = 0;
                            Thread.sleep(10);
                            continue;
                        }
                        shortData = toShortArray(data);
                        WifiMicInteractor.clearPcmData();
                        readLength = shortData.length;
                        // At most FRAMES_PER_BUFFER samples go into the analysis buffer, while
                        // volume below is computed over all of shortData.
                        System.arraycopy(shortData, 0, audioBuffer, 0, Math.min(audioBuffer.length, shortData.length));
                        AnalysisUtils.calc1(audioBuffer, 0, readLength);
                    }

                    long totalAudio = 0;
                    for (short s : shortData) {
                        totalAudio += (s * s);
                    }

                    if (readLength != 0) {
                        // The volume is 20·log10 of the RMS in dB, using long division before the
                        // widening. Samples all at 1000 give a mean of 1,000,000, an RMS of 1000
                        // and 60.
                        double mean = totalAudio / readLength;
                        volume = (int) (20 * Math.log10(Math.sqrt(mean)));
                    } else {
                        volume = 0;
                    }

                    // Silence gives log10(0) = -Infinity, which the int cast turns into
                    // Integer.MIN_VALUE, so it is clamped to 0 here.
                    if (volume < 0) {
                        volume = 0;
                    }

                    // recordCallback must be set before recording starts. Values are reported as 0
                    // below the threshold and capped at 100.
                    if (volume < MAX_VOLUME) {
                        recordCallback.onRecord(0);
                    } else if (volume > 100) {
                        recordCallback.onRecord(100);
                    } else {
                        recordCallback.onRecord(volume);
                    }

                    AnalysisUtils.convertToDouble(audioBuffer, valores);//声音值转换成double
                    valores = AnalysisUtils.addHamming(valores);//使用汉明窗

                    // The FFT input interleaves real and imaginary parts, so transform holds 2·N
                    // values, with every imaginary part 0.
                    for (int k = 0; k < audioBuffer.length; k++) {
                        transform[k * 2] = valores[k];//real
                        transform[k * 2 + 1] = 0;     //imag
                    }

                    fft.forward(transform);
                    frequency = AnalysisUtils.devuelvePitch(transform, SAMPLE_RATE);

                    // Frequencies outside 100–1200 Hz or quiet frames count as no note (0) and
                    // leave hasVoice unchanged.
                    if (frequency < 100 || frequency > 1200 || volume < MAX_VOLUME) {
                        note = 0;
                    } else {
                        hasVoice = true;
                        note = AnalysisUtils.CalculationIndex2(frequency);
                        paresNote();
                    }

                    // Confines any voiced result to 1–14; 0 is kept as the marker for no note.
                    if (note < 0) {
                        note = 1;

                    } else if (note > 14) {
                        note = 14;
                    }

                    // countForMatch counts frames whose note equals the expected pitch, while
                    // count counts every analyzed frame, so their ratio is the match rate.
                    if (note != 0 && note == pitch) {
                        countForMatch++;
                    }
                    count++;

                    Thread.sleep(10); // 每10ms取一个声音

                }

                //释放资源
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The recorder is always stopped and released. The field is cleared only under the
                // same lock as startRecord, and only if it still holds this recorder, so a newer
                // one is untouched.
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                    synchronized (Record.this) {
                        if (audioRecord == recorder) {
                            audioRecord = null;
                        }
                    }
                }
            }
        }

    }

    /**
     * 将识别到的音符折算到 0 - 14
     */
    private void paresNote() {

        // Folds the index from CalculationIndex2: below 21 it keeps note % 7, from 21 to 34 it
        // becomes note − 21, and at 35 or more note % 7 + 7. So 24 gives 3, 30 gives 9 and 40
        // gives 12.
        if (note / 7 < 3) {
            note = note % 7;
        } else if (note / 7 >= 3 && note / 7 <= 4) {
            note = note % 7 + (note / 7 - 3) * 7;
        } else {
            note = note % 7 + 7;
        }

        // Both the key shift and the offset are applied only when a key has been set.
        if (!key.isEmpty()) {
            reviseByKey(key);
        }

        // A nonzero note whose degree (mod 7) is within one of the expected pitch's degree snaps
        // to that pitch. With pitch 10 (degree 3), a note of 4 becomes 10.
        if (note == 0) {
            note = 0;
        } else if (Math.abs(note % 7 - pitch % 7) < 2) { //和label比较，存在则调成标签音
            note = pitch;
        }

    }

    private void reviseByKey(String key) {
        // Shifts the note by a fixed amount per key name, with the sharp and flat spellings
        // grouped. An unknown key leaves the note as it is, but the offset is still added below.
        // With key "A", note 5 and offset 2, the result is 10.
        switch (key) {
            case "C#":
            case "#C":
            case "C":
                note += 1;
                break;
            case "bD":
            case "Db":
            case "D":
            case "D#":
            case "#D":

                break;
            case "bE":
            case "Eb":
            case "E":
                note -= 1;
                break;
            case "bB":
            case "Bb":
            case "B":
                note += 2;
                break;
            case "bA":
            case "Ab":
            case "A":
            case "A#":
            case "#A":
                note += 3;
                break;
            case "Gb":
            case "G#":
            case "#G":
                note -= 3;
                break;
            case "bG":
            case "G":
                note -= 3;
                break;
            case "F#":
            case "#F":
            case "F":
                note -= 2;
                break;
            default:
                break;
        }
        note += offset;
    }

    public void setRecordCallback(IRecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public class DecibelRunnable implements Runnable {

        private final AudioRecord recorder = audioRecord;

        @Override
        public void run() {
            try {
                volume = 0;
                //通过缓冲区接收录音线程写入的音频数据
                recorder.startRecording();

                short[] buffer = new short[BUFFER_SIZE];

                while (isRecording && recorder == audioRecord) {

                    // While a Wi-Fi microphone is active nothing is read or reported; the loop
                    // just checks again every 2 s.
                    if(WifiMicInteractor.isActive()) {
                        Thread.sleep(2000);
                        continue;
                    }

                    int readSize = recorder.read(buffer, 0, BUFFER_SIZE);
                    long totalAudio = 0;
                    for (short s : buffer) {
                        totalAudio += (s * s);
                    }

                    if (readSize != 0) {
                        // Gives 10·log10 of the mean power. A mean of 1,000,000 gives 60.
                        double mean = (double) totalAudio / readSize;
                        volume = (int) (10 * Math.log10(mean));
                    } else {
                        volume = 0;
                    }

                    // Values below 15 are treated as silence, and those above 30 are raised by 15.
                    // Anything outside 0–100 afterwards becomes 0: 40 gives 55, but 90 gives 105
                    // and so 0.
                    if (volume < 15) {
                        volume = 0;
                    }

                    if (volume > 30) {
                        volume += 15;
                    }

                    if (volume > 100 || volume < 0) {
                        volume = 0;
                    }

                    // 更新界面
                    recordCallback.onRecord(volume);

                    synchronized (mLock) {
                        try {
                            // Waits up to 500 ms between reports. An interrupt is only logged and
                            // the loop continues.
                            mLock.wait(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure ends the loop, and finally still stops and releases the recorder.
                Log.e(TAG, "decibel recording failed", e);
            } finally {
                //释放资源
                recorder.stop();
                recorder.release();
                synchronized (Record.this) {
                    if (audioRecord == recorder) {
                        audioRecord = null;
                    }
                }
            }
        }

    }

}
