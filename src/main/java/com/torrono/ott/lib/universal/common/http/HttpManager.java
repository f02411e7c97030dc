/*
 * Runs each HTTP request as an HttpThread on a fixed pool of worker threads and routes the results
 * back through an Android Handler. Each start method builds a thread with a type code (0 POST, 1
 * GET, 2 upload, 3 resumable upload), registers its listeners under that thread object, records
 * the thread under its command and submits it. The handler uses the thread carried in each
 * HttpMessage to find the listener. Error and content messages end the request: its entries are
 * removed from the maps before the listener is called. Progress messages reach only the progress
 * listener and leave the entries in place. Every map access locks on the map itself.
 */
package com.torrono.ott.lib.universal.common.http;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：Http请求管理器
 */
public class HttpManager implements IHttpManager {

    /**
     * Five workers from initExecutorService, so at most five requests run at once and later ones
     * wait in the pool's queue.
     */
    private ExecutorService mExecutorService = null;
    /**
     * The listener maps are keyed by the request's thread, so requests with the same command each
     * reach their own listener.
     */
    private HashMap<HttpThread, IOnResponseListener> mReponseLisenterMap = null;
    private HashMap<HttpThread, IOnProgressChangeListener> mProgressListenerMap = null;
    /**
     * Keyed by command, so a second request with the same command replaces the first, and close
     * then reaches only the newer thread.
     */
    private HashMap<Integer, HttpThread> mRunnableList = null;
    /**
     * Receives the HttpMessage objects for every request; listener callbacks run on this handler's
     * thread, not on the pool workers.
     */
    private Handler mMessageHandler = null;

    /**
     * Shared instance handed out by HttpManagerFactory.
     */
    private static HttpManager mInstance = null;

