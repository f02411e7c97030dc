/*
 * Posts a JSON report asynchronously to apiService followed by "/game/saveSdkLog". Only when the
 * response JSON has code 0 does it clear the locally stored report data through ReportPolicy's
 * helper. A failed request or any other response leaves the stored data as it was.
 */
package com.torrono.analytics;

import com.torrono.lrcsparkour.common.AsyncHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络
 */
public class Network {

	/**
	 * 上报数据
	 * 
	 * @param jsonObject
	 *            JSON字符串
	 */
	public static void uploadReport(String jsonObject) {
		// The payload is logged before it is sent, whatever the outcome.
		ReportPolicy.log(jsonObject);

		String url = String.format("%s/game/saveSdkLog", GameData.apiService);

		AsyncHttpRequest requestEngine = new AsyncHttpRequest();
		requestEngine.doRequest(url, jsonObject,false,
				new AsyncHttpRequest.RequestCallback() {
					@Override
					public void requestDidFailed() {
					}

					@Override
					public void requestDidFinished(String response) {
						try {
							// A response that is not JSON throws JSONException, which is printed,
							// and nothing is cleared.
							JSONObject json = new JSONObject(response);
							System.out.println(response);

							// 返回代码0确定上报成功
							if (json .has("code") && json.getInt("code") == 0) 
							{
								// 清空上报数据
								ReportPolicy.getInstance().helper.clearTableData();
								ReportPolicy.log("ClearAllData");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
