/*
 * Stand-in: com.e.a.c.PacketUtil, the package layer of the Pomelo websocket client library
 * (obfuscated, no served artifact). A package is a type byte (1 handshake, 2 handshake ack,
 * 3 heartbeat, 4 data, 5 kick), a 3-byte big-endian body length, then the body.
 */
package com.e.a.c;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PacketUtil {
    private static final int HEAD_LENGTH = 4;

    public static byte[] encode(int type, byte[] body) {
        int length = body == null ? 0 : body.length;
        byte[] buffer = new byte[HEAD_LENGTH + length];
        buffer[0] = (byte) type;
        buffer[1] = (byte) (length >> 16);
        buffer[2] = (byte) (length >> 8);
        buffer[3] = (byte) length;
        if (body != null) {
            System.arraycopy(body, 0, buffer, HEAD_LENGTH, length);
        }
        return buffer;
    }

    public static Packet decode(byte[] buffer) {
        int length = (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
        return new Packet(buffer[0], Arrays.copyOfRange(buffer, HEAD_LENGTH, HEAD_LENGTH + length));
    }

    public static byte[] toBytes(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static String toStr(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static class Packet {
        private final int type;
        private final byte[] body;

        Packet(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public int getType() {
            return type;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
