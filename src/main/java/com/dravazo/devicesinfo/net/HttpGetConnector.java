/*
 * Fetches a URL built by a GET request object and returns the whole response body as an in-memory
 * stream. Each getGetResponse call creates its own DefaultHttpClient and turns failures and error
 * statuses into ServiceException codes. It copies the body into a byte array and shuts the client
 * down before returning, so the caller never holds a live connection.
 */
package com.dravazo.devicesinfo.net;

import android.util.Log;

import com.dravazo.devicesinfo.exception.ServiceException;
import com.dravazo.devicesinfo.request.BaseGetRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpGetConnector extends com.dravazo.devicesinfo.net.BaseHttpGetConnector {

	/**
	 * Both timeouts are in milliseconds, so connecting and each socket read give up after 5
	 * seconds.
	 */
	private final int CONNECT_TIMEOUT = 5000;
	private final int READ_TIMEOUT = 5000;
	private String urlStr;
	private String TAG = "HttpGetConnector";

	private HttpGetConnector() {
		
	}

	public HttpGetConnector(BaseGetRequest request) {
		this.urlStr = request.executeToREST();
		Log.i(TAG,urlStr);
	}

	@Override
	public InputStream getGetResponse() throws Exception {
		InputStream inputStream= null;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(urlStr);
		HttpParams httpParams = httpClient.getParams();
		 //设置连接超时和 Socket 超时  
		HttpConnectionParams.setConnectionTimeout(httpParams,CONNECT_TIMEOUT);  
		HttpConnectionParams.setSoTimeout(httpParams,READ_TIMEOUT);  
		
		HttpResponse httpResponse;
		
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (Exception e) {
			httpClient.getConnectionManager().shutdown();
			throw new ServiceException("E0000605");
		}
		
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		// Error responses release the client here because every 4xx or 5xx case in the switch
		// below throws before the entity code is reached.
		if (responseCode >= 400) {
			httpClient.getConnectionManager().shutdown();
		}
		switch (responseCode) {
		case HttpStatus.SC_OK:
			break;
		case HttpStatus.SC_NOT_FOUND:
			throw new ServiceException("E0000404");
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			throw new ServiceException("E0000500");
		case HttpStatus.SC_BAD_GATEWAY:
			throw new ServiceException("E0000502");
		default:
			// Statuses below 400 other than 200, such as 201 or 204, fall through, and their body
			// is read as if it were a 200.
			if (responseCode >= 400) {
				throw new ServiceException("E0000605");
			}
		}
		
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			try {
				byte[] content = EntityUtils.toByteArray(entity);
				if (content != null) {
					inputStream = new ByteArrayInputStream(content);
				}
			} catch (Exception e) {
				throw new ServiceException("E0000600");
			} finally {
				// Runs on success and on failure; the body is already copied into content, so the
				// returned stream outlives the connection.
				httpClient.getConnectionManager().shutdown();
			}
			
			if (inputStream == null) {
				throw new ServiceException("E0000600");
			} else {
				return inputStream;
			}
		}else {
			httpClient.getConnectionManager().shutdown();
			// When there is no entity, this returns null instead of throwing, unlike the
			// empty-body case above.
			return inputStream;
		}
	}

	@Override
	public InputStream getResponse() throws ServiceException {
		return null;
	}
}
