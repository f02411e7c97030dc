package com.torrono.ott.lib.universal.common.util;

import android.text.TextUtils;

public class HttpUtil {
    /** The GET url with the content appended as its query. */
    public static String getHttpGetlUrl(String url, String content) {
        if (TextUtils.isEmpty(content)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + content;
    }
}
