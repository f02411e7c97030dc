/*
 * Receives each datagram read by UdpReceiver, on its receive thread.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic.stream;

import java.net.DatagramPacket;

public interface PacketListener {
    void onPacket(DatagramPacket packet);
}
