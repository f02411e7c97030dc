/*
 * Performs DES encryption in CBC mode with PKCS5 padding, with Base64Codec turning ciphertext into
 * text and back. encrypt builds a SecretKey from the key string's bytes through SecretKeyFactory,
 * encrypts, and returns Base64 text, and decrypt reverses the cipher step on raw bytes.
 * encryptText and decryptText wrap them with a fixed key and take or give a String. Every failure
 * is caught: encrypt then returns an empty string, decrypt returns null, and decryptText returns
 * an empty string.
 */
package com.dalsaria.dangbeipaysdknew.common.util;

import com.dalsaria.dangbeipaysdknew.log.PayLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

    /**
     * getBytes uses the platform default charset, so the same text can give different input bytes,
     * and so different ciphertext, on devices with different defaults.
     */
    public static String encryptText(String clearString) {
        return encrypt("", clearString.getBytes());
    }


    public static String encrypt(String sKey, byte[] encryptString) {

        String res = "";

        try {
            DESKeySpec dks = new DESKeySpec(sKey.getBytes());

            SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey sk = sKeyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            cipher.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec("".getBytes()));

            // Padding always adds 1 to 8 bytes up to a multiple of eight, e.g. 5 bytes in give 8
            // out and 8 bytes in give 16.
            byte[] encyteBytes = cipher.doFinal(encryptString);

            // Base64Codec.encode puts a space after every 15 four-character groups; its decoder
            // skips that space again.
            res = Base64Codec.encode(encyteBytes);

        } catch (Exception e) {
            e.printStackTrace();
            PayLog.log("encode Exception : " + e.toString());
        }
        return res;

    }

    public static byte[] decrypt(String sKey, byte[] decryptByte11) {

        byte byte1[] = null;

        try {

            SecureRandom sr = new SecureRandom();

            DESKeySpec dks = new DESKeySpec(sKey.getBytes());

            SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey sk = sKeyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec("".getBytes()));

            // A wrong key or damaged data makes doFinal throw, for example with
            // BadPaddingException, and the catch then leaves byte1 null.
            byte1 = cipher.doFinal(decryptByte11);
        } catch (Exception e) {
            e.printStackTrace();
            PayLog.log("decode Exception : " + e.toString());
        }
        return byte1;

    }

    public static String decryptText(String value) {
        String result = "";
        try
        {
            byte byteRes[] = null;
            if (System.getProperty("os.name") != null &&
                    (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux")))
                byteRes = decrypt("", Base64Codec.decode(value));
            else
                byteRes = decrypt("", Base64Codec.decode(value));
            // A null from decrypt makes this constructor throw, and the empty catch then leaves
            // result as an empty string; malformed Base64 ends the same way.
            result = new String(byteRes);
        } catch (Exception ex) {

        }

        return result;

    }

}
