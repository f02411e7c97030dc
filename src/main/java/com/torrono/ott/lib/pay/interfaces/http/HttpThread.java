/*
 * Performs one blocking HTTP request on a pool thread and reports the outcome to a Handler as an
 * HttpMessage. run picks post or get from the connection type; each builds a fresh Apache
 * HttpClient with connect and read timeouts, executes the request and passes the response to
 * processHttpResponse, while protocol and I/O failures go to pushHttpErrorException.
 * stopConnection can be called from another thread through HttpManager.close: it clears the
 * volatile mIsRunning flag and aborts the live request, which the early checks and the read loop
 * observe. Both push methods call stopConnection themselves before posting.
 */
package com.torrono.ott.lib.pay.interfaces.http;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpThread implements Runnable {
	/**
	 * Cleared by stopConnection; checked before starting and between body reads so a stopped
	 * request ends early.
	 */
	private volatile boolean mIsRunning;
	private int mConnectionType; 
	public static final int KEY_CONNECTION_TYPE_POST = 0;
	public static final int KEY_CONNECTION_TYPE_GET = 1;	
	
	/**
	 * In milliseconds, used for both the connect timeout and the socket read timeout: 120000 ms is
	 * two minutes.
	 */
	private static final int CONNENTION_TIME_OUT = 120000;
	
	private String mURL;
	/**
	 * Volatile so that stopConnection on another thread sees the request object it must abort.
	 */
	private volatile HttpGet mHttpGet;
	private volatile HttpPost  mHttpPost;
	private int mCommand;
	private Object mTag;
	
	private Handler mMessageHandler;
	private String mRequestContent;
	private HttpURLConnection mHttpConnection;

	/**
	 * With a null URL no field is set, mIsRunning stays false and run returns without posting any
	 * message, so the listener is never called.
	 */
	public HttpThread(String url, int connectionType, int command, Object tag, String requestContent, Handler messageHandler) {
		if (url != null) {
			mIsRunning = true;
			mURL = url;
			mCommand = command;
			mTag = tag;
			mConnectionType = connectionType;
			mRequestContent = requestContent;
			mMessageHandler = messageHandler;
		}
	}
	
	public HttpThread(String url, int connectionType, int command, 
					  long keyPosition, Object tag, String requestContent, String memo, 
					  Handler messageHandler) {
		if (url != null) {
			mIsRunning = true;
			mURL = url;
			mCommand = command;
			mTag = tag;
			mConnectionType = connectionType;
			mRequestContent = requestContent;
			mMessageHandler = messageHandler;
		}
	}
	
	@Override
	public void run() {
		// Any connection type other than POST or GET does nothing.
		if (mConnectionType == KEY_CONNECTION_TYPE_POST) {
			post();
		} else if (mConnectionType == KEY_CONNECTION_TYPE_GET) {
			get();
		}
	}

	public void stopConnection() {
		mIsRunning = false;
		// Copied to locals so a concurrent write to the field between the null check and abort
		// cannot cause a null dereference.
		HttpPost httpPost = mHttpPost;
		if (httpPost != null)
			httpPost.abort();
		HttpGet httpGet = mHttpGet;
		if (httpGet != null)
			httpGet.abort();
		if(mHttpConnection != null)
			mHttpConnection.disconnect();
		mHttpPost = null;
	}

	private void post() {
		// A null or empty URL, or a thread already stopped, sends nothing.
		if (mIsRunning && mURL != null && (!mURL.equals(""))) {
			HttpPost httpPost = new HttpPost(mURL);
			mHttpPost = httpPost;
			if(httpPost != null)
				httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
			if(httpPost != null)
				httpPost.setHeader("Connection", "close");
			HttpParams httpParmas = null;
			if(httpPost != null)
				httpParmas = httpPost.getParams();
			// Turning off expect-continue sends the body at once instead of waiting for the
			// server's 100 Continue reply.
			if(httpParmas != null)
				httpParmas.setBooleanParameter("http.protocol.expect-continue", false);
			
			// A null or empty body leaves the POST without an entity.
			if ((mRequestContent != null) && (mRequestContent.length() > 0) && (httpPost != null)) {
				try {
					httpPost.setEntity(new StringEntity(mRequestContent, "UTF-8"));
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					// The error is posted and the method returns before any client is created.
					pushHttpErrorException(e);
					e.printStackTrace();
					return;
				}
			}			
			// A new client per request means nothing is pooled; the finally block shuts its
			// connection manager down to release the socket.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNENTION_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNENTION_TIME_OUT);
			if ( (httpClient != null) && (httpPost != null) ){
				try {
					// Blocks until the response arrives or a timeout fires; abort from
					// stopConnection also ends the wait.
					HttpResponse res = httpClient.execute(httpPost);
					processHttpResponse(res);
				} catch (ClientProtocolException e) {
					// Both exception kinds take the same path: an error message for the listener.
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (IOException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}	
			}
		}
	}	
	
	private void get() {
		if (mIsRunning && mURL != null && (!mURL.equals(""))) {
			// Kept in the field so stopConnection can abort it.
			mHttpGet = new HttpGet(mURL);
			if(mHttpGet != null)
				mHttpGet.setHeader("Content-Type", "application/xml;charset=UTF-8");
			if(mHttpGet != null)
				mHttpGet.setHeader("Connection", "close");
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNENTION_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNENTION_TIME_OUT);
			if ( (httpClient != null) && (mHttpGet != null) ){
				try {
					HttpResponse res = httpClient.execute(mHttpGet);
					processHttpResponse(res);
				} catch (ClientProtocolException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (IOException e) {				
					pushHttpErrorException(e);
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}	
			}
		}
	}
	
	/**
	 * Only status 200 reads the body; any other status still produces a CONTENT message whose
	 * mResponseContent is the reason phrase and whose body bytes are null, e.g. a 404 gives
	 * mResponseCode 404 with the server's reason text. Listeners must therefore check
	 * mResponseCode, not only the message type. If the status line is missing, nothing is posted.
	 */
	private void processHttpResponse(HttpResponse res) throws IllegalStateException, IOException {
		byte [] resouce = null;
		String encoding = null;
		String responseContent = null;
		int responseCode = -1;
		StatusLine statusLine = res.getStatusLine();
		if(statusLine != null) {
			responseCode = statusLine.getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {	
				HttpEntity entity = res.getEntity();
				if ((entity != null) && mIsRunning) {
					if (entity.getContentEncoding() != null) {
						// This is the Content-Encoding header value, not the charset; the body
						// bytes are passed on undecoded.
						encoding = entity.getContentEncoding().getValue();
					}
					InputStream inputstream = entity.getContent();
					ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count = 0;
					// Reads 4096-byte chunks until end of stream; stopping the thread ends the
					// loop after the current chunk.
					while (mIsRunning && ((count = inputstream.read(buffer, 0, 4096)) > 0))
						outputstream.write(buffer, 0, count);

					resouce = outputstream.toByteArray();
					outputstream.close();
					inputstream.close();
					// A request stopped mid-read posts no message at all.
					if (!mIsRunning)
						return;
				}
			} else {		
				responseContent = statusLine.getReasonPhrase();		
			}
			// A 200 reply without an entity posts null body bytes.
			pushHttpResponseContent(encoding, responseContent, resouce, responseCode);
		}		
	}

	private void pushHttpErrorException(Exception e) {
		// Stopping first clears mIsRunning and aborts the request, so no later read goes on after
		// the error.
		stopConnection();
		if (mMessageHandler != null) {
			HttpMessage message = new HttpMessage();
			message.mCommand = mCommand;
			message.mTag = mTag;
			message.mType = HttpMessage.KEY_MESSAGE_TYPE_ERROR;
			message.mHttpException = e;
			message.mEncoding = null;
			message.mPosition = 0;
			message.mTotal = 0;
			// Error messages carry -1000 in mResponseCode instead of an HTTP status.
			message.mResponseCode = -1000;
			message.mResponseContent =null;
			// Message.obtain takes a pooled Message; sendMessage queues it for HttpManager's
			// main-thread handler.
			Message mesage = Message.obtain();
			mesage.obj = message;
			mMessageHandler.sendMessage(mesage);		
		}
	}

	private void pushHttpResponseContent(String encoding, String responseContent, byte[] responseByte, int responseCode) {
		// The CONTENT message marks the command finished, so HttpManager clears its entries on
		// receipt.
		stopConnection();
		if (mMessageHandler != null) {
			HttpMessage message = new HttpMessage();
			message.mType = HttpMessage.KEY_MESSAGE_TYPE_CONTENT;
			message.mCommand = mCommand;
			message.mTag = mTag;
			message.mEncoding = encoding;
			message.mResponseCode = responseCode;
			message.mResponseContent = responseContent;
			message.mResponseResouce = responseByte;
			message.mHttpException = null;
			message.mPosition = 0;
			message.mTotal = 0;
			Message mesage = Message.obtain();
			mesage.obj = message;
			mMessageHandler.sendMessage(mesage);
		}
	}	
}
