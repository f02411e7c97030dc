/*
 * Passes a response body to the matching response object; only the config command is handled.
 */
package com.torrono.ott.lib.universal.common.http;

/**
 * Http返回信息解析类
 *
 */
public class HttpResponseParser {

    public static int parse(IResponse response, int command, String responseContent) {
        // Stays -1 when response is null, when the command is not handled, or when the object is
        // not a QueryConfigResponse; otherwise the result comes from the object's own parse.
        int result = -1;
        if (response != null) {
            switch (command) {
                case HttpProtocol.COMMAND_GET_CONFIG:
                    if (response instanceof QueryConfigResponse) {
                        result = response.parse(responseContent);
                    }
                    break;
                default:
                    break;
            }

        }
        return result;
    }
}
