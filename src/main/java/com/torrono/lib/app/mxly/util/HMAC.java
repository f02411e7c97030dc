/*
 * HMAC-SHA256 helpers plus Base64 wrappers. Both encryptHMAC overloads decode their key from
 * Base64 first, and the String overload returns lowercase hex; HMAC_SHA_256 uses the raw key
 * string's bytes and returns raw MAC bytes. init generates a random key and returns it
 * Base64-encoded, the form encryptHMAC expects. The encryptHMAC overloads return null on failure
 * rather than throwing.
 */
package com.torrono.lib.app.mxly.util;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC加解密
 *
 */
public class HMAC {
	/**
	 * 加密KEY算法
	 */
	private static final String KEY_MAC = "HmacSHA256";

	/**
	 * BASE64加密
	 */
	public static String encryptBase64(byte[] key) throws Exception {
		// With Base64.DEFAULT, Android wraps long output and ends it with a line break, which
		// decoding ignores.
		return new String(Base64.encode(key, Base64.DEFAULT));
	}


	/**
	 * BASE64解密
	 */
	public static byte[] decryptBase64(String key) throws Exception {
		return Base64.decode(key.getBytes(), Base64.DEFAULT);
	}

	/**
	 * 初始化HMAC密钥
	 */
	public static String init() {
		// An empty string is returned if key generation fails.
		String key = "";
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance(KEY_MAC);
			SecretKey secretKey = keyGenerator.generateKey();
			// 返回的是一个byte[]
			byte[] key1 = secretKey.getEncoded();
			// 将byte[]类型转换为Base64后的String类型字符串类型
			key = encryptBase64(key1);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * HMAC加密
	 */
	public static byte[] encryptHMAC(byte[] data, String key) {
		byte[] key1 = null;
		try {
			SecretKey secretKey = new SecretKeySpec(decryptBase64(key), KEY_MAC);
			Mac mac = Mac.getInstance(secretKey.getAlgorithm());
			mac.init(secretKey);
			key1 = mac.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key1;
	}

	/**
	 * HMAC加密
	 */
	public static String encryptHMAC(String data, String key) {
		// Null or empty data returns null without computing a MAC.
		if (data == null || data.equals("")) {
			return null;
		}
		// getBytes uses the platform default charset, so non-ASCII data hashes differently across
		// charsets.
		byte[] key1 = encryptHMAC(data.getBytes(), key);
		return key1 == null ? null : byteArrayToHexString(key1);
	}

	public static byte[] HMAC_SHA_256(String key, String msg) throws Exception {
		final String HMAC_SHA256 = "HmacSHA256";
		// The first parameter is the key and the second is the message.
		SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),
				HMAC_SHA256);
		Mac mac = Mac.getInstance(signingKey.getAlgorithm());
		mac.init(signingKey);
		return mac.doFinal(msg.getBytes());
	}

	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String byteToHexString(byte b) {
		// Java bytes are signed, so negatives are shifted into 0..255 before splitting into high
		// and low nibbles; for example, -1 becomes 255, giving "ff".
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * Each byte yields two hex digits, so a 32-byte SHA-256 MAC becomes 64 characters.
	 */
	private static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			resultSb.append(byteToHexString(b[i]));

		return resultSb.toString();
	}



	public static void main(String[] args) throws Exception {
		// Prints the hex MAC of a sample path, with the key string treated as Base64 by
		// encryptHMAC.
		String path = "/1.0/hop/svc/pay/toPay.ajax6562363565306530613531613165643535333936393232663439663835616132";
		String keyStr = "123456";

		String hamcSString = encryptHMAC(path, keyStr);
		System.out.println(hamcSString);

	}
}
