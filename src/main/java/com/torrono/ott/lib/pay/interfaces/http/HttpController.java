/*
 * Singleton front end that turns a command number into a URL through HttpProtocol and hands the
 * request to the shared HttpManager, which runs it on a worker thread and later reports back
 * through the listener. The private constructor fills both collaborators before getInstance
 * returns them, so the public calls work on a ready manager and protocol. A command with no URL
 * entry resolves to null, which HttpManager drops without ever calling the listener.
 */
package com.torrono.ott.lib.pay.interfaces.http;

import com.torrono.ott.lib.pay.interfaces.entity.QueryConfigRequest;
import com.torrono.ott.lib.pay.interfaces.util.HttpUtil;

public class HttpController implements IHttpController {
	
	private IHttpManager mHttpManager;
	private IHttpProtocol mHttpProtocol;
	private static HttpController mInstance;
	
	private HttpController(){
		initHttpManager();
		initHttpProtocol();
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static HttpController getInstance() {
		if (mInstance == null) {
			mInstance = new HttpController();
		}
		return mInstance;
	}

	public void initHttpManager() {
		if (mHttpManager == null) 
			mHttpManager = new HttpManagerFactory().getHttpManager();
	}
	
	public void initHttpProtocol() {
		if ( mHttpProtocol == null) {
			mHttpProtocol = HttpProtocol.getInstance();
		}
	}
	
	public void close(int command) {
		if (mHttpManager != null)
			mHttpManager.close(command);
	}

	public void closeAll() {
		if (mHttpManager != null)
			mHttpManager.closeAll();
	}
	
	
	public void httpPostCustom(int command, String requestContent, Object tag, IOnResponseListener onResponseListener) {
        if (mHttpManager != null && mHttpProtocol != null) {
        	String url = mHttpProtocol.getUrlFromCommand(command);
        	mHttpManager.startPost(url, command, tag, requestContent, onResponseListener);
        }
	}
	
	public void httpGetCustom(int command, String requestContent, Object tag, IOnResponseListener onResponseListener) {
        if (mHttpManager != null && mHttpProtocol != null) {
        	String url = mHttpProtocol.getUrlFromCommand(command);
			// GET parameters travel in the URL, so HttpUtil merges the request content into it and
			// no body is sent.
			url = HttpUtil.getHttpGetlUrl( url, requestContent);
        	mHttpManager.startGet(url, command, tag, onResponseListener);	
        } 
	}	

	public int QueryConfig(boolean get, QueryConfigRequest request, Object tag, IOnResponseListener response) {
		// The command is returned whether or not a request was started, so callers can match it
		// against the command passed to onHttpResponse.
		int returnCode = HttpProtocol.COMMAND_GET_CONFIG;
		if (mHttpManager != null && mHttpProtocol != null) {
			if (get) {
				String url = mHttpProtocol.getUrlFromCommand(returnCode);
				// With no request the bare config URL is used.
				if (request != null)
					url = HttpUtil.getHttpGetlUrl( url, request.getGetRequestContent());
		        mHttpManager.startGet(url, returnCode, tag, response);	
		    } else {		  
		    	// A null request gives an empty body, which HttpThread sends without an entity.
		    	String content = request != null? request.getPostRequestContent() : "" ;
		    	mHttpManager.startPost( mHttpProtocol.getUrlFromCommand(returnCode), returnCode, tag, content, response );
		    }	
		}
		return returnCode;
	}	
}
