/*
 * Tells order types apart from order config ids by checking membership in a fixed set of five
 * names.
 */
package com.torrono.ott.lib.pay.interfaces.constant;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class OrderConstants {

	/**
	 * 订购类型: 包月、包季、包半年、包年、单次
	 */
	private static final Set<String> ORDER_TYPES = new HashSet<String>(
			Arrays.asList("month", "quarter", "halfYear", "year", "single"));

	/**
	 * sku为订购类型时以orderType下单，否则作为orderConfigId
	 */
	public static boolean isOrderType(String sku) {
		// The match is exact and case-sensitive, so "Month" counts as a config id, and null gives
		// false.
		return sku != null && ORDER_TYPES.contains(sku);
	}
}
