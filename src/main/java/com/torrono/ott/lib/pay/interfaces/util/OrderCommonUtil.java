/*
 * Checks for a JSON object by delegating to CommonUtil.isJson from the universal common library.
 */
package com.torrono.ott.lib.pay.interfaces.util;

import com.torrono.ott.lib.universal.common.util.CommonUtil;

public class OrderCommonUtil {

	/**
	 * 判断字符串是否为json对象
	 */
	public static boolean isJson(String json) {
		return CommonUtil.isJson(json);
	}
}
