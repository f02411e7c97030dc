/*
 * Reads the body of an HttpMessage as text, a JSONObject, an InputStream or a saved local file.
 * Each public method returns null, or does nothing, when the message is null or carries
 * mHttpException. The body comes from the raw bytes in mResponseResouce, or from the text in
 * mResponseContent when those bytes are null. Raw bytes are gunzipped first whenever mEncoding
 * equals "GZIP" in any letter case.
 */
package com.torrono.ott.lib.pay.interfaces.util;

import com.torrono.ott.lib.pay.interfaces.http.HttpMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http消息内容获取辅助类
 */
public class HttpMessageUtil {

	/**
	 * 获取消息实体的文本内容
	 */
	public static String getString(HttpMessage httpMessage) throws IOException {
		// Raw bytes take priority over mResponseContent; the text field is returned only when no
		// bytes are present.
		if (httpMessage != null && httpMessage.mHttpException == null) {
			if (httpMessage.mResponseResouce == null) {
				return httpMessage.mResponseContent;
			} else {
				return getStringFromByte(httpMessage.mResponseResouce, httpMessage.mEncoding);
			}
		}
		return null;
	}

	/**
	 * 获取返回的XML格式文本
	 */
	public static String getXml(HttpMessage httpMessage) throws IOException {
		// Same logic as getString; the text is returned as is, without parsing or checking it as
		// XML.
		if (httpMessage != null && httpMessage.mHttpException == null) {
			if (httpMessage.mResponseResouce == null) {
				return httpMessage.mResponseContent;
			} else {
				return getStringFromByte(httpMessage.mResponseResouce, httpMessage.mEncoding);
			}
		}
		return null;
	}
	
	/**
	 * 获取返回的json对象
	 */
	public static JSONObject getJson(HttpMessage httpMessage) throws IOException, JSONException {
		if (httpMessage == null || httpMessage.mHttpException != null) {
			return null;
		}
		String content;
		if (httpMessage.mResponseResouce == null) {
			content = httpMessage.mResponseContent;
		} else {
			content = getStringFromByte(httpMessage.mResponseResouce, httpMessage.mEncoding);
		}
		// A null body returns null instead of reaching the JSONObject constructor.
		if (content == null) {
			return null;
		}
		// Malformed text makes the JSONObject constructor throw JSONException to the caller.
		return new JSONObject(content);
	}

	/**
	 * 将http多媒体消息内容保存为本地文件，Encoding指定为GZip时先解压
	 */
	public static void saveMulitpartFile(HttpMessage httpMessage, String localPath) throws IOException {

		// Only raw bytes are saved, so a message that holds only mResponseContent writes no file.
		if (httpMessage == null || httpMessage.mHttpException != null || httpMessage.mResponseResouce == null) {
			return;
		}

		InputStream inputStream = new ByteArrayInputStream(httpMessage.mResponseResouce);

		if ("GZIP".equalsIgnoreCase(httpMessage.mEncoding)) {
			inputStream = new GZIPInputStream(inputStream);
		}

		// The FileOutputStream below truncates an existing file, so an older file at localPath is
		// overwritten.
		File zipDataFile = new File(localPath);
		if (!zipDataFile.exists()) {
			zipDataFile.createNewFile();
		}

		try {
			FileOutputStream outputStream = new FileOutputStream(zipDataFile);
			try {
				byte b[] = new byte[4096];
				int n;
				// Copies in 4096-byte chunks until read returns -1; for example, 10000 decoded
				// bytes are written as 4096, 4096 and 1808.
				while ((n = inputStream.read(b, 0, 4096)) > 0) {
					outputStream.write(b, 0, n);
				}
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} finally {
			// The outer finally closes the input stream even when opening or writing the output
			// fails.
			inputStream.close();
		}

	}

	/**
	 * Returns null when there are no raw bytes, even if mResponseContent holds text; the caller
	 * must close the returned stream.
	 */
	public static InputStream getInputStream(HttpMessage httpMessage) throws IOException {
		if (httpMessage == null || httpMessage.mHttpException != null) {
			return null;
		}

		InputStream inputStream = null;
		if (httpMessage.mResponseResouce != null) {
			inputStream = new ByteArrayInputStream(httpMessage.mResponseResouce);
			if ("GZIP".equalsIgnoreCase(httpMessage.mEncoding)) {
				inputStream = new GZIPInputStream(inputStream);
			}
		}
		return inputStream;
	}

	/**
	 * 将二进制数据转换为String. Encoding指定为GZip时，使用GZipInputStream进行解码
	 */
	private static String getStringFromByte(byte[] data, String encoding) throws IOException {
		if (data == null) {
			return null;
		}
		InputStream inputStream = new ByteArrayInputStream(data);
		if ("GZIP".equalsIgnoreCase(encoding)) {
			inputStream = new GZIPInputStream(inputStream);
		}
		// No charset is passed, so bytes are decoded with the platform default; mEncoding only
		// decides whether to gunzip.
		InputStreamReader reader = new InputStreamReader(inputStream);
		StringBuffer sb = new StringBuffer();
		char[] b = new char[4096];
		int n;
		while ((n = reader.read(b, 0, 4096)) > 0) {
			sb.append(b, 0, n);
		}
		String result = sb.toString();
		reader.close();
		inputStream.close();
		return result;
	}
}
