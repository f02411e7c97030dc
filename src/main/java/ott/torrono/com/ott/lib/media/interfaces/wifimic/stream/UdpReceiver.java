/*
 * start binds the socket and runs a thread named after the port. The thread blocks in receive
 * until stop clears running and closes the socket, which makes receive throw and ends the loop. A
 * failed bind is only logged, and no thread starts.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic.stream;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * UDP 收发：绑定指定端口，在接收线程中把每个数据报（数据按实际长度复制）交给 PacketListener；
 * 发送使用同一个 socket。
 */
public class UdpReceiver {
    private static final String TAG = "UdpReceiver";
    /**
     * Largest UDP payload over IPv4: 65535 minus 8 bytes of UDP header and 20 bytes of IP header.
     */
    private static final int MAX_DATAGRAM = 65507;

    private DatagramSocket socket;
    private volatile boolean running;

    public void start(int port, final PacketListener listener) {
        try {
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            Log.e(TAG, "bind udp port " + port + " failed", e);
            return;
        }
        running = true;
        // The loop keeps its own reference, so stop nulling the field does not affect it.
        final DatagramSocket s = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[MAX_DATAGRAM];
                while (running) {
                    // A fresh packet is needed each time, since receive shrinks a packet's length
                    // to the last datagram received.
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        s.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    // Copying is needed because the next receive reuses the buffer.
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    // The listener runs on this thread, so a slow listener delays the next
                    // receive.
                    listener.onPacket(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            }
        }, "UdpReceiver-" + port).start();
    }

    public void send(DatagramPacket packet) {
        if (socket == null) {
            return;
        }
        try {
            socket.send(packet);
        } catch (IOException e) {
            Log.e(TAG, "send failed", e);
        }
    }

    public void setReceiveBufferSize(int size) {
        if (socket == null) {
            return;
        }
        try {
            socket.setReceiveBufferSize(size);
        } catch (SocketException e) {
            Log.e(TAG, "setReceiveBufferSize failed", e);
        }
    }

    public void stop() {
        running = false;
        // Closing wakes a blocked receive; clearing running alone would not.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
