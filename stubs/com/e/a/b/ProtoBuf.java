/*
 * Stand-in: com.e.a.b.ProtoBuf, the pomelo-protobuf body encoder of the Pomelo websocket client
 * library (obfuscated, no served artifact). It holds no protos (nothing in the app gives any), so
 * it encodes no route and says so.
 */
package com.e.a.b;

import com.e.a.a.CodecException;

public class ProtoBuf {
    public byte[] encode(String route, String msg) throws CodecException {
        throw new CodecException("no protobuf proto for route " + route);
    }
}
