package com.dalsaria.dangbeipaysdknew.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Codec class for BASE64 data encoding/decoding.
 */
public class Base64Codec {


    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Encodes bytes into a string
     *
     * @param data bytes to encode.
     * @return the BASE64 encoded string.
     */
    public static String encode(byte[] data) {
        int charCount = data.length;

        StringBuffer res = new StringBuffer((data.length * 3) / 2);
        int i = 0;
        int current;

        int encoded;

        // Groups written since the last separator.
        int groupCount = 0;

        while (i <= charCount - 3) {
            encoded = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);

            current = encoded;

            res.append(alphabet[(current >> 18) & 0x3f]);
            res.append(alphabet[(current >> 12) & 0x3f]);
            res.append(alphabet[(current >> 6) & 0x3f]);
            res.append(alphabet[current & 0x3f]);
            i += 3;

            // A space follows every 15 groups.
            if (groupCount++ >= 14) {
                res.append(" ");
                groupCount = 0;
            }

        }

        // Encodes the remaining one or two bytes with padding.

        if (i == charCount - 2) {
            encoded = (data[i] & 0xff) << 16;
            encoded = ((data[i + 1] & 0xff) << 8) | encoded;

            res.append(alphabet[(encoded >> 18) & 0x3f]);
            res.append(alphabet[(encoded >> 12) & 0x3f]);
            res.append(alphabet[(encoded >> 6) & 0x3f]);
            res.append("=");
        } else if (i == charCount - 1) {

            encoded = (((int) data[i]) & 0xff) << 16;

            res.append(alphabet[(encoded >> 18) & 0x3f]);
            res.append(alphabet[(encoded >> 12) & 0x3f]);

            res.append("==");
        }

        return res.toString();
    }

    private static int decodeChar(char toDecode) {
        if ((toDecode >= 'A') && (toDecode <= 'Z')) {
            return toDecode - 'A';
        } else if ((toDecode >= 'a') && (toDecode <= 'z')) {
            return toDecode - 'a' + 26;
        } else if ((toDecode >= '0') && (toDecode <= '9')) {
            return toDecode - '0' + 26 + 26;
        } else {
            switch (toDecode) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + toDecode);
            }
        }
    }

    /**
     * decode a String compressed in BASE64
     *
     * @param toDecode String to decode
     * @return the decoded bytes
     */
    public static byte[] decode(String toDecode) {

        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        try {
            decodeInto(toDecode, decoded);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] res = decoded.toByteArray();
        try {
            decoded.close();
        } catch (IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }

        return res;

    }

    /**
     * Decode a String compressed in BASE64
     *
     * @param toDecode String to decode
     * @param out      Stream to put result
     * @throws java.io.IOException in case of problem with the Stream
     */
    private static void decodeInto(String toDecode, OutputStream out)
            throws IOException {
        int i = 0;
        int len = toDecode.length();
        /* Decode each four bytes */
        while (true) {
            /* Skip whitespace and control characters. */
            if ((i < len) && (toDecode.charAt(i) <= ' ')) {
                i++;
                continue;
            }
            if (i == len) {
                return;
            }
            /* Recombine bytes from BASE64 bytes. */
            int c = (decodeChar(toDecode.charAt(i)) << 18)
                    + (decodeChar(toDecode.charAt(i + 1)) << 12)
                    + (decodeChar(toDecode.charAt(i + 2)) << 6)
                    + (decodeChar(toDecode.charAt(i + 3)));

            /* Decompose into bytes. */
            out.write((c >> 16) & 0xff);

            if (toDecode.charAt(i + 2) != '=') {
                out.write((c >> 8) & 0xff);
            } else {
                break;
            }
            if (toDecode.charAt(i + 3) != '=') {
                out.write(c & 0xff);
            } else {
                break;
            }

            i += 4;

        }

    }
}
