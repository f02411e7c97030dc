/*
 * Turns request command numbers into full URLs under one fixed host. The table is static and is
 * filled once, when the singleton is first built. Relative paths get the host as a prefix.
 * HttpController resolves every command through getUrlFromCommand, and an unknown command yields
 * null.
 */
package com.torrono.ott.lib.universal.common.http;

import java.util.HashMap;

/**
 * 描述：Http协议类
 *
 */
public class HttpProtocol implements IHttpProtocol {

    private static final String HTTP_HOST = "http://203.0.113.10:8080/BaseTest";

    /**
     * Each command is paired with its path in loadCommand, so adding a request needs a constant
     * there as well as a put.
     */
    public static final int COMMAND_GET_CONFIG = 0x01;
    public static final String URI_GET_CONFIG = "GetConfig";
    public static final int COMMAND_UPLOAD_FILE = 0x02;
    public static final String URI_UPLOAD_FILE = "http/upload";


    //命令接口的hashMap
    private static HashMap<Integer, String> mCommandInterfacesHashMap = null;

    private static HttpProtocol mInstance = null;

    private HttpProtocol() {
        initCommandHashMap();
    }

    public static HttpProtocol getInstance() {
        if (mInstance == null) {
            mInstance = new HttpProtocol();
        }
        return mInstance;
    }

    @Override
    public String getHost() {
        return HTTP_HOST;
    }

    @Override
    public String getUrlFromCommand(int command) {
        // Returns null for any command that loadCommand did not register.
        return mCommandInterfacesHashMap == null ? null : mCommandInterfacesHashMap.get(command);
    }

    private void initCommandHashMap() {
        if (mCommandInterfacesHashMap == null) {
            mCommandInterfacesHashMap = new HashMap<Integer, String>();
            loadCommand();
        }
    }

    private void loadCommand() {
        if (mCommandInterfacesHashMap != null) {
            mCommandInterfacesHashMap.put(COMMAND_GET_CONFIG, getFullUrl(URI_GET_CONFIG));
            mCommandInterfacesHashMap.put(COMMAND_UPLOAD_FILE, getFullUrl(URI_UPLOAD_FILE));
        }
    }

    private String getFullUrl(String uri) {
        if (uri == null) {
            uri = HTTP_HOST;
        } else {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = HTTP_HOST + "/" + uri;
            }
        }
        return uri;
    }
}
