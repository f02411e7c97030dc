/*
 * Sends a response body to the parser for its command; only a config command with a
 * QueryConfigResponse is parsed, all else returns -1.
 */
package com.torrono.ott.lib.pay.interfaces.http;

import com.torrono.ott.lib.pay.interfaces.entity.QueryConfigResponse;

public class HttpResponseParser {

	public static int parse(IResponse response, int command, String result) {
		if (response != null) {
			switch (command) {
				case HttpProtocol.COMMAND_GET_CONFIG:      
					if (response instanceof QueryConfigResponse) {
						return response.parse(result);
					} 
					break;
			}
		}
		return -1;
	}
}
