/*
 * startReceiving binds a UdpReceiver whose thread filters packets by sender. For the phone's
 * address, each packet goes to the listener and, while playing is set, to the AudioTrack.
 * startPlayback creates the track once and reuses it afterwards. stopPlayback halts output and
 * discards queued audio, and release drops both the receiver and the track. Playback state reaches
 * the receiver thread through the volatile flag and a local copy of the track.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic.stream;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;

/**
 * 一个手机麦克风的 PCM 通道：在分配的端口上接收该手机发来的 PCM（16 位小端、单声道、44.1kHz），
 * 每包交给 AudioDataListener；开启播放（麦克风开）时同时写入 AudioTrack 播出。
 */
public class AudioPlayer {
    private static final int SAMPLE_RATE = 44100;

    private UdpReceiver receiver;
    private AudioTrack audioTrack;
    private volatile boolean playing;
    private int port;

    public interface AudioDataListener {
        void onData(String host, byte[] data);
    }

    public void startReceiving(final String host, int port, final AudioDataListener listener) {
        // Restarting closes the previous receiver first, so its port is freed before the new bind.
        stopReceiving();
        this.port = port;
        receiver = new UdpReceiver();
        receiver.start(port, new PacketListener() {
            @Override
            public void onPacket(DatagramPacket packet) {
                // Packets from any other address, for example a second phone sending to this port,
                // are dropped.
                String from = ((InetSocketAddress) packet.getSocketAddress()).getAddress().getHostAddress();
                if (!from.equals(host)) {
                    return;
                }
                // UdpReceiver copies each datagram to its exact length, so the whole array is
                // audio.
                byte[] data = packet.getData();
                if (listener != null) {
                    listener.onData(host, data);
                }
                // The field is read once, so a concurrent release that nulls it cannot strike
                // between the check and the write.
                AudioTrack track = audioTrack;
                if (playing && track != null) {
                    track.write(data, 0, data.length);
                }
            }
        });
    }

    public void stopReceiving() {
        if (receiver != null) {
            receiver.stop();
            receiver = null;
        }
    }

    public synchronized void startPlayback() {
        if (audioTrack == null) {
            int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
        }
        audioTrack.play();
        playing = true;
    }

    public synchronized void stopPlayback() {
        // The flag is cleared first so the receiver thread stops writing before the track is
        // stopped.
        playing = false;
        if (audioTrack != null) {
            audioTrack.stop();
            // flush drops audio already queued, so the next startPlayback does not replay stale
            // samples.
            audioTrack.flush();
        }
    }

    public synchronized void release() {
        // After release, startPlayback builds a new track, but receiving needs a new
        // startReceiving.
        stopReceiving();
        playing = false;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    public int getPort() {
        return port;
    }
}
