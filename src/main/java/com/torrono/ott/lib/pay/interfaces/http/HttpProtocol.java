/*
 * Maps command numbers to request URLs for HttpController. The table lives in a static map built
 * once when the singleton is first constructed; relative paths are joined to HTTP_HOST, while a
 * full http or https URL is stored unchanged. getUrlFromCommand returns null for any command not
 * in the table, and HttpManager then drops the request without a callback.
 */
package com.torrono.ott.lib.pay.interfaces.http;

import java.util.HashMap;

public class HttpProtocol implements IHttpProtocol{
	/**
	 * Base for every relative URI; it has no trailing slash, so getFullUrl inserts one.
	 */
	private static final String HTTP_HOST = "http://trade.paysdk.example:5000/v1";	
	
	//命令定义
	public static final int COMMAND_GET_CONFIG = 1;
	public static final int COMMAND_UPLOAD_FILE = 2;
    /**
     * Order commands run consecutively from 100001; each needs a matching entry in loadCommand or
     * its requests resolve to a null URL.
     */
    public static final int COMMAND_UNITED_ORDER_AUTH = 100001;    
    public static final int COMMAND_UNITED_ORDER_ADD = 100002;    
    public static final int COMMAND_UNITED_ORDER_GET_STATUS = 100003;    
    public static final int COMMAND_UNITED_ORDER_CANCEL_RENEW = 100004;        
    public static final int COMMAND_UNITED_ORDER_HISTORY_LIST = 100005;        
    public static final int COMMAND_UNITED_ORDER_UNEXPIRED_LIST = 100006;  
    public static final int COMMAND_UNITED_ORDER_TEST_PAY_SUCCESS = 100007;  
    public static final int COMMAND_UNITED_ORDER_TEST_PAY_FAIL = 100008;  
    public static final int COMMAND_USERPARAMS_PAY_ZHUJIANG = 100009;  
    
    // 命令URI定义
    public static final String URI_GET_CONFIG = "GetConfig";
    /**
     * Relative paths carry no leading slash because getFullUrl adds the separator.
     */
    public static final String URI_UPLOAD_FILE = "http/upload";
    public static final String URI_UNITED_ORDER_AUTH = "united/order/auth";    
    public static final String URI_UNITED_ORDER_ADD = "united/order/add";    
    public static final String URI_UNITED_ORDER_GET_STATUS = "united/order/get";    
    public static final String URI_UNITED_ORDER_CANCEL_RENEW = "united/order/cancel-renew";    
    public static final String URI_UNITED_ORDER_HISTORY_LIST = "united/order/history-list";    
    public static final String URI_UNITED_ORDER_UNEXPIRED_LIST = "united/order/unexpired-list"; 
    public static final String URI_UNITED_ORDER_TEST_PAY_SUCCESS = "paytest/success";    
    public static final String URI_UNITED_ORDER_TEST_PAY_FAIL = "paytest/failure";  
    
    
	/**
	 * 接口命令与URI映射
	 */
	private static HashMap<Integer, String> mCommandInterfacesHashMap;
	private static HttpProtocol mInstance;
	
	private HttpProtocol() {		
		initCommandHashMap();
	}
	
	public static HttpProtocol getInstance() {
		if ( mInstance == null) {
			mInstance = new HttpProtocol();
		}
		return mInstance;
	}
	
	public String getHost() {
		return HTTP_HOST;
	}

	/**
	 * Example: COMMAND_GET_CONFIG (1) yields HTTP_HOST followed by "/GetConfig"; a number with no
	 * entry, such as 3, yields null.
	 */
	public String getUrlFromCommand(int command) {
		return (mCommandInterfacesHashMap == null ? null : mCommandInterfacesHashMap.get(command) );
	}

	private void initCommandHashMap() {
		// The map is static, so this check keeps the table from being rebuilt.
		if (mCommandInterfacesHashMap == null) {
			mCommandInterfacesHashMap = new HashMap<Integer, String> ();
			loadCommand();
		}
	}
	
    private void loadCommand() {    
        if (mCommandInterfacesHashMap != null) {  
        	mCommandInterfacesHashMap.put(COMMAND_GET_CONFIG, getFullUrl(URI_GET_CONFIG));     //获取配置信息
        	mCommandInterfacesHashMap.put(COMMAND_UPLOAD_FILE, getFullUrl(URI_UPLOAD_FILE));    //上传文件
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_AUTH, getFullUrl(URI_UNITED_ORDER_AUTH));     //下单鉴权
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_ADD, getFullUrl(URI_UNITED_ORDER_ADD));     //下单
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_GET_STATUS, getFullUrl(URI_UNITED_ORDER_GET_STATUS));     //获取订购状态
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_CANCEL_RENEW, getFullUrl(URI_UNITED_ORDER_CANCEL_RENEW));     //取消自动续订
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_HISTORY_LIST, getFullUrl(URI_UNITED_ORDER_HISTORY_LIST));     //已订购列表(历史)
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_UNEXPIRED_LIST, getFullUrl(URI_UNITED_ORDER_UNEXPIRED_LIST));     //已订购列表(未到期)
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_TEST_PAY_SUCCESS, getFullUrl(URI_UNITED_ORDER_TEST_PAY_SUCCESS));     //测试支付成功情况 
        	mCommandInterfacesHashMap.put(COMMAND_UNITED_ORDER_TEST_PAY_FAIL, getFullUrl(URI_UNITED_ORDER_TEST_PAY_FAIL));     //测试支付失败情况 
        	// This entry is an absolute URL on a separate host, stored directly without
        	// getFullUrl, so HTTP_HOST does not apply to it.
        	mCommandInterfacesHashMap.put(COMMAND_USERPARAMS_PAY_ZHUJIANG, "http://portal.partner.example:8080/TPORTAL/getAccountInfo");     //获取卡号余额状态等
        }
    }

    // 相对URI拼接到HTTP_HOST后，完整URL原样返回
    private String getFullUrl(String URI) {
		String resultURI = URI;
		if (URI == null) {
			resultURI = HTTP_HOST;
		} else if (!URI.startsWith("http://") && !URI.startsWith("https://")) {
			resultURI = HTTP_HOST + "/" + URI;
		}
		return resultURI;
	}	
}
