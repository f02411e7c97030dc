/*
 * Holds the session settings a hosting platform passes in, and wraps the platform's user, score,
 * game-data and prop endpoints as asynchronous JSON requests. getParameters must run first: it
 * fills the static fields every request method reads, above all apiService, which prefixes each
 * endpoint path, and userId and gameCode, which go into the request bodies. Each request method
 * builds a map, turns it into a JSONObject, posts it with AsyncHttpRequest, and on success logs
 * the reply and hands the raw text to the caller's Callback. requestDidFailed is empty, so on
 * failure the Callback is not called at all.
 */
package com.torrono.analytics;

import java.util.HashMap;
import java.util.Map;

import com.torrono.lrcsparkour.common.AsyncHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GameData {
	/**
	 * 平台的userId
	 */
    public static String userId = null;
	/**
	 * 平台的userType
	 */
	public static String userType = null;
	/**
	 * 接口服务地址
	 */
    public static String apiService = null;
	/**
	 * 游戏编码
	 */
	public static String gameCode = null;
	/**
	 * 应用名称
	 */
    public static String appName = null;
	/**
	 * 启动体感API的url模板
	 */
    public static String URLGame = "http://203.0.113.10:8080/GameAssistant/index.html#/?url=ws://%s:8899&player=%d&size=%d&send=%d&touch=%d";
	/**
	 * 包名
	 */
    public static String packageName = null;
	/**
	 * 动态包资源路径
	 */
    public static String resourceUrl = null;
	/**
	 * true为试玩模式，false为付费模式
	 */
    public static boolean freeMode = true;
	/**
	 * 试玩时间
	 */
    public static int freeTime = 6;

	/**
	 * 渠道信息，可以为空
	 */
    public static String channel = "";
    
    /**
     * Default host, replaced by the gameServerUrl value once getParameters parses successfully.
     */
    public static String gameServerUrl = "172.16.4.37";
    
    public static String callBack = null;
    
    public interface UserType {
        public static String free = "free";
        public static String month = "month";
        public static String quarter = "quarter";
        public static String halfyear = "halfyear";
        public static String year = "year";
    }
    
	/**
	 * 用于获取游戏接口所需的相关参数，平台会传入此类参数
	 */
	public static String getParameters(String params){
		// The raw string is logged before parsing, so it is recorded even when it fails to parse.
		ReportPolicy.log(params);
		// If a JSONException is thrown partway, fields assigned before the failing call keep their new
		// values and the rest keep their old ones. params is returned unchanged either way.
		try {
			JSONObject json = new JSONObject(params);
			// getString, getBoolean and getInt throw when a key is absent or cannot be converted,
			// so every listed key, channel included, must be present for all fields to be set.
			userId = json.getString("userId");
			userType = json.getString("userType");
			apiService = json.getString("apiService");
			gameCode = json.getString("gameCode");
			gameServerUrl = json.getString("gameServerUrl");
			resourceUrl = json.getString("resourceUrl");
			freeMode = json.getBoolean("freeMode");
			channel = json.getString("channel");
			packageName = json.getString("packageName");
			appName = json.getString("appName");
			freeTime = json.getInt("freeTime");
			// Reached only when every key parsed, passing the trial time on to ReportPolicy's
			// singleton.
			ReportPolicy.getInstance().TrialGameInterval = freeTime;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
    }

	/**
	 * 用于获取用户信息
	 */
    public static void getUserInfo(final Callback callback) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        // apiService is joined as it stands; if getParameters has not set it, String.format writes
        // null and the URL becomes null/user/get.
        String url = String.format("%s%s", apiService, "/user/get");
        System.out.println(json);
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
			@Override
			public void requestDidFinished(String result) {
				LTGameAgent.log("GameData", result);
				callback.responseText(result);
			}
			@Override
			public void requestDidFailed() {}
		});
    }

	/**
	 * 用于获取金币数目
	 */
    public static void getGoldCoin(final Callback callback) {
        // The body carries only userId, e.g. {"userId":"u1"}.
        String url = String.format("%s%s", apiService, "/user/getGoldCoin");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
			@Override
			public void requestDidFinished(String result) {
				LTGameAgent.log("GameData", result);
				callback.responseText(result);
			}
			@Override
			public void requestDidFailed() {}
		});
    }

	/**
	 * 保存游戏的用户分数
	 */
    public static void saveOrUpdateGameScore(int score, final Callback callback) {
        String url = String.format("%s%s", apiService, "/usergame/saveOrUpdateGameScore");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("gameCode", gameCode);
        // score is boxed into an Integer and written as a JSON number alongside userId and
        // gameCode.
        data.put("score", score);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
			@Override
			public void requestDidFinished(String result) {
				LTGameAgent.log("GameData", result);
				callback.responseText(result);
			}
			@Override
			public void requestDidFailed() {}
		});
    }

	/**
	 * 获取游戏的用户分数列表
	 */
    public static void getGameScoreList(int score, final Callback callback) {
        String url = String.format("%s%s", apiService, "/usergame/getGameScoreList");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("gameCode", gameCode);
        // The body has the same three fields as saveOrUpdateGameScore, score included; only the
        // endpoint path differs.
        data.put("score", score);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
			@Override
			public void requestDidFinished(String result) {
				LTGameAgent.log("GameData", result);
				callback.responseText(result);
			}
			@Override
			public void requestDidFailed() {}
		});
    }
    
	/**
	 * 保存游戏数据
	 */
    public static void saveGameData(String cmd, String dataJsonStr, final Callback callback) {
    	String url = String.format("%s%s", apiService, "/usergame/saveGameData");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("gameCode", gameCode);
        // dataJsonStr is put as a string value, so the body carries it as an escaped JSON string
        // rather than a nested object, e.g. "data":"{\"a\":1}".
        data.put("data", dataJsonStr);
        data.put("cmd", cmd);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
        	@Override
        	public void requestDidFinished(String result) {
        		LTGameAgent.log("GameData", result);
        		callback.responseText(result);
        	}
        	@Override
        	public void requestDidFailed() {}
        });
    }
    
    /**
     * 保存游戏级别数据
     */
    public static void saveOrUpdateGameData(String cmd, String dataJsonStr, final Callback callback) {
        String url = String.format("%s%s", apiService, "/usergame/saveOrUpdateGameData");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("gameCode", gameCode);
        data.put("data", dataJsonStr);
        data.put("cmd", cmd);
        // level is fixed at 1, so every call through this method is sent for level 1 whatever cmd
        // is.
        data.put("level", 1);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        // URL and body are logged before sending, unlike the other methods, which log only the
        // reply.
        LTGameAgent.log("--------url", url);
        LTGameAgent.log("---------GameData", json.toString());
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
        	@Override
        	public void requestDidFinished(String result) {
        		LTGameAgent.log("GameData", result);
        		callback.responseText(result);
        	}
        	@Override
        	public void requestDidFailed() {}
        });
    }
    
    /**
     * 获取游戏级别数据
     */
    public static void getGameData(String cmd, final Callback callback) {
        String url = String.format("%s%s", apiService, "/usergame/getGameData");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("gameCode", gameCode);
        // Only cmd selects what to fetch; no data or level field is sent.
        data.put("cmd", cmd);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
			@Override
			public void requestDidFinished(String result) {
				LTGameAgent.log("GameData", result);
				callback.responseText(result);
			}
			@Override
			public void requestDidFailed() {}
		});
    }

	/**
	 * 获取道具列表
	 */
    public static void getPropList(final Callback callback) {
        String url = String.format("%s%s", apiService, "/prop/getPropList");
        Map<String, Object> data = new HashMap<String, Object>();
        // Only gameCode is sent, so the list is requested per game with no userId.
        data.put("gameCode", gameCode);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
			@Override
			public void requestDidFinished(String result) {
				LTGameAgent.log("GameData", result);
				callback.responseText(result);
			}
			@Override
			public void requestDidFailed() {}
		});
    }

	/**
	 * 购买道具
	 */
    public static void savePropOrder(String propCode, final Callback callback) {
        String url = String.format("%s%s", apiService, "/prop/savePropOrder");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("gameCode", gameCode);
        // propCode names the prop to order; the reply text is passed on unparsed.
        data.put("propCode", propCode);
        JSONObject json = new JSONObject(data);
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {
			@Override
			public void requestDidFinished(String result) {
				LTGameAgent.log("GameData", result);
				callback.responseText(result);
			}
			@Override
			public void requestDidFailed() {}
		});
    }

    /**
     * Receives the response body as raw text; parsing it is left to the implementer.
     */
    public static interface Callback {
        public abstract void responseText(String text);
    }
}
