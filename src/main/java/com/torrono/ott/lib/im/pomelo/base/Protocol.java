/*
 * Builds a request string: a five-byte header holding the request id and the route length, then
 * the route, then the JSON body, all joined into one string.
 */
package com.torrono.ott.lib.im.pomelo.base;

import org.json.JSONObject;

public class Protocol {
    private static final int HEADER = 5;

    // id(int) + route Len(byte) + route

    /**
     * 凑成协议规定的请求数据包
     *
     * @param requestId requestId
     * @param route 接口名
     * @param params json参数
     */
    public static String encode(int requestId, String route, JSONObject params) {
        String body = params.toString();

        if (route.length() > 255) {
            throw new RuntimeException("route max length is overflow.");
        } else {
            // The header holds the id big-endian in bytes 0-3 and the route length in byte 4; for
            // example, id 258 with route "a.b" gives 0,0,1,2,3 followed by the route bytes.
            byte[] bs = new byte[HEADER + route.length()];
            bs[0] = (byte) (requestId >> 24 & 255);
            bs[1] = (byte) (requestId >> 16 & 255);
            bs[2] = (byte) (requestId >> 8 & 255);
            bs[3] = (byte) (requestId & 255);
            bs[4] = (byte) (route.length() & 255);
            int index = HEADER; // 5

            for (int i = 0; i < route.length(); ++i) {
                bs[index++] = (byte) route.codePointAt(i);
            }

            String result = toStr(bs, 0, bs.length);
            result = result + body;
            return result;
        }
    }

    private static String toStr(byte[] bytes, int start, int end) {
        StringBuffer sb = new StringBuffer();
        for (; start < bytes.length && start < end; ++start) {
            // Adding 256 and then taking modulo 256 turns a signed byte into the range 0-255, so
            // byte -1 becomes char U+00FF and each byte maps to exactly one char.
            sb.append(String.valueOf(Character.toChars((bytes[start] + 256) % 256)));
        }

        return sb.toString();
    }
}
