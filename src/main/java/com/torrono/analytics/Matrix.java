/*
 * Static helpers used by the analytics and game-launch code: starting other apps' activities,
 * reading this package's info and meta-data, collecting device details, finding the local IPv4
 * address and a MAC address, sending broadcasts and downloading a bitmap. The methods keep no
 * state of their own; each call queries PackageManager, system services or NetworkInterface anew.
 * Most of them catch lookup failures, print them and return null or a fallback, so callers must
 * handle those results.
 */
package com.torrono.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torrono.lrcsparkour.LaunchActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * This Class will package the function of statistics
 * For example: get Mac,intranet IP,read some meta-data,startApplocation and more.
 *
 */
@SuppressLint("NewApi")
public class Matrix {
	
	/**
	 *  LaunchApplication
	 * */
	public static void doStartApplication(Activity act, String PackageName,String ClassName){
		// Builds a launcher-style intent aimed at the explicit component; an unknown component
		// makes startActivity throw.
		Intent intent=new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn=new ComponentName(PackageName, ClassName);
		intent.setComponent(cn);
		act.startActivity(intent);
	}

	/**
	 * Returns true only when an active network exists and its type is Wi-Fi; with no active
	 * network the result is false.
	 */
	public static boolean isWiFi(Context ctx) {
        ConnectivityManager conn =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = conn.getActiveNetworkInfo();
        if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) 
            return true;
        else 
            return false;
	}

	/**
	 * Finishing act after starting LaunchActivity removes it from the back stack.
	 */
	public static void nextActivity(final Activity act){
		Intent intent = new Intent();
		intent.setClass(act, LaunchActivity.class);
		act.startActivity(intent);
		act.finish();	
	}

	public static void RunApp(String packageName, Context context) 
	{	
		// Looks the package up first, so a package that is not installed throws
		// NameNotFoundException, which is printed, and nothing starts.
		PackageManager packageManager = context.getPackageManager();
		try 
		{
			PackageInfo packageinfo = packageManager.getPackageInfo(packageName, 0);
		
			// With no category set, the query matches any MAIN activity in the package, not only
			// launcher entries, and the first match in the returned list is the one started.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.setPackage(packageinfo.packageName);
		
			List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent, 0);
			ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.get(0);
		
			if (resolveinfo != null) 
			{
				packageName = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;
				Intent intentGame = new Intent(Intent.ACTION_MAIN);
				// SINGLE_TOP together with the gameCode extra lets an activity already on top
				// receive the intent instead of a new copy being stacked.
				intentGame.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intentGame.putExtra("gameCode",GameData.gameCode);
				ComponentName componentName = new ComponentName(packageName,className);
				intentGame.setComponent(componentName);
				context.startActivity(intentGame);	
			}	
		} 
		catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取应用程序名称
	 */
	public static String getAppName(Context c) {
		// Resolves the label from its resource id; returns null only when the package lookup
		// fails.
		try 
		{
			String name = null;
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			int labelRes = info.applicationInfo.labelRes;
			name = c.getResources().getString(labelRes);
			return name;	
		}
		catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}	
		
		return null;
	}

	public static String getPackageName(Context context) {
		// 获取包管器
		PackageManager pM = context.getPackageManager();

		String name = null;
		PackageInfo packInfo;
		try 
		{
			// Reads this app's own package name from its PackageInfo; the result is null if the
			// lookup fails.
			packInfo = pM.getPackageInfo(context.getPackageName(), 0);
			if (packInfo != null)
				name = packInfo.applicationInfo.packageName;
			
		} catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return name;
	}

	public static Object getMetaObjectValue(Context pContext, String pKey) 
	{
		// Returns the meta-data value stored under pKey, with its stored type such as Integer,
		// Boolean or String. The string "Unknow" is returned instead when the context is null, the
		// lookup fails, there is no meta-data bundle or the key is absent, so the result is never
		// null.
		Object result = null;
		if (pContext == null)
		{
			result = "Unknow";
		}
		else 
		{
			ApplicationInfo appInfo = null;
			try
			{
				appInfo = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			}
			catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			result = (appInfo != null && appInfo.metaData != null) ? appInfo.metaData.get(pKey) : null;
			
			if (result == null) 
			{
				result = "Unknow";
			}
		}
		
		return result;
	}

	public static String getVersionName(Context context) 
	{
		PackageManager packageManager = context.getPackageManager();
		String versionName = null;
		try 
		{
			// The result is null if the lookup fails.
			versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
		} 
		catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}		
				
		return versionName;
	}

	public static void exitApk() 
	{
		// The process is killed right after the two Cocos2dxHelper calls, so nothing queued in the
		// app runs afterwards.
		Cocos2dxHelper.a.c();
		Cocos2dxHelper.b.a();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 获取本地IP
	 */
	public static String getLocalIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}

	private static String intToIp(int i) {
		// Reads the lowest byte first because WifiInfo packs the first octet into the low byte.
		// Example: 0x0101A8C0 gives 192.168.1.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	public static String getBroadcastIP(String IP) {
		String segment[] = IP.split("\\.");
		segment[3] = "255";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segment.length; i++) {
			sb.append(segment[i]);
			if (i < segment.length - 1)
				sb.append(".");
		}
		
		return sb.toString();
	}

	/**
	 * 返回包信息
	 * 
	 * @param c
	 *            应用上下文
	 */
	public static PackageInfo getPackageInfo(Context c) {
		PackageManager p = c.getPackageManager();
		PackageInfo info = null;
		try 
		{
			// The result is null if the lookup fails.
			info = p.getPackageInfo(c.getPackageName(), 0);
		} 
		catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return info;
	}

	/** 获取设备信息 */
	public static Map<String, Object> Device(Context c) {
		// Collects app fields from GameData and device fields from Build, the phone service, the
		// display and getMacAddress into one map. A failed package lookup leaves packInfo null,
		// and reading its versionName then throws.
		Map<String, Object> map = new HashMap<String, Object>();
		PackageManager p = c.getPackageManager();
		PackageInfo packInfo = null;
		try 
		{
			packInfo = p.getPackageInfo(c.getPackageName(), 0);
		}
		catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics display = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(display);
		// Kept as floats, so the resolution is written as, for example, "1920.0*1080.0".
		float width = display.widthPixels;
		float height = display.heightPixels;
		
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		map.put("appName", GameData.appName);
		map.put("channel", GameData.channel);
		map.put("board", Build.BOARD);
		map.put("brand", Build.BRAND);
		map.put("imei", tm.getDeviceId());
		map.put("manufacturer", android.os.Build.MANUFACTURER);
		map.put("model", android.os.Build.MODEL);
		map.put("mac", Matrix.getMacAddress());
		map.put("versionName", packInfo.versionName);
		map.put("packageName", GameData.packageName);
		map.put("resolution", String.format("%s*%s", width,height));
		map.put("sdkVersionCode", android.os.Build.VERSION.SDK_INT);
		map.put("sdkVersionName", android.os.Build.VERSION.SDK);
		return map;
	}

	
	/**
	 * 发送数据
	 * @param c
	 * @param lt_params
	 */
	public  static void authBroadcast(Context c,String lt_params)
	{
		Intent i=new Intent("action.torrono.ott.mxly");
		i.putExtra("lt_params",lt_params);
		c.sendBroadcast(i);
	}

	public static String getMacAddress() {
		String strMacAddr = null;
		try 
		{
			// Uses the first non-loopback IPv4 address; if there is none, getByInetAddress fails,
			// the exception is caught and null is returned.
			InetAddress ip = getLocalInetAddress();
			byte[] b = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < b.length; i++) 
			{
				if (i != 0)
				{
					buffer.append(':');
				}
				
				// Masking with 0xFF turns a negative byte into 0..255, and a single digit gets a
				// leading 0. Example: -1 gives "ff", then "FF" after upper-casing, and 5 gives
				// "05".
				String str = Integer.toHexString(b[i] & 0xFF);
				buffer.append(str.length() == 1 ? 0 + str : str);
			}
			strMacAddr = buffer.toString().toUpperCase();
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		
		// Both results are logged, so every call to getMacAddress also runs the interface scan in
		// getMac.
		ReportPolicy.log("strMacAddr:" + strMacAddr);
		ReportPolicy.log("mac:" + getMac());
		
		return strMacAddr;
	}

	@SuppressLint("NewApi")
	public static final String getMac() {
		StringBuffer res = new StringBuffer();
		byte[] mac = null;
		try {
			// Scans every interface for an IPv4 address that is neither the wildcard nor loopback.
			// A site-local match records that interface's MAC and the scan continues; a match that
			// is not link-local records the MAC and ends the whole scan. So a public address wins;
			// otherwise the last site-local match is kept.
			outer: for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
				NetworkInterface ni = en.nextElement();

				for (Enumeration<InetAddress> enumIp = ni.getInetAddresses(); enumIp.hasMoreElements();) 
				{

					InetAddress ip = enumIp.nextElement();
					if (!ip.isAnyLocalAddress() && ip instanceof Inet4Address && !ip.isLoopbackAddress()) 
					{
						if (ip.isSiteLocalAddress()) 
						{
							mac = ni.getHardwareAddress();
						} 
						else if (!ip.isLinkLocalAddress()) 
						{
							mac = ni.getHardwareAddress();
							break outer;
						}
					}
				}
			}
		}
		catch (SocketException e) 
		{
			e.printStackTrace();
		}
		if (mac == null) 
		{
			// 如果所有的都没找到,就直接返回null
			return null;
		}
		
		for (int i = 0; i < mac.length; i++) 
		{
			res.append(parseByte(mac[i]));
		}
		// Each parseByte piece ends in ':', so the final colon is removed; the result is
		// lowercase, for example "0a:1b:ff".
		int lastIndex = res.length() - 1;
		res.delete(lastIndex, lastIndex + 1);
		return res.toString();
	}

	private static String parseByte(byte b) {
		// toHexString sign-extends a negative byte to eight digits, so only the last three
		// characters are kept. Examples: -1 gives "00ffffffff:", cut to "ff:", and 10 gives
		// "00a:", cut to "0a:".
		String s = "00" + Integer.toHexString(b) + ":";
		return s.substring(s.length() - 3);
	}

	protected static InetAddress getLocalInetAddress() 
	{
		InetAddress ip = null;
		try 
		{
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) // 遍历所有接口
			{
				NetworkInterface ni = en_netInterface.nextElement(); 
				Enumeration<InetAddress> en_ip = ni.getInetAddresses(); // 得到所有接口的所有Ip
				while (en_ip.hasMoreElements()) 
				{
					ip = en_ip.nextElement();
					// A host address without ':' is IPv4. A rejected candidate is set back to null
					// so that the outer loop goes on to the next interface.
					if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) // 找出合适的ip
						break;
					else
						ip = null;
				}
				
				if (ip != null) 
					break;
			}
		} 
		catch (SocketException e) 
		{
			e.printStackTrace();
		}
		
		// The result is null when no interface has a non-loopback IPv4 address or when enumeration
		// fails.
		return ip;
	}

	public static String getWirelseeIp() {
		String ip = "";
		try {
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {

				NetworkInterface nif = enumeration.nextElement();
				Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {

					InetAddress ip2 = inetAddresses.nextElement();
					// Interfaces are taken in enumeration order and the interface type is not
					// checked, so the first non-loopback IPv4 address on any interface is
					// returned. Both server classes bind to this address.
					if (!ip2.isLoopbackAddress()&&ip2 instanceof Inet4Address)//排除回送地址
					{
						ip=ip2.getHostAddress();
						return ip;
					}
				}
			}

		} catch (SocketException e) {
			e.printStackTrace();
		}
		// The result is "" when nothing matches or when enumeration throws.
		return "";
	}

	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try 
		{
			// A malformed URL leaves myFileUrl null; the second block then throws, that exception
			// is caught and the result is null.
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// Connect and read are each limited to 6000 ms; a timeout is caught and the result is
			// null.
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(6 * 1000);
			
			conn.setDoInput(true);
			conn.setUseCaches(false);
			
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and that null is returned as
			// the result.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return bitmap;
	}
}
