/*
 * Runs a UDP control server for wireless mic clients. One UdpReceiver on the local port parses
 * JSON packets, and each accepted client gets its own AudioPlayer on a port taken from a pool of
 * five. Per-host state is kept in three maps: control port, last heartbeat time and AudioPlayer
 * session. A host counts as connected only while its port is positive and its heartbeat is fresh.
 * Most maps exist only between startServer and stopServer. startMic and stopMic toggle playback on
 * the sessions and on a thread that hands the newest PCM chunk to the DataCallback.
 */
package ott.torrono.com.ott.lib.media.interfaces.wifimic;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ott.torrono.com.ott.lib.media.interfaces.wifimic.stream.AudioPlayer;
import ott.torrono.com.ott.lib.media.interfaces.wifimic.stream.PacketListener;
import ott.torrono.com.ott.lib.media.interfaces.wifimic.stream.UdpReceiver;

public class UdpMicServer {
    /**
     * Maps a client host address to the AudioPlayer that receives its audio; startServer replaces
     * it with a fresh empty map.
     */
    private Map<String, AudioPlayer> sessions;

    // 本机监听
    private UdpReceiver udpSocket;
    private int localPort;
    /**
     * Maps a host to the time in milliseconds of its last 1201 heartbeat. A new client has no
     * entry until its first heartbeat arrives.
     */
    private Map<String, Long> lastHeartbeats;
    /**
     * Maps a host to the source port of its connect request, where replies, heartbeats and
     * messages go. disconnectClient sets it to 0 instead of removing it.
     */
    private Map<String, Integer> connectedPorts;

    /**
     * Never filled here. PcmDataListener only checks it for null, so audio chunks are ignored
     * before startServer and after stopServer.
     */
    private Hashtable<String, byte[]> clientBuffers;
    //正在处理连接请求的地址
    private List<String> connectingHosts;

    // 收集声卡数据使用
    private byte[] pcmBuffer;
    /**
     * Starts at 2048 and sizes pcmBuffer in startServer. A client's smaller buffer_size lowers it,
     * and nothing raises it again.
     */
    private int bufferSize = 2048;

    /**
     * Loop condition of the PcmCallbackRunner thread; it also stops startPcmCallback from starting
     * a second thread.
     */
    private volatile boolean pcmRunning;
    private volatile boolean pcmPaused;
    private volatile boolean pcmDataReady;
    /**
     * Set by PcmDataListener when a chunk is stored, and cleared by the runner when it delivers
     * one.
     */
    private volatile boolean pcmDataPending;

    /**
     * While true, newly connected clients start playback at once.
     */
    private volatile boolean micActive;

    private DataCallback pcmCallback;
    private ConnectionListener connectionListener;
    private MessageCallback messageCallback;
    private ErrorCallback errorCallback;
    // 记录已连接唱吧的端口
    private List<Integer> usedPorts;
    /**
     * Audio ports not yet handed out. allocatePort takes from the front and freePort appends, so
     * reuse rotates through the pool.
     */
    private List<Integer> freePorts;
    /**
     * Grows to the largest buffer_size any client has sent.
     */
    private int receiveBufferSize;

    public UdpMicServer(){
        connectingHosts = new ArrayList<>();
        sessions = new ConcurrentHashMap<>();
    }

    /**
     * The pool holds five consecutive ports from startDest. With startDest 9000, clients get 9000
     * to 9004, and a sixth concurrent connect is refused with 1203.
     */
    public void startServer(int port, int startDest) {
        localPort = port;

        udpSocket = new UdpReceiver();
        udpSocket.start(localPort, packetListener);

        clientBuffers = new Hashtable<String, byte[]>();
        connectedPorts = new HashMap<String, Integer>();
        sessions = new ConcurrentHashMap<>();
        lastHeartbeats = new HashMap<String, Long>();
        pcmBuffer = new byte[bufferSize];
        freePorts = new ArrayList<>();
        freePorts.add(startDest);
        freePorts.add(startDest+1);
        freePorts.add(startDest+2);
        freePorts.add(startDest+3);
        freePorts.add(startDest+4);
        usedPorts = new ArrayList<>();

    }

