/*
 * Sends one POST with a JSON string body on an AsyncTask background thread and passes the response
 * body to a RequestCallback on the UI thread. doRequest stores the URL, body, decode flag and
 * callback, then calls execute. doInBackground runs request, and onPostExecute calls
 * requestDidFinished for a non-null result or requestDidFailed for null. An instance serves a
 * single request.
 */
package com.torrono.lrcsparkour.common;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public final class AsyncHttpRequest extends AsyncTask<Void, Void, String>{

	//连接超时时间
	private static final int timeoutConnection = 5*1000;
	//socket超时时间
	private static final int timeoutSocket = 5*1000;
	/** 请求是否已取消 */
	private volatile boolean isCanceled = false;

	private boolean isLoading = false;

	/**
	 * Set once onPostExecute has run. Together with isCanceled and isLoading it makes any later
	 * doRequest throw, because an AsyncTask can execute only once.
	 */
	private boolean isFinished =false;
	/**
	 * When true, the response body is treated as Base64 text and decoded before it reaches the
	 * callback.
	 */
	private boolean encryption = false;

	private String mUrl;
	private String mParamets;
	private HttpURLConnection connection;
	private RequestCallback mCallback;
	

	public interface RequestCallback{
		public void requestDidFinished(String content);
		public void requestDidFailed();
	}

	public AsyncHttpRequest(){
	}
	public boolean isLoading() {
		return this.isLoading;
	}
	public boolean isCanceled(){
		return this.isCanceled;
	}

	public void doRequest(String url,String paramets,boolean encryption,RequestCallback callback){
		// Reuse is rejected here with IllegalStateException, so a second call never reaches
		// execute on a task that has already started.
		if(isCanceled || isFinished || isLoading){
			throw new IllegalStateException();
		}
		this.encryption = encryption;
		mParamets =  paramets;
		mUrl = url;
		this.mCallback = callback;	
		execute();
	}
	private String request() {
		OutputStream os = null;
		try {
			connection = (HttpURLConnection) (new URL(mUrl).openConnection());
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "keep-alive");
			connection.addRequestProperty("Content-Type",  "application/json; charset=utf-8");
			connection.setReadTimeout(timeoutConnection);
			connection.setConnectTimeout(timeoutSocket);
			connection.setRequestMethod("POST");
			os = connection.getOutputStream();
			// The body is encoded with the platform default charset. A null mParamets throws here,
			// the outer catch handles it, and request returns null.
			os.write(mParamets.getBytes());
			os.flush();
			int code = connection.getResponseCode();
			// Any status other than 200 gives null, which onPostExecute reports as
			// requestDidFailed. The body of such a response is never read.
			if(code != 200) return null;
			
			InputStream is = null;
			String result = null;
			try {
				is = connection.getInputStream();
				if(encryption){
					result = AsyncHttpRequest.decode(getContent(is));
				}else{
					result = getContent(is);
				}
			} catch (Exception e1) {
			} finally {
				try {
					if (is != null) is.close();
					if (os != null) os.close();
				} catch (IOException e) {
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) os.close();
			} catch (IOException e) {
			}
			if (connection != null) connection.disconnect();
		}
		return null;
	}
	/**
	 * Malformed Base64 throws IllegalArgumentException, which request swallows, so result stays
	 * null and the callback gets requestDidFailed. The decoded bytes become a String in the
	 * platform default charset.
	 */
	private static String decode(String paramets) {
		byte[] bt = Base64.decode(paramets, Base64.DEFAULT);
		String result = new String(bt);
		return result;
	}

	/**
	 * Reads to end of stream through a 1 MiB buffer. An empty stream gives an empty string and an IOException gives
	 * null.
	 */
	public String getContent(InputStream is){
		byte[] bt = new byte[1024*1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((len = is.read(bt)) != -1)
				bos.write(bt, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String str = bos.toString();
		return str;
	}
	@Override
	protected void onCancelled () {
		// The live connection is disconnected so that a blocked write or read in request fails.
		// The flag keeps onPostExecute from reaching the callback.
		this.isCanceled = true;
		if (this.connection != null)
			this.connection.disconnect();
	}
	@Override
	protected void onPostExecute( String result){
		isLoading  = false;
		isFinished = true;
		if(!this.isCanceled && mCallback !=null){
			if(result != null)
				this.mCallback.requestDidFinished(result);
			else
				this.mCallback.requestDidFailed();

		}
	}
	@Override
	protected String doInBackground(Void... params) {
		// Set on the worker thread, so isLoading turns true only once background work has started,
		// not when execute is called.
		isLoading  = true;
		return request();
	}

}
