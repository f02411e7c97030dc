/*
 * Builds a request token as the HMAC of the URL plus the uppercase hex of the body's MD5 string,
 * the value SecurityServiceImpl.serviceAuth recomputes.
 */
package com.torrono.lib.app.mxly.util;

import android.text.TextUtils;

import com.torrono.ott.lib.universal.common.util.CommonUtil;

public class TokenGenerator {

    public static String genToken(String serviceKey, String url, String requestBody) {

        if (!TextUtils.isEmpty(serviceKey) && !TextUtils.isEmpty(url)) {
            String signBytes = url + CommonUtil.toHexString(CommonUtil.md5(requestBody).getBytes()).toUpperCase();
            return HMAC.encryptHMAC(signBytes, serviceKey);
        }

        // An empty string is returned when the key or URL is empty.
        return "";
    }

}
