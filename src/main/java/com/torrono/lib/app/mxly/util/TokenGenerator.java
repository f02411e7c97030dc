package com.torrono.lib.app.mxly.util;

import android.text.TextUtils;

public class TokenGenerator {

    public static String genToken(String serviceKey, String url, String requestBody) {

        if (!TextUtils.isEmpty(serviceKey) && !TextUtils.isEmpty(url)) {
            String signBytes = url + Base16Encoder.encode(EncryptUtil.md5Encode(requestBody).getBytes()).toUpperCase();
            return HMAC.encryptHMAC(signBytes, serviceKey);
        }

        return "";
    }

}
