/*
 * Holds the 1920 by 1080 design size that ScreenAdapter divides by, and builds a base HTTP address
 * from getHost.
 */
package com.dalsaria.dangbeipaysdknew.common.util;

public class PayConfig {

    /**
     * Public and not final, so a change here alters every later ScreenAdapter result.
     */
    public static int designWidth = 1920;
    public static int designHeight = 1080;
    /**
     * 获取域名
     *
     * @return String
     */
    private final static String getHost() {
            return "pay" + ".example";
    }

    /**
     * 网络请求的前缀基准路径
     */
    private final static String baseUrl = "http://" + getHost() + "/";
}
