/*
 * Drives WifiMicInteractor over real UDP sockets on loopback, with a DatagramSocket playing the
 * phone: JSON control messages go to one port and raw PCM goes to the other. The tests check the
 * JSON replies, the events the listener records and the static audio state. Each test stops the
 * server in finally so no socket stays bound for the next test.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WifiMicInteractorTest {

    @Test
    public void phoneConnectsTalksSendsPcmAndIsDisconnected() throws Exception {
        // Listener callbacks may run on a server thread while the test thread polls contains, so
        // the list must tolerate concurrent reads and writes.
        final List<String> events = new CopyOnWriteArrayList<>();
        WifiMicInteractor mic = WifiMicInteractor.getInstance(new WifiMicListener() {
            @Override public void onWifiMicReceiveData(String buffer) { events.add("data " + buffer); }
            @Override public void onWifiMicConnected(String ip) { events.add("connected " + ip); }
            @Override public void onWifiMicDisconnected(String ip) { events.add("disconnected " + ip); }
            @Override public void onWifiMicError(String errorInfo) { events.add("error " + errorInfo); }
        });
        int port = freePort();
        int pcmPort = freePort();
        mic.startServer(port, pcmPort);
        try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            phone.setSoTimeout(5000);
            send(phone, port, "{\"type\":\"connect\",\"connect\":1202,\"buffer_size\":1024}");
            JSONObject reply = receive(phone);
            assertEquals(1202, reply.getInt("connect"));
            assertEquals(pcmPort, reply.getInt("port"));
            assertTrue(events.contains("connected 127.0.0.1"));

            // A second connect with code 1201 must be answered with the same code and leave the
            // client marked as connected.
            send(phone, port, "{\"type\":\"connect\",\"connect\":1201}");
            assertEquals(1201, receive(phone).getInt("connect"));
            assertTrue(mic.isClientConnected("127.0.0.1"));

            String message = "{\"type\":\"message\",\"message\":1301,\"is_confirm_message\":0,\"song\":\"a\"}";
            send(phone, port, message);
            // Messages reach the listener asynchronously, so the test polls until the exact JSON
            // text has been passed through.
            await(() -> events.contains("data " + message));

            // mic on: 16-bit PCM at amplitude 10000 reads as 20*log10(10000) = 80
            mic.startMic();
            byte[] pcm = new byte[1024];
            // The samples are little-endian: 10000 is 0x2710, so each byte pair is 0x10 then 0x27,
            // giving 512 equal samples.
            for (int i = 0; i < pcm.length; i += 2) {
                pcm[i] = (byte) (10000 & 0xff);
                pcm[i + 1] = (byte) (10000 >> 8);
            }
            phone.send(new DatagramPacket(pcm, pcm.length, InetAddress.getLoopbackAddress(), pcmPort));
            await(() -> WifiMicInteractor.getPcmData() != null);
            assertTrue(WifiMicInteractor.isActive());
            assertEquals(pcm.length, WifiMicInteractor.getPcmData().length);
            assertEquals(80, WifiMicInteractor.consumeVolume());
            // Reading the volume clears it, so a second read with no new audio gives 0.
            assertEquals(0, WifiMicInteractor.consumeVolume());

            mic.disconnectClient("127.0.0.1");
            // Disconnecting from the host side is expected to send the phone code 1203.
            assertEquals(1203, receive(phone).getInt("connect"));
        } finally {
            mic.stopServer();
        }
        assertTrue(!WifiMicInteractor.isActive());
    }

    @Test
    public void micTurnedOnBeforeThePhoneConnectsIsOnForIt() throws Exception {
        WifiMicInteractor mic = WifiMicInteractor.getInstance(null);
        int port = freePort();
        int pcmPort = freePort();
        mic.startServer(port, pcmPort);
        try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            phone.setSoTimeout(5000);
            // The mic is switched on before any client exists; the connect that follows must still
            // leave it active.
            mic.startMic();
            send(phone, port, "{\"type\":\"connect\",\"connect\":1202,\"buffer_size\":1024}");
            assertEquals(1202, receive(phone).getInt("connect"));
            assertTrue(WifiMicInteractor.isActive());
        } finally {
            mic.stopServer();
        }
    }

    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void send(DatagramSocket socket, int port, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
    }

    private static JSONObject receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.receive(packet);
        return new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, then asserts once more so that a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
