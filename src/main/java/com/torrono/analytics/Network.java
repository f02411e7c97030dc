package com.torrono.analytics;

import com.torrono.lrcsparkour.common.AsyncHttpRequest;

import org.c.b_2;
import org.c.c_2;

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
							c_2 json = new c_2(response);
							System.out.println(response);

							// 返回代码0确定上报成功
							if (json .i("code") && json.d("code") == 0) 
							{
								// 清空上报数据
								ReportPolicy.getInstance().helper.clearTableData();
								ReportPolicy.log("ClearAllData");
							}

						} catch (b_2 e) {
							e.printStackTrace();
						}
					}
				});

	}
}
