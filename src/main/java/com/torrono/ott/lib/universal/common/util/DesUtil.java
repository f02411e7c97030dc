/*
 * Encrypts and decrypts UTF-8 strings with single DES in ECB mode without padding, and carries the
 * ciphertext as Base64 text. Both public methods build the key from the first eight characters of
 * the key string and run a Cipher over the bytes. Encryption Base64-encodes the cipher output, and
 * decryption Base64-decodes before deciphering. A null data or key argument gives null instead of
 * an exception.
 */
package com.torrono.ott.lib.universal.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
	/**
	 * 通过key来加密,使用DES加密方式。先将需要加密的String转换为Byte[]数组。
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * */
	public static String getEncodeString(String data, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		// Stays null, and is returned as null, when either argument is null.
		String enData = null;

		if (data != null && key != null) {
			SecretKeySpec sk = getSecretKeyFromString(key);

			// With no padding, the UTF-8 byte count must be a multiple of 8. For example, 16 bytes
			// encrypt, but 10 bytes make doFinal throw IllegalBlockSizeException, so callers must
			// pad the text themselves.
			byte[] enByte = getEncCode(data.getBytes("utf-8"), sk);
			// Base64.DEFAULT adds line breaks and a trailing newline, and Base64.decode in
			// getDecodeString accepts that form.
			enData = Base64.encodeToString(enByte, Base64.DEFAULT);
		}

		return enData;
	}
	/**
	 * 通过key来解密，使用DES解密方式。先对需要解密的对象进行一次Base64的转换，然后再使用DES算法进行解密
	 * @param data 需要解密的数据
	 * @param key 密钥
	 * @return 返回解密后的结果，String类型
	 * 
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws UnsupportedEncodingException 
	 * */
	public static String getDecodeString(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException{
		String deData = null;
		
		if(data != null && key != null){
			SecretKeySpec sk = getSecretKeyFromString(key);
			
			byte[] enByte = Base64.decode(data, Base64.DEFAULT);
			
			byte[] deByte = getDesCode(enByte, sk);
			
			// No padding is removed, so any filler bytes the caller added before encrypting come
			// back as part of the string.
			deData = new String(deByte, "UTF-8");
		}
		
		return deData;
	}

	/**
	 * 对传入的key通过SecretKeySpec算法转换成密钥。现在的算法只是对key的前面8位。
	 * */
	private static SecretKeySpec getSecretKeyFromString(String key) {
		SecretKeySpec secKey = null;

		if (key != null) {
			// Keys shorter than eight characters make substring throw. Characters after the eighth
			// are ignored, so "abcdefgh1" and "abcdefgh2" give the same key.
			String keyData = key.substring(0, 8);

			// getBytes() uses the platform default charset, so only eight single-byte characters
			// give exactly the eight bytes a DES key holds.
			secKey = new SecretKeySpec(keyData.getBytes(), "DES");
		}

		return secKey;
	}

	/**
	 * 将传入的字符数组，通过DES加密方式获得对应的加密后的字节数组
	 * */
	private static byte[] getEncCode(byte[] plainText, SecretKeySpec key)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidKeyException {

		byte[] enCode = null;

		if (plainText != null && key != null) {
			// In ECB mode each 8-byte block is encrypted on its own with the same key.
			Cipher cipher = Cipher.getInstance("DES/ECB/NOPadding");

			cipher.init(Cipher.ENCRYPT_MODE, key);
			enCode = cipher.doFinal(plainText);
		}

		return enCode;
	}

	/**
	 * 将传入的字符数组，通过DES解密方式获得对应的解密后的字节数组
	 * 
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * */
	private static byte[] getDesCode(byte[] cipherText, SecretKeySpec key)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

		// Unlike getEncCode there is no null check, so a null key or text fails inside the Cipher
		// calls.
		Cipher cipher = Cipher.getInstance("DES/ECB/NOPadding");

		cipher.init(Cipher.DECRYPT_MODE, key);

		return cipher.doFinal(cipherText);
	}

}
