/*
 * Builds a per-device user id string and offers helpers that read Ethernet and Wi-Fi MAC
 * addresses. getId chooses a scheme from BaseConfig.CHANNEL_CODE. Channels in a fixed list get an
 * id cached in default SharedPreferences under "lt_user_id". All other channels get a hash of the
 * hardware serial joined with a MAC address, recomputed on every call. Both schemes take the MD5
 * text and keep characters 8 to 23 in upper case. The MAC helpers read either the eth0
 * NetworkInterface or the sysfs address files through a cat process.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.ott.lib.universal.common.config.BaseConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceIdUtil {

	private static final String TAG = DeviceIdUtil.class.getSimpleName();

	/**
	 * Channel codes that keep the preference-cached scheme. contains() uses equals, so matching is
	 * case-sensitive.
	 */
	private static ArrayList<String> RELEASED_CHANNEL_LIST = new ArrayList<String>();
	static {
		RELEASED_CHANNEL_LIST.add("jiangsuyueme");
		RELEASED_CHANNEL_LIST.add("xiaomi");
		RELEASED_CHANNEL_LIST.add("beijing_united");
		RELEASED_CHANNEL_LIST.add("huan");
		RELEASED_CHANNEL_LIST.add("skyworth");
		RELEASED_CHANNEL_LIST.add("domybox");
		RELEASED_CHANNEL_LIST.add("anhui_mohe");
	}

	public static String getId(Context context, String uuidKey) {
		// uuidKey only reaches getUserId, which does not read it.
		if (RELEASED_CHANNEL_LIST.contains(BaseConfig.CHANNEL_CODE)) {
			return getOldUserId(context);
		} else {
			return getUserId(context, uuidKey);
		}
	}

	/**
	 * 获取唯一标识，并保存到SharedPreference当中
	 * 
	 * @param context
	 * @return
	 */
	private static String getOldUserId(Context context) {
		// Returned as "" when the context is null or restricted.
		String userId = "";
		if (context != null && !context.isRestricted()) {
			// A non-empty channel-supplied id is returned as is and is never written to
			// preferences.
			userId = AppUtil.getUserIdFromChannel(context, BaseConfig.CHANNEL_CODE);
			if (TextUtils.isEmpty(userId)) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

				// firstly, read old id
				userId = preferences.getString("lt_user_id", "");
				// Once an id is cached, later calls return it even if the hardware values change.
				if (!AppUtil.isEmpty(userId)) {
					userId = userId.toUpperCase();
				} else {
					// Sources are tried in order, each only when the one before is empty:
					// Build.SERIAL (also skipped when "unknown"), ANDROID_ID, the Wi-Fi MAC, the
					// telephony device id, and finally a random UUID.
					String serialId = Build.SERIAL;
					if (AppUtil.isEmpty(serialId) || "unknown".equals(serialId)) {
						serialId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						if (AppUtil.isEmpty(serialId)) {
							WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							serialId = wifiManager.getConnectionInfo().getMacAddress();
							if (AppUtil.isEmpty(serialId)) {
								TelephonyManager tm = (TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE);
								serialId = tm.getDeviceId();
							}
						}
					}

					if (AppUtil.isEmpty(serialId)) {
						// A random UUID gives a different id on every run, so only the cached copy
						// written below keeps it stable.
						serialId = UUID.randomUUID().toString();
					}
					serialId = AppUtil.getMD5(serialId);

					// Takes characters 8 through 23, which needs a digest of at least 24
					// characters. For example, "0123456789abcdef0123456789abcdef" becomes
					// "89ABCDEF01234567".
					userId = serialId.substring(8, 24).toUpperCase();

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("lt_user_id", userId);
					// commit() writes synchronously, so the id is stored before this method
					// returns.
					editor.commit();
				}
			}
		}
		return userId;

	}

	/**
	 * Nothing is cached, so the result follows any change in the serial or in the MAC that is
	 * picked. The uudiKey parameter is never read.
	 */
	public static String getUserId(Context context, String uudiKey) {
		String userId = "";

		if (context != null && !context.isRestricted()) {
			/* 获取设备ID */
			String deviceID = Build.SERIAL;

			// A null serial does not match either test, so it goes straight into the concatenation
			// below.
			if ("unknown".equals(deviceID) || "".equals(deviceID)) {

				Class<?> c;
				try {
					// Reads the ro.serialno system property by reflection, defaulting to
					// "unknown". On any failure deviceID keeps the value Build.SERIAL gave.
					c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class, String.class);
					deviceID = (String) (get.invoke(c, "ro.serialno", "unknown"));
				} catch (Exception e1) {
					Log.d(TAG, "通过反射获取android_serial_id异常，保持原获取结果");
				}

			}

			Log.i(TAG, "android.os.Build.SERIAL串号：" + deviceID);

			// The eth0 MAC is preferred, and the Wi-Fi MAC is used only when eth0 is missing or
			// its address string is empty.
			String macAddress = getLTLocalEthernetMacAddress();
			if (AppUtil.isEmpty(macAddress)) {// 以太网MAC地址
				macAddress = getWifiMacAddr(context);
			} // wifi Mac地址
			Log.i(TAG, "MAC地址：" + macAddress);

			// A null part is joined as the text "null", so a hash is still produced.
			String deviceIDwithMac = deviceID + macAddress;

			deviceIDwithMac = AppUtil.getMD5(deviceIDwithMac);
			Log.i(TAG, "MD5加密后：" + deviceIDwithMac);

			// Uses the same 16-character slice of the digest as the cached scheme.
			userId = deviceIDwithMac.substring(8, 24).toUpperCase();
			Log.i(TAG, "最终生成的userid：" + userId);

		} else {
			// Logs whether the context is restricted; false here means the context was null.
			Log.i(TAG, "context受限制" + (context != null && context.isRestricted()));
		}
		return userId;

	}

	/**
	 * 根据设备序列号等信息生成userId并保存
	 * 
	 * @param context
	 * @return
	 */
	public static String getSerialUserId(Context context) {
		// Uses the same fallback chain as getOldUserId but never reads the stored "lt_user_id"
		// first. Each call without a channel id therefore regenerates the id and overwrites the
		// cache. When the chain ends in a random UUID, the id changes on every call.
		String userId = "";
		if (context != null && !context.isRestricted()) {
			userId = AppUtil.getUserIdFromChannel(context, BaseConfig.CHANNEL_CODE);
			if (TextUtils.isEmpty(userId)) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				String serialId = Build.SERIAL;
				if (AppUtil.isEmpty(serialId) || "unknown".equals(serialId)) {
					serialId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (AppUtil.isEmpty(serialId)) {
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						serialId = wifiManager.getConnectionInfo().getMacAddress();
						if (AppUtil.isEmpty(serialId)) {
							TelephonyManager tm = (TelephonyManager) context
									.getSystemService(Context.TELEPHONY_SERVICE);
							serialId = tm.getDeviceId();
						}
					}
				}

				if (AppUtil.isEmpty(serialId)) {
					serialId = UUID.randomUUID().toString();
				}
				serialId = AppUtil.getMD5(serialId);

				userId = serialId.substring(8, 24).toUpperCase();

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("lt_user_id", userId);
				editor.commit();

			}
		}
		return userId;

	}

	public static String getWifiMacAddr(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * 获取eth0的以太网MAC，格式由convertToLTMac决定
	 * 
	 * @return
	 */
	public static String getLTLocalEthernetMacAddress() {
		// Returns the formatted address of the first interface whose display name is exactly
		// "eth0". Returns null when there is none or when listing interfaces throws
		// SocketException.
		String mac = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				String name = intf.getDisplayName();
				if (name != null) {
					if (name.equals("eth0")) {
						mac = convertToLTMac(intf.getHardwareAddress());
						if (mac != null) {
							if (mac.startsWith("0:")) {
								mac = "0" + mac;
							}
						}
						return mac;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;

	}

	private static String convertToLTMac(byte bytes[]) {
		StringBuilder sBuffer = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Bytes 0 to 16 get a leading zero, so byte 0x10 becomes "010" here but "10" in
			// convertToMac. Negative bytes are turned unsigned by adding 256, so -1 becomes "ff".
			// This text feeds the hash in getUserId, so changing the format changes every
			// generated id.
			if ((bytes[i] >= 0) && (bytes[i] <= 16)) {
				sBuffer.append("0" + Integer.toHexString(bytes[i]));
			} else if (bytes[i] > 16) {
				sBuffer.append(Integer.toHexString(bytes[i]));
			} else {
				sBuffer.append(Integer.toHexString(256 + bytes[i]));
			}
			if (i != bytes.length - 1) {
				sBuffer.append(":");
			}
		}
		return sBuffer.toString();
	}

	/**
	 * 机顶盒获取以太网MAC 默认以太网名称eth0
	 * 
	 * @return
	 */
	public static String getLocalEthernetMacAddress() {
		String mac = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				String name = intf.getDisplayName();
				if (name != null) {
					if (name.equals("eth0")) {
						mac = convertToMac(intf.getHardwareAddress());
						if (mac != null) {
							if (mac.startsWith("0:")) {
								mac = "0" + mac;
							}
						}
						return mac;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;

	}

	private static String convertToMac(byte bytes[]) {
		StringBuilder sBuffer = new StringBuilder();

		for (int i = 0; i < bytes.length; i++) {
			// Gives two lowercase hex digits per byte; for example, bytes 0, 16 and -1 become
			// "00:10:ff".
			if ((bytes[i] >= 0) && (bytes[i] < 16)) {
				sBuffer.append("0" + Integer.toHexString(bytes[i]));
			} else if (bytes[i] >= 16) {
				sBuffer.append(Integer.toHexString(bytes[i]));
			} else {
				sBuffer.append(Integer.toHexString(256 + bytes[i]));
			}
			if (i != bytes.length - 1) {
				sBuffer.append(":");
			}
		}
		return sBuffer.toString();
	}

	public static String getEthernetMacAddress() {
		String macSerial = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			// Only the first output line is kept, trimmed. The result is "" when there is no
			// output or an IOException occurs.
			pp = Runtime.getRuntime().exec("cat sys/class/net/eth0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			// 只读取第一行
			String line = input.readLine();
			if (line != null) {
				macSerial = line.trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
			macSerial = "";
		} finally {
			// Runs on both success and failure, so the reader is closed and the process destroyed
			// either way.
			releaseProcess(pp, input);
		}
		return macSerial;
	}

	public static String getWifiMacAddress() {
		String WifiAddr = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			// Same single-line read as getEthernetMacAddress, with "" as the result when nothing
			// is read.
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			// 只读取第一行
			String str = input.readLine();
			if (str != null) {
				WifiAddr = str.trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			releaseProcess(pp, input);
		}
		return WifiAddr;
	}

	/**
	 * Close errors are only printed, so the process is still destroyed after a failed close.
	 */
	private static void releaseProcess(Process pp, LineNumberReader input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (pp != null) {
			pp.destroy();
		}
	}

	/**
	 * 获取默认设备userId（默认使用以太网Mac地址作为userId）
	 * 
	 * @return 默认设备userId，即去掉":"后的大写MAC地址
	 */

	public static String getMacAddressAsDefaultUserId() {
		String useId = "";
		// The cat process runs twice when eth0 has an address. For example, "aa:bb:cc:dd:ee:ff"
		// becomes "AABBCCDDEEFF". If both MAC reads are empty the result is "".
		if (!TextUtils.isEmpty(getEthernetMacAddress())) {
			useId = getEthernetMacAddress().replaceAll(":", "");// 去掉":"
			useId = useId.toUpperCase();
		} else {
			useId = getWifiMacAddress().replaceAll(":", "");
			useId = useId.toUpperCase();
		}
		return useId;
	}

	/**
	 * CHANNEL_XXX 返回空字符串，其余均使用MacAddress
	 * 
	 * @return ChannelCode对应的userId
	 */
	public static String getNewVersonUserId(String channelCode) {
		String useId = "";
		// A null or unknown code maps to CHANNEL_OTHERS, so only "xxx" gives "".
		ChannelCodeEnum code = ChannelCodeEnum.fromCode(channelCode);
		switch (code) {
			case CHANNEL_XXX:
				break;
			default:
				useId = getMacAddressAsDefaultUserId();
				break;
		}
		return useId;
	}

	public enum ChannelCodeEnum {
		CHANNEL_OTHERS("others"), CHANNEL_XXX("xxx");
		private String channelCode;

		private ChannelCodeEnum(String channelCode) {
			this.channelCode = channelCode;
		}

		public static ChannelCodeEnum fromCode(String channelCode) {
			for (ChannelCodeEnum cce: ChannelCodeEnum.values()) {
				// equals(null) is false, so a null code also falls through to CHANNEL_OTHERS.
				if (cce.channelCode.equals(channelCode)) return cce;
			}
			return CHANNEL_OTHERS;
		}
	}

}
