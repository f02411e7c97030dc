/*
 * Runs downloads on a five-thread pool and sends their progress and status back to listeners
 * registered per URL. Each start call registers the listeners and save path under the remote URL,
 * builds a DownloadThread that posts DownloadMessage objects to mMessageHandler, and records both
 * the thread and its Future under that URL. The handler forwards progress messages, and forwards
 * status messages only from the thread still registered for the URL; a DONE or FAIL status clears
 * that URL's entries. stop removes a URL's entries and disconnects its thread; cancel does the
 * same and also deletes the saved file.
 */
package com.torrono.ott.lib.universal.common.download;

import android.os.Handler;
import android.os.Message;

import com.torrono.ott.lib.universal.common.http.IDownloadManager;
import com.torrono.ott.lib.universal.common.http.IDownloadThread;
import com.torrono.ott.lib.universal.common.http.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.universal.common.http.IOnProgressChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager implements IDownloadManager {
	
	private static DownloadManager mInstance;
	
	private ExecutorService mExecutorService;
	/**
	 * Every map is keyed by remote URL, so only one download per URL is tracked; a new start
	 * replaces the earlier entries.
	 */
	private HashMap<String, IOnProgressChangeListener> mProgressChangeListenerMap;
	private HashMap<String, IOnDownLoadStatusChangeListener> mDownloadStatusChangListenerMap;
	private HashMap<String, String> mDownloadSaveLocalPathMap;
	private Handler mMessageHandler;
	private HashMap<String, IDownloadThread> mDownloadThreadMap;
	/**
	 * The Future lets a task still waiting in the pool count as active before its run() sets
	 * isRunning.
	 */
	private ConcurrentHashMap<String, Future<?>> mDownloadFutureMap;
	
	private DownloadManager() {
		initExecutorService();
		initHashMaps();
		initMessageHandler();
	}
	
	public static DownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadManager();
		}
		return mInstance;
	}

	@Override
	public void startdownload(String remoteurl, String savePath, long startPosition, long endPosition, int downloadType, Object tagObj, IOnProgressChangeListener progressListener, IOnDownLoadStatusChangeListener statusChangeListener) {
		if (remoteurl == null || savePath == null) {
			return;
		}
		
		if (mDownloadThreadMap != null) {
			IDownloadThread oldDownloadThread = mDownloadThreadMap.get(remoteurl);
			if (oldDownloadThread != null) {
				Future<?> oldFuture = mDownloadFutureMap.get(remoteurl);
				// An earlier download blocks this one only while it is running or its task is not
				// done, and only when it writes to the same savePath. With a different path the
				// entries are replaced, and the older thread's status messages are then dropped by
				// the handler because the URL now maps to the new thread.
				if (oldDownloadThread.isRunning() || (oldFuture != null && !oldFuture.isDone())) {
					if (savePath.equals(oldDownloadThread.getSavePath())) {
						return; // already one same thread is running
					}
				}
			}
		}
		
		if (mDownloadStatusChangListenerMap != null) {
			synchronized (mDownloadStatusChangListenerMap) {
				mDownloadStatusChangListenerMap.put(remoteurl, statusChangeListener);
			}
		}
		
		if (mProgressChangeListenerMap != null) {
			synchronized (mProgressChangeListenerMap) {
				mProgressChangeListenerMap.put(remoteurl, progressListener);
			}
		}
		
		if (mDownloadSaveLocalPathMap != null) {
			synchronized (mDownloadSaveLocalPathMap) {
				mDownloadSaveLocalPathMap.put(remoteurl, savePath);
			}
		}
		
		DownloadThread downloadThread = new DownloadThread(remoteurl, savePath, startPosition, endPosition, tagObj, mMessageHandler);
		if (mExecutorService != null) {
			if (mDownloadThreadMap != null) {
				synchronized (mDownloadThreadMap) {
					// The thread is put in the map before submit, so a status message from a task
					// that ends at once still matches the map entry in the handler.
					mDownloadThreadMap.put(remoteurl, downloadThread);
				}
			}
			mDownloadFutureMap.put(remoteurl, mExecutorService.submit(downloadThread));
		}
	}

	/**
	 * Resumes from whatever is already on disk, with an end of 0. For example, a 4096-byte partial
	 * file restarts at offset 4096 and DownloadThread reads up to the total length.
	 */
	@Override
	public void startPointDownload(String remoteurl, String savePath, int downloadType, Object tagObj, IOnProgressChangeListener progressListener, IOnDownLoadStatusChangeListener statusChangeListener) {
		if (remoteurl == null || savePath == null) {
			return;
		}
		
		if (mDownloadThreadMap != null) {
			IDownloadThread oldDownloadThread = mDownloadThreadMap.get(remoteurl);
			Future<?> oldFuture = mDownloadFutureMap.get(remoteurl);
			if (oldDownloadThread != null && savePath.equals(oldDownloadThread.getSavePath())
					&& (oldDownloadThread.isRunning() || (oldFuture != null && !oldFuture.isDone()))) {
				return; // already one same thread is running
			}
		}
		
		if (mDownloadStatusChangListenerMap != null) {
			synchronized (mDownloadStatusChangListenerMap) {
				mDownloadStatusChangListenerMap.put(remoteurl, statusChangeListener);
			}
		}
		
		if (mProgressChangeListenerMap != null) {
			synchronized (mProgressChangeListenerMap) {
				mProgressChangeListenerMap.put(remoteurl, progressListener);
			}
		}
		
		if (mDownloadSaveLocalPathMap != null) {
			synchronized (mDownloadSaveLocalPathMap) {
				mDownloadSaveLocalPathMap.put(remoteurl, savePath);
			}
		}
		
		// A missing file gives a start of 0, which together with the end of 0 makes the thread
		// take its plain full-download branch.
		File f = new File(savePath);
		long startPosition = 0;
		if (f.exists()) {
			startPosition = f.length();
		}
		DownloadThread downloadThread = new DownloadThread(remoteurl, savePath, startPosition, 0, tagObj, mMessageHandler);
		if (mExecutorService != null) {
			if (mDownloadThreadMap != null) {
				synchronized (mDownloadThreadMap) {
					mDownloadThreadMap.put(remoteurl, downloadThread);
				}
			}
			mDownloadFutureMap.put(remoteurl, mExecutorService.submit(downloadThread));
		}
	}

	@Override
	public void stopDownload(String urlStr) {
		if (urlStr != null) {
			if (mDownloadThreadMap != null) {
				synchronized (mDownloadThreadMap) {
					IDownloadThread downloadThread = mDownloadThreadMap.remove(urlStr);
					if (downloadThread != null) {
						downloadThread.stopConnection();
					}
				}
			}
			if (mProgressChangeListenerMap != null) {
				synchronized (mProgressChangeListenerMap) {
					mProgressChangeListenerMap.remove(urlStr);
				}
			}
			if (mDownloadStatusChangListenerMap != null) {
				synchronized (mDownloadStatusChangListenerMap) {
					mDownloadStatusChangListenerMap.remove(urlStr);
				}
			}
			if (mDownloadSaveLocalPathMap != null) {
				synchronized (mDownloadSaveLocalPathMap) {
					mDownloadSaveLocalPathMap.remove(urlStr);
				}
			}
		}
	}

	@Override
	public void stopAllDownload() {
		if (mDownloadThreadMap != null) {
			// iterate over a copy, stopDownload removes entries from the map
			for (String remoteUrl : new ArrayList<String>(mDownloadThreadMap.keySet())) {
				stopDownload(remoteUrl);
			}
		}
	}

	@Override
	public void cancelDownload(String urlStr) {
		if (urlStr != null) {
			if (mDownloadThreadMap != null) {
				IDownloadThread downloadThread = mDownloadThreadMap.remove(urlStr);
				if (downloadThread != null) {
					downloadThread.stopConnection();
				}
			}
			if (mProgressChangeListenerMap != null) {
				synchronized (mProgressChangeListenerMap) {
					mProgressChangeListenerMap.remove(urlStr);
				}
			}
			if (mDownloadStatusChangListenerMap != null) {
				synchronized (mDownloadStatusChangListenerMap) {
					mDownloadStatusChangListenerMap.remove(urlStr);
				}
			}
			if (mDownloadSaveLocalPathMap != null) {
				synchronized (mDownloadSaveLocalPathMap) {
					String downloadLocalSavePath = mDownloadSaveLocalPathMap.remove(urlStr);
					if (downloadLocalSavePath != null) {
						new File(downloadLocalSavePath).delete();
					}
				}
			}
		}
	}

	@Override
	public void cancelAllDownload() {
		if (mDownloadThreadMap != null) {
			// iterate over a copy, cancelDownload removes entries from the map
			for (String remoteUrl : new ArrayList<String>(mDownloadThreadMap.keySet())) {
				cancelDownload(remoteUrl);
			}
		}
	}
	
	private void initExecutorService() {
		// At most five downloads run at once. Further submissions wait in the pool's queue, and
		// while they wait isRunning is false but the Future is not done.
		mExecutorService = Executors.newFixedThreadPool(5);
	}
	
	private void initHashMaps() {
		mProgressChangeListenerMap = new HashMap<String, IOnProgressChangeListener>();
		mDownloadStatusChangListenerMap = new HashMap<String, IOnDownLoadStatusChangeListener>();
		mDownloadSaveLocalPathMap = new HashMap<String, String>();
		mDownloadThreadMap = new HashMap<String, IDownloadThread>();
		mDownloadFutureMap = new ConcurrentHashMap<String, Future<?>>();
	}
	
	private void initMessageHandler() {
		// new Handler() binds to the Looper of the thread that creates it, so getInstance must
		// first be called on a thread that has a Looper, and all callbacks run on that thread.
		mMessageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (mDownloadStatusChangListenerMap == null || msg == null || msg.obj == null) {
					return;
				}
				DownloadMessage downloadMsg = (DownloadMessage) msg.obj;
				synchronized (mDownloadStatusChangListenerMap) {
					// Progress messages are forwarded regardless of which thread sent them, with
					// mPosition as bytes written so far and mTotal as the server's length.
					if (downloadMsg.mType == DownloadMessage.KEY_MESSAGE_TYPE_PROGRESS) {
						if (mProgressChangeListenerMap != null) {
							IOnProgressChangeListener onProgressChangeListener = mProgressChangeListenerMap.get(downloadMsg.mRemoteurl);
							if (onProgressChangeListener != null) {
								onProgressChangeListener.onProgressChange(downloadMsg.mPosition, downloadMsg.mTotal);
							}
						}
					} else if (downloadMsg.mType == DownloadMessage.KEY_MESSAGE_TYPE_STATUS && mDownloadThreadMap.get(downloadMsg.mRemoteurl) == downloadMsg.mThread) {
						IOnDownLoadStatusChangeListener statusChangeListener = null;
						// Only the thread that holds the URL reports its status; one replaced by a
						// new start of the URL is ignored. DONE and FAIL are terminal, so all
						// bookkeeping for the URL is removed before the listener runs. Other
						// statuses, including HTTP codes, keep the listeners registered.
						if (downloadMsg.mStatus == DownloadThread.STATUS_DONE || downloadMsg.mStatus == DownloadThread.STATUS_FAIL) {
							if (mDownloadThreadMap != null) {
								synchronized (mDownloadThreadMap) {
									IDownloadThread downloadThread = mDownloadThreadMap.remove(downloadMsg.mRemoteurl);
									if (downloadThread != null) {
										downloadThread.stopConnection();
									}
								}
							}
							statusChangeListener = mDownloadStatusChangListenerMap.remove(downloadMsg.mRemoteurl);
							mProgressChangeListenerMap.remove(downloadMsg.mRemoteurl);
						} else {
							statusChangeListener = mDownloadStatusChangListenerMap.get(downloadMsg.mRemoteurl);
						}
						if (statusChangeListener != null) {
							statusChangeListener.onDownloadStatusChange(downloadMsg.mRemoteurl, downloadMsg.mStatus);
						}
					}
				}
			}
			
		};
	}

}