    private HttpManager() {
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

    @Override
    public void startPost(String url, int command, Object tag, String postContent, IOnResponseListener listener) {
        // A null URL, such as one from an unregistered command, ends the call with no thread and
        // no callback.
        if (url == null) return;
        // 请求类型 0：POST
        HttpThread thread = new HttpThread(url, 0, command, tag, postContent, mMessageHandler);
        // The listener is registered before the thread is submitted, so a message sent back
        // quickly still finds it.
        if (mReponseLisenterMap != null) {
            synchronized (mReponseLisenterMap) {
                mReponseLisenterMap.put(thread, listener);
            }
        }
        if (mExecutorService != null) {
            if (mRunnableList != null) {
                synchronized (mRunnableList) {
                    mRunnableList.put(command, thread);
                }
            }
            // The thread is submitted last, after all its map entries exist.
            mExecutorService.submit(thread);
        }
    }

    @Override
    public void startGet(String url, int command, Object tag, IOnResponseListener listener) {
        if (url == null) return;
        // 请求类型 1：GET
        HttpThread thread = new HttpThread(url, 1, command, tag,null,mMessageHandler);
        if (mReponseLisenterMap != null) {
            synchronized (mReponseLisenterMap) {
                mReponseLisenterMap.put(thread, listener);
            }
        }
        if (mExecutorService != null) {
            if (mRunnableList != null) {
                synchronized (mRunnableList) {
                    mRunnableList.put(command, thread);
                }
            }
            mExecutorService.submit(thread);
        }
    }

    @Override
    public void startUpload(String url, int command, long fileSize, Object tag, String uploadPath, String fileName, IOnResponseListener listener, IOnProgressChangeListener progressListener) {
        if (url == null) return;
        // 请求类型 2：上传
        HttpThread thread = new HttpThread(url,2, command, fileSize, tag, uploadPath,fileName,mMessageHandler);
        if (mReponseLisenterMap != null) {
            synchronized (mReponseLisenterMap) {
                mReponseLisenterMap.put(thread, listener);
            }
        }
        if (mProgressListenerMap != null) {
            synchronized (mProgressListenerMap) {
                // Only the upload paths register a progress listener, so GET and POST requests
                // never receive progress callbacks.
                mProgressListenerMap.put(thread, progressListener);
            }
        }
        if (mExecutorService != null) {
            if (mRunnableList != null) {
                synchronized (mRunnableList) {
                    mRunnableList.put(command, thread);
                }
            }
            mExecutorService.submit(thread);
        }
    }

    @Override
    public void startUploadPoint(String url, int command, long fileSize, Object tag, String uploadPath, String fileName, IOnResponseListener listener, IOnProgressChangeListener progressListener) {
        if (url == null) return;
        // 请求类型 3：断点上传
        HttpThread thread = new HttpThread(url,3, command, fileSize, tag, uploadPath,fileName,mMessageHandler);
        if (mReponseLisenterMap != null) {
            synchronized (mReponseLisenterMap) {
                mReponseLisenterMap.put(thread, listener);
            }
        }
        if (mProgressListenerMap != null) {
            synchronized (mProgressListenerMap) {
                mProgressListenerMap.put(thread, progressListener);
            }
        }
        if (mExecutorService != null) {
            if (mRunnableList != null) {
                synchronized (mRunnableList) {
                    mRunnableList.put(command, thread);
                }
            }
            mExecutorService.submit(thread);
        }
    }

    @Override
    public void close(int command) {
        if (mRunnableList != null) {
            synchronized (mRunnableList) {
                // Stops only the thread stored for this command; its listeners stay registered
                // until a final message for that thread arrives.
                HttpThread thread = mRunnableList.remove(command);
                if (thread != null) {
                    thread.stopConnection();
                }
            }
        }
    }

    @Override
    public void closeAll() {
        if (mRunnableList != null) {
            synchronized (mRunnableList) {
                // Stops every recorded connection but leaves the map as it is; entries go away as
                // each request's final message is handled.
                Iterator<HttpThread> itor = mRunnableList.values().iterator();
                HttpThread thread = null;
                while (itor.hasNext()) {
                    thread = itor.next();
                    if (thread != null) {
                        thread.stopConnection();
                    }
                }
            }
        }
    }

    private void initExecutorService() {
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    private void initListenerHashMap() {
        mReponseLisenterMap = new HashMap<HttpThread, IOnResponseListener>();
        mProgressListenerMap = new HashMap<>();
    }

    private void initMessageHandler() {
        // Every result arrives here; the thread object in the message, not the command, selects
        // the listener, so concurrent requests for one command stay apart.
        mMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mReponseLisenterMap == null || msg == null || msg.obj == null)
                    return;
                IOnResponseListener listener = null;
                // The cast requires that message objects sent to this handler be HttpMessage
                // instances.
                HttpMessage responseMessage = (HttpMessage) msg.obj;
                synchronized (mReponseLisenterMap) {
                    listener = mReponseLisenterMap.get(responseMessage.mThread);
                    // Messages for requests with no registered listener are discarded.
                    if (listener == null) {
                        return;
                    }
                    switch (responseMessage.mType) {
                        case HttpMessage.KEY_MESSAGE_TYPE_ERROR:
                        case HttpMessage.KEY_MESSAGE_TYPE_CONTENT: {
                            // An error or content message is final, so all three maps drop the
                            // request before the callback. A listener that starts a new request
                            // from the callback therefore gets fresh entries that are not removed
                            // afterwards.
                            mReponseLisenterMap.remove(responseMessage.mThread);
                            if ( mProgressListenerMap != null) {
                                mProgressListenerMap.remove(responseMessage.mThread);
                            }
                            if (mRunnableList != null) {
                                synchronized (mRunnableList) {
                                    mRunnableList.remove(responseMessage.mCommand);
                                }
                            }
                            // The callback runs while the listener map's lock is held; a listener
                            // that calls a start method takes the same lock again, which Java
                            // monitors allow on the same thread.
                            listener.onHttpResponse(responseMessage.mCommand, responseMessage);
                        }
                        break;
                        // Progress messages leave every entry in place, so later progress and the
                        // final message still find their listeners.
                        case HttpMessage.KEY_MESSAGE_TYPE_PROGRESS: {
                            if (mProgressListenerMap != null) {
                                IOnProgressChangeListener progressListener = mProgressListenerMap.get(responseMessage.mThread);
                                if (progressListener != null) {
                                    progressListener.onProgressChange(responseMessage.mPosition, responseMessage.mTotal);
                                }
                            }
                        }
                    }
                }
            }
        };
    }
}
