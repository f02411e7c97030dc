/*
 * Stand-in: com.e.a.a.CodecException, the checked codec error of the Pomelo websocket client
 * library (obfuscated, no served artifact).
 */
package com.e.a.a;

public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
