/*
 * Fetches a device code from the server through the GET connector and a parser, and also offers a
 * network check. getBoxCode builds a GetDeviceCodeRequest, and getEntities fetches the body and
 * passes the stream to the parser. Any failure on that path becomes an empty result.
 */
package com.dravazo.devicesinfo.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravazo.devicesinfo.entity.BaseEntity;
import com.dravazo.devicesinfo.entity.GetDvicesCodeEntity;
import com.dravazo.devicesinfo.net.HttpGetConnector;
import com.dravazo.devicesinfo.net.HttpPostConnector;
import com.dravazo.devicesinfo.parser.BaseParser;
import com.dravazo.devicesinfo.parser.GetDevicesCodeParser;
import com.dravazo.devicesinfo.request.BaseGetRequest;
import com.dravazo.devicesinfo.request.BasePostRequest;
import com.dravazo.devicesinfo.request.GetDeviceCodeRequest;

public class DevicesInfoService {

	private static final String TAG = "ChinaRadioService";
	public static boolean isAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// Both a missing active network and a roaming connection count as unavailable.
		if (info == null || !info.isConnected() || info.isRoaming()) {
			return false;
		}
		return true;
	}
	/**
	 * getBoxCode does not call this check, so callers that need it must call it first.
	 */
	public void checkNetwork(Context context) throws Exception {
		boolean bol = isAvailable(context);
		if (!bol) {
			throw new Exception("Net is not available!");
		}
	}
	
	private BaseEntity getEntities(BaseGetRequest request,BaseParser parser) throws Exception {
		// 创建 Connector
		HttpGetConnector connector = new HttpGetConnector(request);
			
		// The stream is null when the response has no entity, and the parser receives it
		// unchanged.
		return parser.executeToObject(connector.getGetResponse());
		
	}
	private BaseEntity postEntities(BasePostRequest request,BaseParser parser)throws Exception {
		// 创建 Connector
		HttpPostConnector connector = new HttpPostConnector(request);
				
		return parser.executeToObject(connector.getResponse());
	}
	public String getBoxCode(String productSN,String devCode)throws Exception{
		GetDvicesCodeEntity entities = null;
		String box_code="";
		try {
			entities= (GetDvicesCodeEntity) getEntities(
					new GetDeviceCodeRequest(productSN,devCode), new GetDevicesCodeParser());
			if(entities != null){
				box_code = entities.getDevicesCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return box_code;
	}
}
