/*
 * Encrypts and decrypts text with AES, using Base64 strings for both the ciphertext and the key,
 * and derives such a key string from a passphrase. aesEncrypt turns the text into bytes, encrypts
 * them with the decoded key and Base64-encodes the result. aesDecrypt runs those steps in reverse
 * order. getBase64Key yields a key in the form both of them expect.
 */
package com.torrono.ott.lib.grade;

import android.text.TextUtils;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * AES加密
     * 
     * @param stringContent
     *            需要加密的字符
     * @param base64Key
     *            密钥
     * @return 加密后的字符
     * @throws Exception
     */
    public static String aesEncrypt(String stringContent, String base64Key) throws Exception {
        // key String不能为空
        if (TextUtils.isEmpty(stringContent) || TextUtils.isEmpty(base64Key)) {
            // Empty strings are rejected the same way as null, and both cases surface as
            // NullPointerException instead of a return value.
            throw new NullPointerException("content String or base64Key is null");
        }
        byte[] encryptByte = encrypt(stringContent, base64Decode(base64Key));
        // 编码为base64字符串
        String encrypted = base64Encode(encryptByte);

        return encrypted;
    }

    /**
     * AES解密
     * 
     * @param encryptedContent
     *            需要解密的字符
     * @param base64Key
     *            密钥
     * @return 解密后的字符串
     * @throws Exception
     */
    public static String aesDecrypt(String encryptedContent, String base64Key) throws Exception {
        // key String不能为空
        if (TextUtils.isEmpty(encryptedContent) || TextUtils.isEmpty(base64Key)) {
            throw new NullPointerException("encrypted String or base64Key is null");
        }

        // base64解码为字节
        byte[] decryptByte = base64Decode(encryptedContent);
        // 解密字节
        String decryptStr = decrypt(decryptByte, base64Decode(base64Key));
        return decryptStr;
    }

    /**
     * 获取base64格式的密钥(一定要保存好)
     * @param key 密钥字符串
     * @return base64格式的密钥
     * @throws Exception
     */
    public static String getBase64Key(String key) throws Exception {
        // key String不能为空
        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException("key String is null");
        }
        // The passphrase bytes use the platform default charset; getRawKey asks for a 128-bit key,
        // so 16 raw bytes are Base64-encoded here.
        return base64Encode(getRawKey(key.getBytes()));
    }

    /**
     * 字节编码为base64字符串
     */
    public static String base64Encode(byte[] byteContent) {
        // Null maps to an empty string, and base64Decode maps an empty string back to null, so
        // null round-trips through the pair.
        if (byteContent == null) {
            return "";
        }

        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline; decoding
        // with DEFAULT skips that whitespace, so these strings decode unchanged.
        return Base64.encodeToString(byteContent, Base64.DEFAULT);
    }

    /**
     * base64字符串解码为字节
     */
    public static byte[] base64Decode(String base64Content) {
        if (TextUtils.isEmpty(base64Content)) {
            return null;
        }

        return Base64.decode(base64Content, Base64.DEFAULT);
    }

    /**
     * AES加密
     * 
     * @param content
     *            需要加密的内容
     * @param keyArray
     *            加密密钥
     * @return 字节数组
     * @throws Exception
     */
    private static byte[] encrypt(String content, byte[] keyArray) throws Exception {
        // 根据密钥，对Cipher对象进行初始化，ENCRYPT_MODE表示加密模式
        SecretKeySpec keySpec = new SecretKeySpec(keyArray, "AES");
        // The bare "AES" transformation leaves mode and padding to the provider default, and
        // decrypt uses the same string, so both sides rely on the same default.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        // getBytes() uses the platform default charset, and decrypt rebuilds the string with that
        // same default, so text survives only where both ends share it.
        byte[] byteContent = content.getBytes();
        // 加密
        byte[] result = cipher.doFinal(byteContent);
        return result;
    }

    /**
     * AES解密
     * 
     * @param content
     *            待解密的数据
     * @param keyArray
     *            解密所需秘钥
     * @return 解密后的字符串
     * @throws Exception
     */
    private static String decrypt(byte[] content, byte[] keyArray) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(keyArray, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        // 解密
        byte[] decryptCodeByte = cipher.doFinal(content);
        String decrypt = null;
        decrypt = new String(decryptCodeByte);

        return decrypt;
    }

    /**
     * 根据密钥生成
     * @param seed 密钥
     */
    private static byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        // The seed is set before kgen.init receives the generator, so it is in place before any
        // key bytes are drawn.
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }
}
