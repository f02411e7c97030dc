/*
 * Sends a POST prepared by a request object and returns the whole response body as an in-memory
 * stream. The constructor takes the ready HttpPost from the request. getResponse attaches timeouts
 * and redirect handling, runs the post on a new client and maps status codes to ServiceException
 * codes. It then copies the entity into a byte array and shuts the client down before returning.
 */
package com.dravazo.devicesinfo.net;

import android.util.Log;

import com.dravazo.devicesinfo.exception.ServiceException;
import com.dravazo.devicesinfo.request.BasePostRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostConnector extends BaseHttpConnector {

	private final int CONNECT_TIMEOUT = 5000;
	private final int READ_TIMEOUT = 5000;
	private HttpPost httpPost;
	private String TAG = "HttpPostConnector";

	private HttpPostConnector() {

	}

	/**
	 * An encoding failure while building the entity stops construction, so the error appears
	 * before any network call.
	 */
	public HttpPostConnector(BasePostRequest request) throws ServiceException {
		try {
			this.httpPost = request.executeToEntity();
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException();

		}
	}

	@Override
	public InputStream getResponse() throws ServiceException {
		InputStream inputStream = null;

		DefaultHttpClient httpClient = new DefaultHttpClient();
		// These params are set on the HttpPost itself, not on the client, so they apply to this
		// request.
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

		// 允许重定向
		HttpClientParams.setRedirecting(httpParams, true);

		// 设置 Http 参数
		httpPost.setParams(httpParams);

		HttpResponse httpResponse;

		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (Exception e) {
			httpClient.getConnectionManager().shutdown();
			throw new ServiceException("E0000605");
		}
		Log.i(TAG, "responseCode==" + httpResponse.getStatusLine().getStatusCode());
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		// Error statuses release the client first, because every branch below that handles them
		// throws.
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
			if (responseCode >= 400) {
				// Unlike the GET connector, other 4xx and 5xx codes throw a ServiceException
				// without an error code.
				throw new ServiceException();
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
				// The body is copied before this shutdown, so the returned stream does not depend
				// on the connection.
				httpClient.getConnectionManager().shutdown();
			}

			if (inputStream == null) {
				throw new ServiceException("E0000600");
			} else {
				return inputStream;
			}
		} else {
			httpClient.getConnectionManager().shutdown();
			// A response with no entity yields null rather than an exception.
			return inputStream;
		}
	}

}
