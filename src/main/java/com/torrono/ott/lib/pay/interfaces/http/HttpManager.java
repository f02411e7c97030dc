/*
 * Runs HTTP requests asynchronously on a fixed pool of five threads and routes each result back to
 * the caller's listener on the Android main thread. startPost and startGet record the listener and
 * the HttpThread under the request's command number, then submit the thread; the HttpThread posts
 * an HttpMessage to mMessageHandler, whose handler looks the listener up by that command. Because
 * the maps are keyed by command, only one request per command is tracked at a time, and the maps
 * are shared between caller threads and the main thread under locks on the map objects.
 */
package com.torrono.ott.lib.pay.interfaces.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager implements IHttpManager{
	
	// 保存HttpThread
	private HashMap<Integer, HttpThread> mRunnableList;
	/**
	 * Command to listener; the entry is removed once a content or error message for that command
	 * is handled.
	 */
	private HashMap<Integer, IOnResponseListener> mReponseLisenterMap;
	/**
	 * Command to progress listener, read for KEY_MESSAGE_TYPE_PROGRESS messages.
	 */
	private HashMap<Integer, IOnProgressChangeListener> mProgressListenerMap;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever pool thread
	 * produced the result.
	 */
	private Handler mMessageHandler;
	
	// 并发连接器
	private ExecutorService mExecutorService;
	
	private static HttpManager mInstance;
	private static final String TAG = HttpManager.class.getSimpleName();
	
	private HttpManager(){
		initExecutorService();
		initListenerHashMap();
		initMessageHandler();
	}
	
	public static HttpManager getInstance() {
		if (mInstance == null) {
			mInstance = new HttpManager();
		}
		return mInstance;
	}	
	
	
	/**
	 * A second request with the same command replaces the earlier listener and thread entries;
	 * whichever reply arrives first goes to the newer listener and removes it, so the other reply
	 * is dropped.
	 */
	public void startPost(String url, int command, Object arg, String requestContent, IOnResponseListener response) {
		Log.i(TAG, String.format("startPost url=%s, requestContent=%s", url, requestContent) );
		// A null URL, as from an unmapped command, is ignored and no callback ever happens.
		if (url != null){
			if (mReponseLisenterMap != null)
				synchronized (mReponseLisenterMap) {
					// The listener is registered before the thread is submitted, otherwise a fast
					// reply could reach the handler before its listener exists.
					mReponseLisenterMap.put(command, response);
				}
			HttpThread runnable = new HttpThread(url, HttpThread.KEY_CONNECTION_TYPE_POST, command, arg, requestContent, mMessageHandler);
			if (mExecutorService != null) {
				if (mRunnableList != null)
					synchronized (mRunnableList) {
						mRunnableList.put(command, runnable);
					}
				// With five pool threads, further requests wait in the queue until one finishes.
				mExecutorService.submit(runnable);
			}
		}		
	}	
	
	/**
	 * Same flow as startPost without a body; the thread sends a GET.
	 */
	public void startGet(String url,int command, Object arg,IOnResponseListener response) {
		if (url != null){
			if (mReponseLisenterMap != null)
				synchronized (mReponseLisenterMap) {
					mReponseLisenterMap.put(command, response);
				} 	
					
			// 每一个连接 都要放到一个线程中
			HttpThread runnable = new HttpThread(url, HttpThread.KEY_CONNECTION_TYPE_GET, command, arg, null, mMessageHandler);
			if (mExecutorService != null) {
				if (mRunnableList != null)
					synchronized (mRunnableList) {
						mRunnableList.put(command, runnable);
					}			
				mExecutorService.submit(runnable);	
			}
		}
	}
	
	/**
	 * 关闭一个连接,根据command
	 * @param command 请求指令
	 */
	public void close(int command) {
		if (mRunnableList != null) {
			synchronized(mRunnableList) {
				// Only the thread entry is removed; the listener stays registered and can still
				// receive an error message if the abort makes the request fail.
				HttpThread httpThread = mRunnableList.remove(command);
				if (httpThread != null)
					httpThread.stopConnection();
			}
		}
	}

	/**
	 * 关闭所有连接
	 */
	public void closeAll() {
		if (mRunnableList != null) {
			synchronized(mRunnableList) {
				// Threads are aborted but stay in the map; the handler removes each entry when a
				// content or error message for its command arrives.
				for (HttpThread httpThread : mRunnableList.values()) {
					if (httpThread != null)
						httpThread.stopConnection();
				}
			}
		}
	}

	// 构造函数里
	private void initExecutorService() {
		// Five threads bound how many requests run at once.
		mExecutorService = Executors.newFixedThreadPool(5);	
	}
	
	private void initListenerHashMap() {
		mReponseLisenterMap = new HashMap<Integer, IOnResponseListener>();
		mProgressListenerMap = new HashMap<Integer, IOnProgressChangeListener>();
	}
	
	/**
	 * 获得mMessageHandler的消息，通知UI接收数据。
	 */
	private void initMessageHandler() {			
		mMessageHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				
		    	if (mReponseLisenterMap != null && msg != null && msg.obj != null) {
		    		HttpMessage message = (HttpMessage)msg.obj;
		    		IOnResponseListener response = null;
		    		synchronized (mReponseLisenterMap) {
		    			response = mReponseLisenterMap.get(message.mCommand);
			    		// A reply whose listener was already consumed or never registered is
			    		// dropped here.
			    		if (response == null) 
			    			return;

			    		// 一个命令对应一个连接和一个监听器，返回与发送一一对应
		    			if (message.mType == HttpMessage.KEY_MESSAGE_TYPE_CONTENT 
		    				|| message.mType == HttpMessage.KEY_MESSAGE_TYPE_ERROR) {
		    				// All bookkeeping for the command is cleared before the listener runs,
		    				// so a new request with the same command started inside the callback
		    				// is not wiped out.
		    				mReponseLisenterMap.remove(message.mCommand);
		    				if (mProgressListenerMap != null)
		    					mProgressListenerMap.remove(message.mCommand);
		    				if (mRunnableList != null)
		    					synchronized (mRunnableList) {
		    						mRunnableList.remove(message.mCommand);
		    					}
		    				response.onHttpResponse(message.mCommand, message);	
		    			} else if (message.mType == HttpMessage.KEY_MESSAGE_TYPE_PROGRESS) {
		    				if (mProgressListenerMap != null) {
		    					IOnProgressChangeListener progressListenerr = mProgressListenerMap.get(message.mCommand);
		    					progressListenerr.onProgressChange(message.mPosition, message.mTotal);
		    				}
		    			} 
					}
	    		}
			}
		};
	}
}
