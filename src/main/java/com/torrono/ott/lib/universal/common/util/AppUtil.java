/*
 * Provides static app helpers: package version lookup, a loose emptiness test, per-channel user id
 * retrieval, MD5 hex digests, play URL relocation to local files, reflective system property
 * reads, a process-wide parameter string, and a one-time user id merge with a remote service. The
 * user id helpers share the default SharedPreferences. getNewUserId stores a generated id under a
 * given key. mergeUser gathers three earlier ids into static fields and posts them with a new id.
 * On success it writes that id under key_user_id and sets flag_merge_user_id, so the merge is not
 * sent again.
 */
package com.torrono.ott.lib.universal.common.util;

import android.annotation.SuppressLint;
import android.app.DevInfoManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torrono.ott.lib.universal.common.config.BaseConfig;
import com.torrono.ott.lib.universal.common.tool.HttpHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

	/**
	 * APP包信息（获取APP版本名称&版本CODE）
	 * 
	 * @param context
	 * @return
	 */
	private static PackageInfo getPackageInfo(Context context) {
		// Stays null when the app's own package cannot be found; the two getters below turn that
		// into an empty name or a code of 0.
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pInfo;
	}

	/**
	 * 获取APP版本名称
	 */
	public static String getApkVersionName(Context context) {
		PackageInfo pInfo = getPackageInfo(context);
		return (pInfo != null) ? pInfo.versionName : "";
	}

	/**
	 * 获取APP版本CODE
	 */
	public static int getApkVersionCode(Context context) {
		PackageInfo pInfo = getPackageInfo(context);
		return (pInfo != null) ? pInfo.versionCode : 0;
	}

	/**
	 * 判断字符串是否为{null/unknow/ERROR/空}
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Besides null and the empty string, the words null, ERROR and unknow count as empty in
		// any letter case.
		return null == str || "".equals(str) || "null".equalsIgnoreCase(str) || "ERROR".equalsIgnoreCase(str) || "unknow".equalsIgnoreCase(str);
	}

	/**
	 * 获取安徽移动User_ID，只有安徽移动才能使用
	 * 
	 * @param context 上下文
	 * @return 安徽移动userID
	 */
	public static String getAhSTBUserID(Context context) {
		// Reads STB.UserID from the devinfo_data system service; the result is null when that
		// service is not present.
		DevInfoManager localDevInfoManager = (DevInfoManager) context.getSystemService("devinfo_data");
		String str = null;
		if (localDevInfoManager != null) {
			str = localDevInfoManager.getValue("STB.UserID");
		}
		return str;

	}

	/**
	 * 获取各渠道的User_ID
	 * 
	 * @param channleCode 渠道code
	 * @return 各渠道User_ID
	 */
	public static String getUserIdFromChannel(Context context, String channleCode) {
		String result = null;
		// Only this one channel code yields an id; every other code, including null, gives null.
		if ("anhui_mohe".equals(channleCode)) {
			result = getAhSTBUserID(context);
		}
		return result;
	}

	@SuppressLint("DefaultLocale")
	public static String getUserId(Context context, String key, String channelCode) {
		String userId = "";

		// One channel code reads or creates an id under key_user_id, the same key mergeUser
		// writes, so a successful merge changes what this returns; all other codes go to
		// DeviceIdUtil.getId.
		if ("domybox".equalsIgnoreCase(channelCode)) {
			userId = getNewUserId(context, "key_user_id", channelCode);
		} else {
			userId = DeviceIdUtil.getId(context,channelCode);
		}
		return userId;
	}

	public static String getMD5(String txt) {
		// 生成MD5摘要
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			// Hashes the UTF-8 bytes of the text.
			md.update(txt.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();

		}
		byte[] resultByte = md.digest();
		StringBuffer buffer = new StringBuffer();
		for (byte b : resultByte) {
			// Pads single-digit bytes, so each byte gives two lowercase hex characters and the
			// result is 32 characters long; e.g. 0x0a becomes 0a.
			if (Integer.toHexString(0xFF & b).length() == 1) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(0xFF & b));
		}

		return buffer.toString();
	}

	/**
	 * 拼接Url
	 * 
	 * @param url url
	 * @param customPath 自定义路径
	 * @return
	 */
	public static String getRelocatedPlayUrl(String url, String customPath) {
		String relocatedPlayUrl = url;
		if (url != null && customPath != null) {
			// Same matching as AndroidUtil.getRelocatedPlayUrl: the URL's last segment is compared
			// case-insensitively with the names in customPath, and the first match replaces the
			// URL.
			File localC = new File(customPath);
			if (localC.exists()) {
				int slashIndex = url.lastIndexOf('/');
				if (slashIndex != -1) {
					final String remoteFilename = url.substring(slashIndex + 1);
					String[] matchFileNames = localC.list(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							return (name != null && name.equalsIgnoreCase(remoteFilename));
						}
					});

					if (matchFileNames != null && matchFileNames.length > 0) {
						if (customPath.endsWith("/")) {
							relocatedPlayUrl = customPath + matchFileNames[0];
						} else {
							relocatedPlayUrl = customPath + "/" + matchFileNames[0];
						}
					}
				}
			}
		}

		return relocatedPlayUrl;
	}

	/**
	 * 获取系统属性
	 */
	public static String getSystemProperties(String value) {
		String result = null;
		try {
			// SystemProperties is reached by reflection; get is static, so the target instance is
			// null. Any failure is printed and yields null.
			Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
			Object instance = null;
			Method m = propertiesClass.getDeclaredMethod("get", String.class);
			m.setAccessible(true);
			result = (String) m.invoke(instance, value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Process-wide value that starts empty; each addParams call replaces it rather than appending.
	 */
	private static String LT_PARAMS = "";

	public static void addParams(String params) {
		LT_PARAMS = params;
	}

	public static String getParams() {
		return LT_PARAMS;
	}

	public static String getNewUserId(Context context, String key, String channelCode) {
		SharedPreferences shareConf = PreferenceManager.getDefaultSharedPreferences(context);
		String userId = shareConf.getString(key, "");
		// A missing or empty stored id triggers generation and an immediate commit, so later calls
		// with the same key return the stored value.
		if (TextUtils.isEmpty(userId)) {
			userId = DeviceIdUtil.getNewVersonUserId(channelCode);
			SharedPreferences.Editor editor = shareConf.edit();
			editor.putString(key, userId);
			editor.commit();
		}
		return userId;
	}

	private static final String TAG = AppUtil.class.getSimpleName();
	private static final String URL_MERGE_USER = "http://trade.example:5000/v1/united/order/merge-order-status";
	private static String oldUserId1;
	private static String oldUserId2;
	private static String oldUserId3;

	public static void mergeUser(Context context) {
		fetchOldUserIds(context);
		SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
		// The done flag is checked after the old ids are fetched, so the static fields are
		// refreshed even when no merge is needed.
		boolean mergeDone = spref.getBoolean("flag_merge_user_id", false);
		if (mergeDone) {
			return;
		}

		String userId = DeviceIdUtil.getNewVersonUserId(BaseConfig.CHANNEL_CODE);

		// Nothing is sent when no earlier id exists or when no new id can be made.
		if (TextUtils.isEmpty(oldUserId1) && TextUtils.isEmpty(oldUserId2) && TextUtils.isEmpty(oldUserId3)) {
			return;
		}

		if (TextUtils.isEmpty(userId)) {
			Log.e(TAG, "渠道无法生成用户ID或无法获取设备MAC地址！");
			return;
		}

		// Duplicates are blanked, comparing case-insensitively, so each id is sent once while the
		// list keeps three entries: AB, ab, CD becomes AB, empty, CD.
		if (oldUserId2.equalsIgnoreCase(oldUserId1)) {
			oldUserId2 = "";
		}
		if (oldUserId3.equalsIgnoreCase(oldUserId2) || oldUserId3.equalsIgnoreCase(oldUserId1)) {
			oldUserId3 = "";
		}

		JSONObject oJson = new JSONObject();
		JSONArray oldUserList = new JSONArray();
		oldUserList.put(oldUserId1);
		oldUserList.put(oldUserId2);
		oldUserList.put(oldUserId3);
		try {
			oJson.put("oldUserList", oldUserList);
			oJson.put("newUser", userId);
			oJson.put("channelId", BaseConfig.CHANNEL_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request runs on the calling thread, since the response string is used directly
		// below.
		String response = HttpHelper.sendPostJSON(URL_MERGE_USER, oJson.toString());
		try {
			JSONObject oResult = new JSONObject(response);
			int code = oResult.optInt("code");
			// Only this code stores the new id and the flag; any other code or an unparsable
			// response leaves both unset, so the next call tries the merge again.
			if (code == 0) { // 合并用户成功
				SharedPreferences.Editor editor = spref.edit();
				editor.putString("key_user_id", userId);
				editor.putBoolean("flag_merge_user_id", true);
				editor.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void fetchOldUserIds(Context context) {
		SharedPreferences shareConf = PreferenceManager.getDefaultSharedPreferences(context);
		// The three earlier ids come from the stored lt_user_id value and two DeviceIdUtil
		// lookups, and are kept in static fields for mergeUser.
		oldUserId1 = shareConf.getString("lt_user_id", "");
		oldUserId2 = DeviceIdUtil.getSerialUserId(context);
		oldUserId3 = DeviceIdUtil.getUserId(context, BaseConfig.CHANNEL_CODE);
	}
}
