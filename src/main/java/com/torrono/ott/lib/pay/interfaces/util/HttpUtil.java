/*
 * Builds a GET request URL by handing both arguments to the universal common HttpUtil.
 */
package com.torrono.ott.lib.pay.interfaces.util;

public class HttpUtil {

	/**
	 * 拼接get请求地址
	 */
	public static String getHttpGetlUrl(String url, String content) {
		return com.torrono.ott.lib.universal.common.util.HttpUtil.getHttpGetlUrl(url, content);
	}
}
