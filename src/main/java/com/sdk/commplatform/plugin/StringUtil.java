package com.sdk.commplatform.plugin;

import com.torrono.ott.lib.universal.common.util.URLUtil;

public class StringUtil {

    /**
     * null or "" (the same test as URLUtil.isEmpty)
     */
    public static boolean isEmpty(String s) {
        return URLUtil.isEmpty(s);
    }
}
