/*
 * Groups static device and app helpers: string preferences, package version lookup, network state,
 * telephony ids, screen metrics, a writable directory search, local file relocation for play URLs,
 * asset text loading and MAC address reading. The methods are independent except in three places.
 * The screen width and height getters share two static cache fields. getExternalDirPath relies on
 * canCreateNewFile to probe each candidate directory. getEthernetMacAddr formats its bytes through
 * convertToMac. Each method receives its Context, Activity or Resources as an argument and keeps
 * no other state.
 */
package com.torrono.ott.lib.universal.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AndroidUtil {

	public static String readPreference(Context context, String fileName,
			String keyName, String defaultValue) {
		// Null arguments give null, not defaultValue; defaultValue is returned only when the key
		// is absent from the file.
		if (keyName == null || context == null || fileName == null) {
			return null;
		}

		SharedPreferences sharePref;
		sharePref = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		return sharePref.getString(keyName, defaultValue);
	}

	public static void writePreference(Context context, String fileName,
			String keyName, String value) {
		SharedPreferences sharePref = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePref.edit();
		editor.putString(keyName, value);
		// commit writes synchronously, so the value is on disk when the method returns;
		// removePreference below does the same.
		editor.commit();
	}

	public static void removePreference(Context context, String fileName,
			String keyName) {
		SharedPreferences sharePref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePref.edit();
		editor.remove(keyName);
		editor.commit();
	}

	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Falls back to 1.0.0 only when the package lookup fails; getVersionCode below falls back
		// to 1 the same way.
		String versionName = "1.0.0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = 1;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static boolean isNetOn(Context context) {
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a radio return null for the missing network type
		return (wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected());
	}

	public static boolean isNetMobile(Context context) {
		ConnectivityManager connService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connService == null) {
			return false;
		}

		NetworkInfo activeNetInfo = connService.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		}
		
		
		// Any active network whose type name is not WIFI counts as mobile, not only cellular ones;
		// no active network gives false.
		return !activeNetInfo.getTypeName().equalsIgnoreCase("WIFI");
	}
	
	public static boolean isWifi(Context context) {  
		ConnectivityManager connectivityManager = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
		// Unlike isNetMobile, this compares the type constant, and a missing active network gives
		// false.
		if (activeNetInfo != null  
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
			return true;  
		}  
		return false;  
	}  

	public static String getImsi(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}
	
	
	
	/**
	 * Cache shared by the width and height getters; 0 means not yet measured.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Measures fresh metrics on each call; the local variables shadow the static cache, so this
	 * method neither reads nor updates it.
	 */
	public static int[] getScreenDisplay(Activity activity) {
		int[] dis = new int[2];

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		dis[0] = screenWidth;
		dis[1] = screenHeight;
		return dis;
	}
	
	public static int getScreenWidth(Activity activity) {
		// Passes true, so the one-argument getters always re-measure and refresh the cache.
		return getScreenWidth(activity, true);
	}
	
	public static int getScreenHeight(Activity activity) {
		return getScreenHeight(activity, true);
	}
	
	public static int getScreenWidth(Activity activity,boolean isReCalculate) {
		
		// The cached value is used only when a caller passes false and a positive width was stored
		// earlier.
		if (screenWidth > 0 && !isReCalculate) {
			return screenWidth;
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		return screenWidth;
	}
	
	public static int getScreenHeight(Activity activity,boolean isReCalculate) {
		
		if (screenHeight > 0 && !isReCalculate) {
			return screenHeight;
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		return screenHeight;
	}
	
	public static float getScreenDensity(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.density;
	}

	/**
	 * 获取自己指定的目录
	 * @param context
	 * @return
	 */
	public static String getExternalDirPath(Context context) {
		// Returned unchanged when context is null.
		String dirPath = "mnt/sdcard/";
		if(context != null) {
			// Each step keeps the current candidate only if canCreateNewFile succeeds in it, and
			// otherwise sets it to null so that the next step takes its own fallback. This first
			// step starts from the relative path above and swaps in the app's data Cache folder
			// when that path does not exist.
			File externalCache = new File(dirPath);
			if (externalCache != null && externalCache.exists()) {
				if (!canCreateNewFile(externalCache)) {
					externalCache = null;
				}
			} else {
				String userPath = "/data/data/" + context.getPackageName() + "/Cache/";
				externalCache = new File(userPath);
			}
			
			if (externalCache != null && externalCache.exists()) {
				if (!canCreateNewFile(externalCache)) {
					externalCache = null;
				}
			} else {
				// Reached when the candidate is null or does not exist; this fallback is not
				// probed here but at the next step.
				externalCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			}
			
			
			// The later steps repeat one pattern. A null candidate is replaced by the next
			// fallback, while a non-null one is probed and cleared if the probe fails. For
			// example, if Downloads fails its probe here, the candidate becomes null and the
			// external cache directory is taken next, so Music is used only when the candidate was
			// already null on entry.
			if (externalCache == null) {
				externalCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			}else if(!canCreateNewFile(externalCache)){
				externalCache = null;
			}
			
			
			if (externalCache == null) {
				externalCache = context.getExternalCacheDir();
			}else if(!canCreateNewFile(externalCache)){
				externalCache = null;
			}
			
			
			if (externalCache == null) {
				externalCache = Environment.getExternalStorageDirectory();
			}else if(!canCreateNewFile(externalCache)){
				externalCache = null;
			}
			
			
			if (externalCache == null) {
				externalCache = Environment.getDownloadCacheDirectory();
			}else if(!canCreateNewFile(externalCache)){
				externalCache = null;
			}
			
			
			if (externalCache == null) {
				externalCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			}else if(!canCreateNewFile(externalCache)){
				externalCache = null;
			}
			
			
			// The Movies fallback taken here is never probed; the final check below only tests
			// that it exists.
			if (externalCache == null) {
				externalCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
			}else if(!canCreateNewFile(externalCache)){
				externalCache = null;
			}
			
			// With no usable directory, the result becomes the app-specific
			// Android/data/<package>/cache/ path under external storage, built as a string without
			// checking that it exists.
			if(externalCache == null || !externalCache.exists() ) {
				String sdkCache = Environment.getExternalStorageDirectory().getAbsolutePath();
				if(sdkCache != null && !sdkCache.endsWith("/")) {
					sdkCache = sdkCache + "/";
				}
				sdkCache = sdkCache + "Android/data/" + context.getPackageName() + "/cache" + File.separator;
				dirPath = sdkCache;
			}else {
				// Every returned path ends with a slash, so callers can append a file name
				// directly.
				dirPath =  externalCache.getAbsolutePath();
				if(dirPath != null && !dirPath.endsWith("/")) {
					dirPath = dirPath +  "/" ;
				}
			}
		}
	
		return dirPath;
	}
	
	private static boolean canCreateNewFile(File path) {
		boolean isOk = false;
		if (path != null) {
			// Requests owner write and read access on the directory before probing; whether these
			// calls succeed is not checked.
			path.setWritable(true);
			path.setReadable(true);

			String fileName = path.getAbsolutePath();
			if (fileName.endsWith("/")) {
				fileName = fileName + "ott_911_test.txt";
			} else {
				fileName = fileName + "/ott_911_test.txt";
			}
			File tempFile = new File(fileName);
			try {
				// Success is judged by exists rather than by the return value, so a probe file
				// left from an earlier run still counts as writable and is removed; an IOException
				// leaves the result false.
				tempFile.createNewFile();

				if (tempFile.exists()) {
					tempFile.delete();
					isOk = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return isOk;
	}
	
	/**
	 * 拼接Url
	 * @param url url
	 * @param customPath 自定义路径
	 * @return
	 */
	public static String getRelocatedPlayUrl(String url, String customPath) {
		String relocatedPlayUrl = url;
		if(url != null && customPath != null) {
			File localC = new File(customPath);
			if(localC.exists()) {
				// Only the last path segment of the URL is matched, case-insensitively, against
				// the names in customPath; e.g. a/b/Clip.MP4 with /sd/media holding clip.mp4 gives
				// /sd/media/clip.mp4.
				final int slashIndex = url.lastIndexOf('/');
				if(slashIndex != -1) {
					final String remoteFilename = url.substring(slashIndex + 1);
					String[] matchFileNames = localC.list(new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String name) {
							return (name != null && name.equalsIgnoreCase(remoteFilename));
						}
					});
					
					// When several entries match, the first one returned by list is used; with no
					// match, a missing folder or no slash in the URL, the URL is returned
					// unchanged.
					if(matchFileNames != null && matchFileNames.length > 0) {
						if(customPath.endsWith("/")) {
							relocatedPlayUrl = customPath + matchFileNames[0];
						}else {
							relocatedPlayUrl = customPath + "/" + matchFileNames[0];
						}
					}
				}
			}
		}
		
		return relocatedPlayUrl;
	}
	
	@SuppressWarnings("unused")
	private static long getEnvironmentSize() {
		File root = Environment.getDataDirectory();
		String path = root.getPath();

		StatFs statFs = new StatFs(path);
		long blocks = statFs.getBlockSize();
		long rest = statFs.getBlockCount() * blocks;
		return rest;
	}

	public static String loadAssetText(Resources res, String fName) {
		final AssetManager am = res.getAssets();
		InputStream is = null;
		final StringBuffer out = new StringBuffer();
		try {
			is = am.open(fName);
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));

			// Every line, including the last, gets a trailing newline, so the result ends with one
			// even when the asset does not.
			for (String line = null; (line = reader.readLine()) != null;) {
				out.append(line).append("\n");
			}
		} catch (final IOException e) {
			// Any read error discards the partial text and yields an empty string.
			out.setLength(0);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}

		return out.toString();
	}
	
	/**
	 * 获取WIFI MAC 地址
	 * @param context 上下文
	 * @return WIFI_MAC 地址
	 */
	public static String getWifiMacAddr(Context context) {
		// The service name wifi is the value of Context.WIFI_SERVICE.
		WifiManager localWifiManager = (WifiManager) context.getSystemService("wifi");
		WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
		return localWifiInfo.getMacAddress();
	}
	
	/**
	 * 获取有线网 MAC 地址
	 * @return 有线网MAC 地址
	 */
	public static String getEthernetMacAddr() {
		String result = null;
		try {
			Enumeration<NetworkInterface> localEnumeration = NetworkInterface.getNetworkInterfaces();
			NetworkInterface netWorkInterface;
			String interfaceName;
			// Scans the interfaces until one has the display name eth0 exactly; returns null when
			// none has that name.
			do {
				if(!localEnumeration.hasMoreElements()) {
					return null;
				}
				netWorkInterface = localEnumeration.nextElement();
				interfaceName = netWorkInterface.getDisplayName();
				
			} while((interfaceName == null) || !interfaceName.equals("eth0"));
			result = convertToMac(netWorkInterface.getHardwareAddress());
			if((result != null) && (result.startsWith("0:"))) {
				result = "0" + result;
			}
			
		} catch(SocketException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Formats each byte as two lowercase hex digits joined by colons: bytes 0 to 15 get a leading
	 * zero and negative bytes are shifted by 256, so 10 becomes 0a and -1 becomes ff.
	 */
	private static String convertToMac(byte[] bytes) {
		final StringBuilder mac = new StringBuilder();
		int i = 0;
		int len = bytes.length;
		while(i < len) {
			if((bytes[i] >= 0) && (bytes[i] < 16)) {
				mac.append("0" + Integer.toHexString(bytes[i]));
			} else if(bytes[i] >= 16) {
				mac.append(Integer.toHexString(bytes[i]));
			} else {
				mac.append(Integer.toHexString(bytes[i] + 256));
			}
			
			if(i != len -1)
				mac.append(":");
			i++;
		}
		
		return mac.toString();
	}
}
