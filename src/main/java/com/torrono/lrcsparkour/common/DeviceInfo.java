/*
 * Static helpers built on Android system services and the package manager: a running-service
 * check, a code derived from the SIM value, the app version and label, manifest meta-data, network
 * state, and resource IDs looked up by reflection. getResourceID chains getAppResource_R, which
 * builds the R inner-class name from the package name, with getStaticProperty, which reads a
 * public static field. Most failures are printed and turned into null or 0 rather than thrown.
 */
package com.torrono.lrcsparkour.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torrono.lrcsparkour.LocalApplication;

import java.lang.reflect.Field;
import java.util.List;

public class DeviceInfo {
	
	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE requests every running service. The comparison below uses each
		// service's full class name, so a short or relative name never matches.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	public static int getProvidersXC() {
		TelephonyManager tm = (TelephonyManager) LocalApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = tm.getSimSerialNumber();
		// 21 is returned when the SIM value is null or empty or starts with none of the prefixes
		// below. A prefix only counts at index 0, so "946000…" also gives 21.
		int types = 21;
		if(IMSI == null || IMSI.length() == 0){
			return types;
		}
		int _46000 = IMSI.indexOf("46000");
		int _46002 = IMSI.indexOf("46002");
		if (_46000 == 0 || _46002 == 0) {
			// 中国移动返回的是46000或46002
			types = 5;
		} else if (IMSI.indexOf("46001") == 0) {
			// 中国联通返回的是46001
			types = 6;
		} else if (IMSI.indexOf("46003") == 0) {
			// 中国电信返回的是46003
			types = 7;
		}
		return types;
	}

	public static String getVersionName(Context context) {
		String versionName = null;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try
		{
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName =  packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Null when the package lookup fails.
		return versionName;
	}

	public static String getApplicationName(Context c) 
	{
		String applicationName = null;
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		packageManager = c.getPackageManager();
		try
		{
			PackageInfo packageInfo = null;
			packageInfo = packageManager.getPackageInfo(c.getPackageName(), 0);
			if(packageInfo!=null)
			{
				applicationInfo = packageInfo.applicationInfo;
				applicationName = (String)applicationInfo.loadLabel(c.getPackageManager()).toString();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return applicationName;
	}

	public static String PackageInfo_getPackageName(Context context){
		String packageName = null;
		PackageManager packageManager = context.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			if(packageInfo!=null)
				packageName = (String)packageInfo.applicationInfo.packageName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Returns the raw meta-data object, typed as the manifest declared it. It is null when the key
	 * is absent, when there is no meta-data block, or when the lookup fails.
	 */
	public static Object getMetaObjectValue(Context c, String key){
		ApplicationInfo appInfo = null;
		try {
			appInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (appInfo != null && appInfo.metaData != null) ? appInfo.metaData.get(key) : null;
	}

	public static int getICON_ID() {
		return getResourceID("drawable", "icon");
	}

	public static Object getStaticProperty(Class<?> clazz, String fieldName){
		Object result = null;
		try
		{
			Field field = clazz.getField(fieldName);
			// Field.get ignores its argument for a static field, so passing the Class works. A
			// missing or non-public field throws, the catch handles it, and the result is null.
			result = field.get(clazz);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static int getResourceID(String resourceName,String resourceItem)
	{
		Class<?> clazz = getAppResource_R(LocalApplication.getContext(), resourceName);
		int resourceID = 0;
		try
		{
			Object ob = getStaticProperty(clazz, resourceItem);
			// A missing R class or field leaves ob null, and this toString throws. The catch then
			// keeps resourceID at 0. The value goes through a string so that Integer.valueOf can
			// unbox it.
			String str = ob.toString();
			resourceID = Integer.valueOf(str);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resourceID;
	}

	public static Class<?> getAppResource_R(Context c,String resourceName){
		String packageName = DeviceInfo.PackageInfo_getPackageName(c);
		// Inner classes use '$' in their binary name, so the package com.example with "drawable"
		// gives com.example.R$drawable.
		String resourceClassName = String.format("%s.R$%s", packageName,resourceName);
		Class<?> clazz = null;
		try {
			clazz = Class.forName(resourceClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return clazz;
	}
	
	public static int getNetworkStatus() {
		int status = NeworkState.DISCONNECTE;
		ConnectivityManager cm = (ConnectivityManager) LocalApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NeworkState.DISCONNECTE;
		}
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi is checked first, so WIFI_CONNECTED wins when both networks are connected. With
		// neither connected the result stays DISCONNECTE.
		if (wifi != null
				&& wifi.getState() == NetworkInfo.State.CONNECTED) {
			status = NeworkState.WIFI_CONNECTED;
		} else if (mobile != null
				&& mobile.getState() == NetworkInfo.State.CONNECTED) {
			status = NeworkState.MOBILE_CONNECTED;
		}
		return status;
	}
}
