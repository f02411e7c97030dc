/*
 * Regex-based string helpers for URLs: reading and setting query parameters, cutting off the query
 * to get a parent path or page name, and UTF-8 encoding and decoding that return "" for empty
 * input or on failure.
 */
package com.torrono.ott.lib.universal.common.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtil {

	public static String parent(String uri) {
		// Drops the query, then the last path segment and its optional trailing slash. For
		// example, "a/b/c.html?x=1" gives "a/b/".
		return uri.replaceAll("\\?.*$", "").replaceAll("\\/[^\\/]+?\\/?$", "/");
	}
	
	public static String getParam(String uri, String key, String defaultValue, Boolean decode) {
		defaultValue = defaultValue == null ? "" : defaultValue;
		String val = defaultValue;
		Matcher m;
		Pattern pat;
		decode = decode == null ? false : decode;
		if (isEmpty(uri)) {
			return "";
		}
		if (isEmpty(key)) {
			return "";
		}
		// Example: "p?a=1&id=5&b=2" with key "id" gives "5". An empty value or a missing key gives
		// defaultValue, while an empty uri or key gives "" whatever defaultValue is.
		String reg1 = "(\\?|&)" + key + "=(.*?)(&|$)";
		pat = Pattern.compile(reg1);
		m = pat.matcher(uri);
		if (m.find()) {
			val = m.group(2);
			val = val == null ? "" : val;
			if (isEmpty(val)) {
				val = defaultValue;
			}else if (decode) {
				val = decode(val);
			}
		} else {
			val = defaultValue;
		}
		return val;
	}
	
	public static String getParam(String uri, String key, String defaultValue) {
		return getParam(uri, key, defaultValue, null);
	}

	public static String getParam(String uri, String key) {
		return getParam(uri, key, null, null);
	}
	
	public static String getSource(String uri) {
		return getParam(uri, "source");
	}

	/**
	 * 获取当前页面文件名(如：index.html, test.htm, a.b.htm)
	 * 
	 * @param uri uri
	 * @return String
	 */
	public static String getPageName(String uri) {
		// Captures everything after the last "/"; a uri without "/" gives "".
		Pattern pattern = Pattern.compile("\\/([^\\/]*?$)"); // 正则匹配文件名
		uri = uri.replaceAll("\\?.*$", ""); // 去掉问号后面的,(如：去掉 ****.html?memid=123456 中 ?memid=123456)
		Matcher m = pattern.matcher(uri);
		String str = "";
		if (m.find()) {
			str = m.group(1);
		}
		return str;
	}

	/**
	 * 获取当前页面文件名(去除后缀名)(如：index.html => index; star.a.b.c => star)
	 * 
	 * @param uri uri
	 * @return String
	 */
	public static String getPageNameNoSuffix(String uri) {
		String pageName = getPageName(uri);
		pageName = pageName.replaceAll("\\..*$", ""); // 去掉第一个点后面的,(如：去掉 star.memid.a.b 中 .memid.a.b)
		return pageName;
	}

	public static String setParam(String key, String value, String uri, boolean replace) {
		// A trailing "#" is removed first, and the value is inserted without encoding.
		uri = uri.replaceAll("#$", "");
		int i = uri.indexOf("?");
		// When there is no "?" or it is the first character, "?key=value" is appended. For
		// example, "list" becomes "list?p=2".
		if (i <= 0) {
			uri = uri + "?" + key + "=" + value;
		} else {
			if (uri.endsWith("?")) {
				uri = uri + key + "=" + value;
			} else if (replace && !isEmpty(getParam(uri, key))) {
				// value is quoted for the replacement string, where '$' and '\' have special meaning.
				uri = uri.replaceAll("(\\?|&)" + key + "=([^&]*)(&|$)", "$1" + Matcher.quoteReplacement(key + "=" + value) + "$3");
			} else {
				uri = uri + "&" + key + "=" + value;
			}
		}
		return uri;
	}
	
	public static String setParam(String key, String value, String uri) {
		return setParam(key, value, uri, true);
	}

	public static String encode(String s) {
		String val = "";
		try {
			// Null or empty input gives "", and an encoding exception also leaves "".
			val = isEmpty(s) ? "" : URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {}
		return val;
	}

	public static String decode(String s) {
		String val = "";
		try {
			val = isEmpty(s) ? "" : URLDecoder.decode(s, "utf-8");
		} catch (Exception e) {}
		return val;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}
	
}
