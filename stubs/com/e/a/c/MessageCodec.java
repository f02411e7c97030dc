/*
 * Stand-in: com.e.a.c.MessageCodec, the message layer of the Pomelo websocket client library
 * (obfuscated, no served artifact). A message is a flag byte (type << 1 | compressRoute; type
 * 0 request, 1 notify, 2 response, 3 push), a base-128 id (request, response), the route
 * (request, notify, push: a length byte and UTF-8, or a 2-byte dictionary code), then the body.
 */
package com.e.a.c;

import com.e.a.a.CodecException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class MessageCodec {
    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_PUSH = 3;

    public static byte[] encode(int id, int type, int compressRoute, String route, byte[] body)
            throws CodecException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type << 1 | compressRoute);
        if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
            do {
                int low = id & 0x7f;
                id >>>= 7;
                out.write(id != 0 ? low | 0x80 : low);
            } while (id != 0);
        }
        if (type != TYPE_RESPONSE) {
            if (compressRoute == 1) {
                int code = Integer.parseInt(route);
                out.write(code >> 8 & 0xff);
                out.write(code & 0xff);
            } else {
                byte[] bytes = PacketUtil.toBytes(route);
                if (bytes.length > 255) {
                    throw new CodecException("route max length is overflow: " + route);
                }
                out.write(bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        if (body != null) {
            out.write(body, 0, body.length);
        }
        return out.toByteArray();
    }

    public static Message decode(byte[] buffer) throws CodecException {
        try {
            int offset = 0;
            int flag = buffer[offset++] & 0xff;
            int compressRoute = flag & 0x1;
            int type = flag >> 1 & 0x7;
            int id = 0;
            if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
                int m;
                int shift = 0;
                do {
                    m = buffer[offset++] & 0xff;
                    id |= (m & 0x7f) << shift;
                    shift += 7;
                } while (m >= 0x80);
            }
            String route = null;
            if (type != TYPE_RESPONSE) {
                if (compressRoute == 1) {
                    route = String.valueOf((buffer[offset] & 0xff) << 8 | buffer[offset + 1] & 0xff);
                    offset += 2;
                } else {
                    int length = buffer[offset++] & 0xff;
                    route = PacketUtil.toStr(Arrays.copyOfRange(buffer, offset, offset + length));
                    offset += length;
                }
            }
            return new Message(id, route, Arrays.copyOfRange(buffer, offset, buffer.length));
        } catch (IndexOutOfBoundsException e) {
            throw new CodecException("message too short: " + buffer.length + " bytes");
        }
    }

    public static class Message {
        private final int id;
        private final String route;
        private final byte[] bodyBytes;
        private JSONObject body;

        Message(int id, String route, byte[] bodyBytes) {
            this.id = id;
            this.route = route;
            this.bodyBytes = bodyBytes;
        }

        public int getId() {
            return id;
        }

        public String getRoute() {
            return route;
        }

        public byte[] getBodyBytes() {
            return bodyBytes;
        }

        public JSONObject getBody() {
            return body;
        }

        public void setBody(JSONObject body) {
            this.body = body;
        }
    }
}