    /**
     * disconnectAll runs first, while the socket and maps still exist, so connected clients are
     * sent a 1203. The players are then released and the socket stopped. The PCM callback is kept,
     * and connectingHosts is emptied but not nulled.
     */
    public void stopServer() {
        disconnectAll();
        stopAll();
        if (udpSocket != null) {
            udpSocket.stop();
        }
        localPort = 0;
        connectionListener = null;
        errorCallback = null;
        messageCallback = null;

        if (clientBuffers != null) {
            clientBuffers.clear();
            clientBuffers = null;
        }
        if (connectedPorts != null) {
            connectedPorts.clear();
            connectedPorts = null;
        }
        if (lastHeartbeats != null) {
            lastHeartbeats.clear();
            lastHeartbeats = null;
        }
        if (connectingHosts != null){
            connectingHosts.clear();
        }

    }

    /**
     * Acts only when isClientConnected holds for host. It frees the audio port and stops the
     * session. It then sends a 1203 to the client's control port on a separate thread and joins
     * it, so the caller blocks until the send returns.
     */
    public void disconnectClient(final String host) {
        if (!TextUtils.isEmpty(host) && connectedPorts != null && this.isClientConnected(host)) {
            if (sessions != null) {
                AudioPlayer ap = sessions.get(host);
                if (ap != null) {
                    // 释放端口
                    freePort(ap.getPort());
                    ap.stopReceiving();
                    sessions.remove(host);
                }
            }
            try {
                InetAddress remoteAddr = InetAddress.getByName(host);
                InetSocketAddress remoteAddress = new InetSocketAddress(remoteAddr, connectedPorts.get(host));

                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("type", "connect");
                // 1203: 断开连接
                jsonObject.put("connect", 1203);
                byte[] buffer = jsonObject.toString().getBytes();
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length, remoteAddress);
                Thread sender = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        udpSocket.send(packet);
                    }
                });
                sender.start();
                try {
                    sender.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see the interruption.
                    Thread.currentThread().interrupt();
                }

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The key stays, with port 0, which isClientConnected treats as disconnected. An
            // incoming 1203 removes the key instead.
            connectedPorts.put(host, 0);
        }
    }

    /**
     * Stopping the mic first halts playback and the PCM thread before clients are dropped. The
     * final clear removes the 0 entries that disconnectClient leaves.
     */
    public void disconnectAll() {
        stopMic();
        if (connectedPorts != null) {
            Set<String> set = connectedPorts.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String host = iterator.next();
                disconnectClient(host);
            }
            connectedPorts.clear();
        }
    }

    /**
     * Returns false for an empty host, before startServer or after stopServer, or when the port is
     * missing or 0. Otherwise the last heartbeat must be under 9000 ms old: one at t=1000 still
     * counts at t=9999 but not at t=10000.
     */
    public boolean isClientConnected(String host) {
        if (TextUtils.isEmpty(host) || udpSocket == null || connectedPorts == null || lastHeartbeats == null) {
            return false;
        }
        Integer tmp = connectedPorts.get(host);
        Long tmp2 = lastHeartbeats.get(host);
        if (tmp == null || tmp <= 0 || tmp2 == null) {
            return false;
        }

        // 心跳超时
        if (System.currentTimeMillis() - tmp2 >= 9000) {
            return false;
        }
        return true;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void setPcmCallback(DataCallback pcmCallback) {
        this.pcmCallback = pcmCallback;
    }

    /**
     * The size is stored even without a socket but applied only when one exists; 0 is applied as
     * 2048.
     */
    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
        if (udpSocket != null) {
            Log.i("info","setReceiveBufferSize-->"+size+",UDPConsts.DEFAULT_BUFFER_SIZE->2048");
            udpSocket.setReceiveBufferSize(size == 0 ? 2048 : size);
        }
    }

    public void startMic() {
        Log.i("info", "start mic 1 ....");
        // The flag is set before the loop, so a session added later starts playback in the connect
        // handler.
        this.micActive = true;
        for (Map.Entry<String, AudioPlayer> entry : sessions.entrySet()) {
            AudioPlayer ap = entry.getValue();
            ap.startPlayback();
            Log.i("info", "start mic 2 ...." + ap.getPort());
        }
        startPcmCallback();
    }

    public void stopMic() {
        Log.i("info", "stop mic 1 ....");
        // Stops playback only; the sessions keep receiving and stay in the map.
        for (Map.Entry<String, AudioPlayer> entry : sessions.entrySet()) {
            AudioPlayer ap = entry.getValue();
            ap.stopPlayback();
            Log.i("info", "stop mic 2 ...." + ap.getPort());
        }
        this.micActive = false;

        stopPcmCallback();
    }

    public void stopAll() {
        for (Map.Entry<String, AudioPlayer> entry : sessions.entrySet()) {
            AudioPlayer ap = entry.getValue();
            ap.release();
        }
        this.micActive = false;

        stopPcmCallback();
    }

    public boolean isMicActive(){
        if (!micActive || sessions.size() == 0)
            return false;
        return true;
    }

    /**
     * The target host is the "ip" field. The type and message 1301 are written into the caller's
     * object before sending, and the send runs on a new thread that is not waited for. An
     * unconnected host, including one that has sent no heartbeat yet, an unknown host name (an
     * IOException) or a JSON failure goes to the error callback on this thread.
     */
    public void sendMessage(org.json.JSONObject jsonObject) {
        if (null == jsonObject || udpSocket == null
                || connectedPorts == null) {
            return;
        }
        try {
            String host = jsonObject.optString("ip");
            if (isClientConnected(host)) {
                InetAddress remoteAddr = InetAddress.getByName(host);
                InetSocketAddress remoteAddress = new InetSocketAddress(remoteAddr, connectedPorts.get(host));
                jsonObject.put("type", "message");
                jsonObject.put("message", 1301);
                Log.i("info","sendMessage-->"+jsonObject.toString());
                byte[] buffer = jsonObject.toString().getBytes();
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length, remoteAddress);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        udpSocket.send(packet);
                    }
                }).start();

            } else {
                notifyError(new Exception("target address client is not connected"));
            }
        } catch (org.json.JSONException e) {
            notifyError(e);
        } catch (IOException e) {
            notifyError(e);
        }
    }

    /**
     * Returns 0 when the pool is empty or missing, which the connect handler answers with 1203.
     * Example: pool [9000..9004] yields 9000, leaving [9001..9004] free and [9000] used.
     */
    private int allocatePort(){
        if (freePorts != null && freePorts.size()> 0){
            Integer part = freePorts.remove(0);
            if (part != null && part > 0){
                if (usedPorts != null){
                    usedPorts.add(part);
                }
                Log.i("info", "alloc pcm port : "+part);
                return part;
            }
        }
        return 0;
    }

    private void freePort(int port) {
        if (usedPorts == null || usedPorts.size() <= 0){
            return;
        }
        // The cast selects List.remove(Object), so the port value is removed rather than the
        // element at that index. A port not in usedPorts is not returned to the pool, so freeing
        // it twice adds it once.
        boolean result = usedPorts.remove((Integer)port);
        if (result && freePorts != null){
            Log.i("info","free pcm port : "+port);
            freePorts.add(port);
        }
    }

    /**
     * Echoes a 1201 to the client's control port on the calling thread.
     */
    private void sendHeartbeat(String host) {
        if (!isClientConnected(host) || connectedPorts == null) {
            return;
        }
        try {
            InetAddress remoteAddr = InetAddress.getByName(host);
            InetSocketAddress remoteAddress = new InetSocketAddress(remoteAddr, connectedPorts.get(host));

            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("type", "connect");
            // 1201: 心跳
            jsonObject.put("connect", 1201);
            byte[] buffer = jsonObject.toString().getBytes();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, remoteAddress);
            Log.i("info","sendHeartbeatPackage-->"+packet.toString());
            udpSocket.send(packet);
        } catch (org.json.JSONException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * At most one runner is started while the flag stays set.
     */
    private void startPcmCallback() {
        Log.i("info", "startPcmCallback in ");
        if (pcmRunning == false) {
            pcmRunning = true;
            new Thread(new PcmCallbackRunner()).start();
        }
    }

    /**
     * The runner exits at its next loop check, after at most one 50 ms sleep.
     */
    private void stopPcmCallback() {
        Log.i("info", "stopPcmCallback in ");
        pcmRunning = false;
    }

    /**
     * Runs on the caller's thread; errors are dropped when no callback is set.
     */
    private void notifyError(Exception e) {
        if (errorCallback != null)
            errorCallback.onError(e);
    }

    /**
     * Each datagram is decoded as one JSON object from its offset and length. Types other than
     * connect and message are ignored, and parse errors go to notifyError.
     */
    private PacketListener packetListener = new PacketListener() {
        @Override
        public void onPacket(DatagramPacket packet) {
            if (packet == null || packet.getLength() <= 0) {
                return;
            }

            byte[] buffer = packet.getData();
            String text = new String(buffer, packet.getOffset(), packet.getLength());
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(text);
                String messageType = jsonObject.optString("type");
                if ("connect".equals(messageType)) {

                    // Clients are keyed by the sender's IP string, so every packet from one
                    // address maps to the same session.
                    String remoteHost = packet.getAddress().getHostAddress();
                    int connectType = jsonObject.optInt("connect");
                    // 1202: 连接请求
                    if (1202 == connectType) {
                        try {
                            // A second request from a host still being handled is dropped without
                            // a reply.
                            if(connectingHosts.contains(remoteHost))
                                return;

                            connectingHosts.add(remoteHost);

                            int udpPort = 0;
                            // On a reconnect the host keeps its old audio port. The old player is
                            // stopped and removed, and the port is reused without touching the
                            // pool.
                            if (sessions != null && sessions.get(remoteHost) != null){
                                AudioPlayer ap = sessions.get(remoteHost);
                                udpPort = ap.getPort();
                                ap.stopReceiving();
                                ap.stopPlayback();
                                sessions.remove(remoteHost);
                            }
                            else {
                                udpPort = allocatePort();
                            }

                            InetSocketAddress remoteAddress = new InetSocketAddress(packet.getAddress(), packet.getPort());

                            org.json.JSONObject responseObject = new org.json.JSONObject();
                            responseObject.put("type", "connect");
                            Log.i("info","messageType 1 : "+remoteHost);
                            Log.i("info","messageType 2 : "+remoteHost+" ip : "+udpPort);

                            if (udpPort <= 0){
                                // 1203: 连接失败
                                responseObject.put("connect", 1203);
                            }
                            else{
                                boolean isChangeBufferSize = false;
                                // 1202: 连接成功
                                responseObject.put("connect", 1202);
                                responseObject.put("port", udpPort);

                                // Example: with bufferSize 2048 and receiveBufferSize 0, a client
                                // sending 1024 sets both to 1024. A later client sending 4096
                                // leaves bufferSize at 1024 and raises receiveBufferSize to 4096.
                                int receiveBSize = jsonObject.optInt("buffer_size");
                                if (receiveBSize > 0) {
                                    if (receiveBSize < bufferSize) {
                                        isChangeBufferSize = true;
                                        bufferSize = receiveBSize;
                                    }
                                    if (receiveBSize > receiveBufferSize) {
                                        receiveBufferSize = receiveBSize;
                                    }
                                }
                                setReceiveBufferSize(receiveBufferSize);
                                Log.i("info", "connect in 1。。。");
                                AudioPlayer audioPlayer = new AudioPlayer();
                                audioPlayer.startReceiving(remoteHost, udpPort, new PcmDataListener());
                                Log.i("info", "connect in 2。。。");

                                Log.i("info", "connect in 3。。。");

                                if (sessions != null) {
                                    sessions.put(remoteHost, audioPlayer);
                                }
                                if (connectedPorts != null) {
                                    // No heartbeat entry is made here, so isClientConnected stays
                                    // false for this host until its first 1201.
                                    connectedPorts.put(remoteHost, packet.getPort());
                                }

                                if (connectionListener != null) {
                                    connectionListener.onConnected(remoteHost);
                                }
                                Log.i("info", "isChangeBufferSize-->2:" + isChangeBufferSize);
                                //麦克风已开启时直接开始播放
                                if (micActive == true) {
                                    // When the mic is already on, the new client is heard
                                    // immediately rather than waiting for startMic.
                                    audioPlayer.startPlayback();
                                }
                            }
                            // The reply is sent to the request's own address and port for both
                            // outcomes; on failure it carries only the type and the 1203 code.
                            byte[] buffer2 = responseObject.toString().getBytes();
                            DatagramPacket packet2 = new DatagramPacket(buffer2, buffer2.length, remoteAddress);
                            udpSocket.send(packet2);
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        } finally {
                            connectingHosts.remove(remoteHost);
                        }
                    } else if (1203 == connectType) {
                        // 1203: 断开连接
                        Log.i("info","disconnect in : "+remoteHost);
                        // A 1203 from the client removes the port entry outright, frees the audio
                        // port and stops the session. When no sessions remain, micActive is
                        // cleared.
                        if (connectedPorts != null){
                            connectedPorts.remove(remoteHost);
                        }
                        if (sessions != null && sessions.get(remoteHost) != null){
                            AudioPlayer ap = sessions.get(remoteHost);
                            freePort(ap.getPort());

                            ap.stopReceiving();
                            ap.stopPlayback();
                            sessions.remove(remoteHost);
                        }
                        if (sessions != null && sessions.size() == 0){
                            micActive = false;
                        }
                        if (connectionListener != null) {
                            connectionListener.onDisconnected(remoteHost);
                        }
                    } else if (1201 == connectType) {
                        // 1201: 心跳
                        if (lastHeartbeats != null) {
                            // The arrival time is recorded before the echo, so the connection
                            // check in sendHeartbeat sees a fresh heartbeat.
                            lastHeartbeats.put(remoteHost, System.currentTimeMillis());
                        }

                        // 回复心跳包
                        sendHeartbeat(remoteHost);
                    }
                } else if ("message".equals(messageType)) {
                    int messageId = jsonObject.optInt("message");
                    // Confirmation packets, marked by 1303, are ignored. Otherwise only message
                    // ids 1301 and 1302 hand the raw text to messageCallback.
                    int isConfirmMessage = jsonObject.optInt("is_confirm_message");
                    // 1303: 确认消息
                    boolean isConfirm = (isConfirmMessage == 1303) ? true : false;

                    if (!isConfirm) {
                        if (1301 == messageId) {
                            if (messageCallback != null) {
                                messageCallback.onMessage(text);
                            }
                        } else if (1302 == messageId) {
                            if (messageCallback != null) {
                                messageCallback.onMessage(text);
                            }
                        }
                    }

                }
            } catch (org.json.JSONException e) {
                notifyError(e);
            }

        }

    };

    /**
     * Polls every 50 ms. When a chunk is pending, it delivers a clone of pcmBuffer so the callback
     * owns its copy. Chunks that arrive between polls overwrite each other, so only the newest is
     * delivered, and the callback runs on this thread.
     */
    private class PcmCallbackRunner implements Runnable {
        @Override
        public void run() {
            while (pcmRunning) {
                if (pcmDataPending == true) {
                    if (pcmDataReady == false) {
                        pcmDataPending = false;
                        if (pcmCallback != null) {
                            pcmCallback.onData(pcmBuffer.clone());
                        }
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The incoming array is stored by reference and copied only at delivery. Chunks are skipped
     * while pcmPaused is set.
     */
    private class PcmDataListener implements AudioPlayer.AudioDataListener {
        @Override
        public void onData(String remoteHost, byte[] data) {
            if (pcmPaused == true) {
                return;
            }

            if (!TextUtils.isEmpty(remoteHost) && data != null && clientBuffers != null && data.length > 0) {

                pcmDataReady = true;
                pcmBuffer = data;
                pcmDataPending = true;
                pcmDataReady = false;
            }
        }
    }

}
