/*
 * Wraps HttpURLConnection for blocking GET and POST requests that return the response body as one
 * string. get and post delegate to getOrPost, which applies a default charset and content type,
 * sets 3-second timeouts and reads the body line by line. The postJson overloads turn alternating
 * key/value arguments into a JSON object with Jackson, post it, and can map the reply onto a
 * class. On an I/O failure, and only for one configured package name, getOrPost also reports the
 * channel code and user id through sendPostJSONLog.
 */
package com.torrono.ott.lib.universal.common.util;

import com.torrono.ott.lib.universal.common.config.BaseConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class SimpleHttpUtil {

	/**
	 * 发送get请求，请求参数请拼接在url中
	 * 
	 * @param url 请求地址
	 * @param charset 发送和接收的字符集
	 * @param contentType 发送请求时的contentType
	 * @return
	 */
	public static String get(String url, String charset, String contentType) {
		// Exceptions that escape getOrPost leave "" here, but getOrPost returns null itself on URL
		// or I/O errors, so callers can receive either value.
		String result = "";
		try {
			result = getOrPost("GET", url, charset, contentType, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送get请求，请求参数请拼接在url中
	 * 
	 * @param url 请求地址
	 * @return
	 */
	public static String get(String url) {
		return get(url, null, null);
	}

	/**
	 * 发送POST请求
	 * 
	 * @param url 请求地址
	 * @param charset 发送和接收的字符集
	 * @param contentType 发送请求时的contentType
	 * @param content 请求参数
	 * @return
	 */
	public static String post(String url, String charset, String contentType, String content) {
		String result = "";
		try {
			result = getOrPost("POST", url, charset, contentType, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 用json格式的content POST请求
	 * 
	 * @param url 请求地址
	 * @param jsonContent json格式的请求参数
	 * @return
	 */
	private static String postJson(String url, String jsonContent) {
		// The charset stays null, so getOrPost falls back to UTF-8, which matches the declared
		// content type.
		return post(url, null, "application/json;charset=UTF-8", jsonContent);
	}

	/**
	 * 用key-value格式的参数POST请求
	 * 
	 * @param url 请求地址
	 * @param keyValuePairs 请求参数,格式为 key1,value1,key2,value2,...
	 * @return
	 */
	public static String postJson(String url, Object... keyValuePairs) {
		// An odd count cannot form pairs, so nothing is sent and "" is returned. For example,
		// ("a", 1, "b") gives "".
		if (keyValuePairs.length % 2 == 1) {
			return "";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < keyValuePairs.length; i += 2) {
			// Keys must be Strings or the cast throws ClassCastException. Null or empty keys are
			// skipped together with their values, and for a duplicate key the last value wins.
			String key = (String) keyValuePairs[i];
			if (key == null || "".equals(key)) {
				continue;
			}
			params.put(key, keyValuePairs[i + 1]);
		}
		return postJson(url, toJsonString(params));
	}

	/**
	 * 用key-value格式的参数POST请求
	 * 
	 * @param url 请求地址
	 * @param clazz 返回的Object类型
	 * @param keyValuePairs 请求参数,格式为 key1,value1,key2,value2,...
	 * @return
	 */
	public static <T> T postJson(String url, Class<T> clazz, Object... keyValuePairs) {
		// A null or empty reply gives null, and a reply that Jackson cannot map throws a
		// RuntimeException.
		String result = postJson(url, keyValuePairs);
		return toJsonObject(result, clazz);
	}
	
	private static String toJsonString(Object object) {
		String jsonStr = "";
		try {
			// A null object gives null rather than the JSON text "null".
			jsonStr = object == null ? null : new ObjectMapper().writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@SuppressWarnings("unchecked")
	private static <T> T toJsonObject(String result, Class<T> clazz) {
		if (result == null || "".equals(result)) {
			return null;
		}
		try {
			return new ObjectMapper().readValue(result, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	private static String getOrPost(String method, String urlString, String charset, String contentType,
			String content) {
		// By default UTF-8 is used for both writing and reading, and POST bodies are sent as
		// form-encoded.
		if (charset == null) {
			charset = "utf-8";
		}
		if (contentType == null) {
			contentType = "application/x-www-form-urlencoded";
		}
		
		try {
			if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
				if ("GET".equals(method) && content != null && !"".equals(content)) {
					if (!urlString.contains("?")) {
						urlString += "?" + content;
					} else {
						urlString += "&" + content;
					}
				}
			}
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			// 设置静态的user-agent属性
			connection.setRequestProperty("user-agent",
					"Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");
			connection.setRequestProperty("accept", "*/*");
			if ("POST".equals(method)) {
				// Output must be enabled before connecting so the body can be written afterwards.
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setRequestProperty("Content-Type", contentType);
			}

			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.connect();
			if ("POST".equals(method)) {
				OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), charset);
				out.write(content);
				out.flush();
				out.close();
			}

			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
						Charset.forName(charset)));
				String line = null;
				StringBuffer resultBuffer = new StringBuffer("");
				// readLine strips line breaks, so a multi-line body comes back joined without
				// separators.
				while ((line = in.readLine()) != null) {
					resultBuffer.append(line);
				}
				in.close();
				
				return resultBuffer.toString();
			} finally {
				// The connection is released whether or not reading succeeds.
				connection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
			// Only when the app's package name equals this value is an I/O failure followed by a
			// JSON report of channel code and user id. Its reply is only logged, and the method
			// still returns null.
			if ("com.torrono.kalaok2".equals(BaseConfig.PACKAGE_NAME)) {
				String request = "{\"channelCode\":\"" + BaseConfig.CHANNEL_CODE + "\",\"code\":\""
						+ BaseConfig.USER_ID + "\"}";
				String result = sendPostJSONLog(
						"http://203.0.113.10:9191/karaoke-api/apk-version/check",
						request);
				Log.i("info", "simpleHttpUtil IOException-->" + result);
			}

		}
		return null;
	}

	/* post请求的code */
	public static String sendPostJSONLog(String url, String request) {
		byte[] result = null;
		String resultString = null;
		HttpURLConnection conn = null;
		try {

			URL log_url = new URL(url);

			conn = (HttpURLConnection) log_url.openConnection();

			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so only ASCII text is sent
			// unchanged.
			dos.writeBytes(request);
			dos.flush();
			dos.close();

			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int len = -1;
				while ((len = is.read(b)) != -1) {
					out.write(b, 0, len);
				}
				result = out.toByteArray();
				is.close();
				out.close();
				// The body is decoded with the platform default charset.
				resultString = new String(result);
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.i("info", "Log MalformedUrlException-->");
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("info", "Log IOException-->");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		

		return resultString;
	}
}
