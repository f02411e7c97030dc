/*
 * Approximates traceroute by running the system ping command once per TTL and parsing its text
 * output. executeTraceroute resets the shared state and starts an ExecutePingAsyncTask. Each task
 * pings with the current ttl and reports the replying hop. Its onPostExecute then chains the next
 * task, either with ttl+1 or jumping to maxTtl once a hop equals the destination captured on the
 * first pass. Every ping also arms a 30-second watchdog on a Handler through TimeOutAsyncTask, and
 * results go to OnPingResultCallback.
 */
package com.torrono.ott.lib.universal.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class TracerouteWithPingUtil {

	private Context context;
	/**
	 * The current hop limit, shared by the chained tasks. Each task reads it, and only
	 * onPostExecute advances it.
	 */
	private int ttl;
	private OnPingResultCallback callback;
	/**
	 * The destination address, parsed from the header line of the ping run at ttl 1; a hop equal
	 * to it ends the walk.
	 */
	private String ipToPing;
	/**
	 * Milliseconds from starting ping until the last output line that contains "From" or "from".
	 */
	private float elapsedTime;
	private TracerouteContainer latestTrace;
	private String urlToPing;
	private int finishedTasks;
	private static final int TIMEOUT = 30000;
	/**
	 * Static, so only one watchdog is pending across all instances; arming a new one removes the
	 * previous one.
	 */
	private static Runnable runnableTimeout;
	private Handler handlerTimeout;

	private static final String PING = "PING";
	private static final String EXCEED_PING = "exceed";
	private static final String SMALL_FROM_PING = "from";
	private static final String FROM_PING = "From";
	private static final String PARENTHESE_OPEN_PING = "(";
	private static final String PARENTHESE_CLOSE_PING = ")";
	private static final String TIME_PING = "time=";
	private static final String UNREACHABLE_PING = "100%";

	public interface OnPingResultCallback {
		public void onTraceRoute(TracerouteContainer tracertContainer);

		public void onPingInfo(String message);
	}

	public TracerouteWithPingUtil(Context context, OnPingResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void executeTraceroute(String urlToPing) {
		executeTraceroute(urlToPing, 40);
	}

	/**
	 * A single call drives the whole walk, because each task's onPostExecute launches the next
	 * one.
	 */
	public void executeTraceroute(String urlToPing, int maxTtl) {
		ttl = 1;
		finishedTasks = 0;
		this.urlToPing = urlToPing;
		new ExecutePingAsyncTask(maxTtl).execute();
	}

	private class TimeOutAsyncTask extends AsyncTask<Void, Void, Void> {
		private ExecutePingAsyncTask task;
		private int ttlTask;

		public TimeOutAsyncTask(ExecutePingAsyncTask task, int ttlTask) {
			this.task = task;
			this.ttlTask = ttlTask;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (handlerTimeout == null) {
				handlerTimeout = new Handler();
			}
			if (runnableTimeout != null) {
				handlerTimeout.removeCallbacks(runnableTimeout);
			}
			runnableTimeout = new Runnable() {
				@Override
				public void run() {
					// Acts only if the ping task is still running after TIMEOUT. It reports a
					// timeout and marks the task so it chains no further task.
					if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
						callback.onPingInfo("     超时\n\n");
						task.setCancelled(true);
						task.cancel(true);						
					}
				}
			};
			handlerTimeout.postDelayed(runnableTimeout, TIMEOUT);
			super.onPostExecute(result);
		}
	}

	private class ExecutePingAsyncTask extends AsyncTask<Void, Void, String> {
		private int maxTtl;
		private boolean isCancelled;

		public ExecutePingAsyncTask(int maxTtl) {
			this.maxTtl = maxTtl;
		}

		@Override
		protected String doInBackground(Void... params) {
			if (!hasConnectivity()) {
				return "no_connectivity";
			}
			String result = "";
			try {
				result = launchPing(urlToPing);
				String ip = parseIpFromPing(result);
				TracerouteContainer traceroute;
				// A 100% loss with no "exceed" means no router answered "time exceeded". Without a
				// "From" line either, the hop is shown as "*" and recorded as unsuccessful.
				if (result.contains(UNREACHABLE_PING) && !result.contains(EXCEED_PING)) {
					if (!result.contains(FROM_PING)) {
						ip = "*";
					}
					traceroute = new TracerouteContainer("", ip, elapsedTime, false);
				} else {
					// At maxTtl the reply comes from the destination, so ping's own "time=" value
					// is used; otherwise the measured elapsedTime is used. If "time=" is missing,
					// parseFloat throws and onException reports a failure.
					traceroute = new TracerouteContainer("", ip, ttl == maxTtl ? Float.parseFloat(parseTimeFromPing(result)) : elapsedTime, true);
				}
				String hostname = "*";
				if (!"*".equals(ip)) {
					// A reverse lookup gives a hostname for display; the result of the
					// canonical-name call is discarded.
					InetAddress addr = InetAddress.getByName(traceroute.getIp());
					hostname = addr.getHostName();
					addr.getCanonicalHostName();
				}
				traceroute.setHostname(hostname);
				latestTrace = traceroute;
				// The destination's first appearance below maxTtl is not reported. onPostExecute
				// then reruns at maxTtl, and that run reports it.
				if (!ip.equals(ipToPing) || ttl == maxTtl) {
					callback.onTraceRoute(traceroute);
				}
			} catch (Exception e) {
				onException(e);
				result = "";
			}
			return result;
		}

		@SuppressLint("NewApi")
		private String launchPing(String ipAddress) throws Exception {
			String ping;
			// -c count
			// -t ttl
			ping = String.format("ping -c 1 -t %d ", ttl);
			long startTime = System.nanoTime();
			elapsedTime = 0;
			final int ttlTask = ttl;
			Void[] params = {};
			// The watchdog is armed before the process starts, so a hanging ping is cut off after
			// TIMEOUT.
			new TimeOutAsyncTask(this, ttlTask).execute(params);
			Process process = Runtime.getRuntime().exec(ping + ipAddress);
			InputStream inputStream = process.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String stringResult = "";
			String buffer;
			while ((buffer = reader.readLine()) != null) {
				stringResult += buffer + "\n";
				if (buffer.contains(FROM_PING) || buffer.contains(SMALL_FROM_PING)) {
					elapsedTime = (System.nanoTime() - startTime) / 1000000.f;
				}
			}
			process.destroy();
			// Empty output is signalled as IllegalArgumentException, which onException reports as
			// a likely bad address.
			if (stringResult.equals("")) {
				throw new IllegalArgumentException();
			}
			if (ttl == 1) {
				// first pass
				ipToPing = parseIpToPingFromPing(stringResult);
			}
			return stringResult;
		}

		@Override
		protected void onPostExecute(String res) {
			if (!isCancelled) {
				try {
					// An empty result means the failure was already reported, so nothing further
					// is chained.
					if (!"".equals(res)) {
						if ("no_connectivity".equals(res)) {
							callback.onPingInfo("连接失败\n");
						} else {
							// Reaching the destination early jumps to maxTtl for one final
							// measured ping, and at maxTtl the walk reports completion. Otherwise
							// ttl grows by one per task and stops silently at maxTtl.
							if (latestTrace != null && latestTrace.getIp().equals(ipToPing)) {
								if (ttl < maxTtl) {
									ttl = maxTtl;
									new ExecutePingAsyncTask(maxTtl).execute();
								} else {
									callback.onPingInfo("解析结束\n");
								}
							} else {
								if (ttl < maxTtl) {
									ttl++;
									new ExecutePingAsyncTask(maxTtl).execute();
								}
							}
						}
					}
					finishedTasks++;
				} catch (Exception e) {
					onException(e);
				}
			}
			super.onPostExecute(res);
		}

		private void onException(Exception e) {
			if (e instanceof IllegalArgumentException) {
				callback.onPingInfo("链接地址可能存在问题\n");
			} else {
				callback.onPingInfo("解析失败，请再次尝试\n");
			}
			finishedTasks++;
		}

		public void setCancelled(boolean isCancelled) {
			this.isCancelled = isCancelled;
		}
	}

	/**
	 * Example: a line "From X: icmp_seq=1 Time to live exceeded" gives "X", and "From name (X)
	 * ..." gives the text in parentheses. The +5 skips "From ". Without a From line, the first
	 * parenthesised text, the header's address, is used.
	 */
	private String parseIpFromPing(String pingResult) {
		String ipFromPing;
		if (pingResult.contains(FROM_PING)) {
			String ipPing = pingResult.substring(pingResult.indexOf(FROM_PING) + 5);
			if (ipPing.contains(PARENTHESE_OPEN_PING)) {
				ipFromPing = ipPing.substring(ipPing.indexOf(PARENTHESE_OPEN_PING) + 1, ipPing.indexOf(PARENTHESE_CLOSE_PING));
			} else {
				ipFromPing = ipPing.substring(0, ipPing.indexOf("\n"));
				// If there's a space after the ip
				int index = ipFromPing.contains(":") ? ipFromPing.indexOf(":") : ipFromPing.indexOf(" ");
				ipFromPing = ipFromPing.substring(0, index);
			}
		} else {
			ipFromPing = pingResult.substring(pingResult.indexOf(PARENTHESE_OPEN_PING) + 1, pingResult.indexOf(PARENTHESE_CLOSE_PING));
		}
		return ipFromPing;
	}

	/**
	 * Returns the text inside the first parentheses of the "PING host (addr) ..." header, or ""
	 * when there is no "PING".
	 */
	private String parseIpToPingFromPing(String pingResult) {
		String ipToPingFromPing = "";
		if (pingResult.contains(PING)) {
			ipToPingFromPing = pingResult.substring(pingResult.indexOf(PARENTHESE_OPEN_PING) + 1, pingResult.indexOf(PARENTHESE_CLOSE_PING));
		}
		return ipToPingFromPing;
	}

	/**
	 * Example: "... time=12.3 ms" gives "12.3", and the result is "" when "time=" is absent.
	 */
	private String parseTimeFromPing(String pingResult) {
		String time = "";
		if (pingResult.contains(TIME_PING)) {
			String timePost = pingResult.substring(pingResult.indexOf(TIME_PING) + 5);
			time = timePost.substring(0, timePost.indexOf(" "));
		}
		return time;
	}

	/**
	 * False when there is no active network or it is not connected.
	 */
	public boolean hasConnectivity() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
