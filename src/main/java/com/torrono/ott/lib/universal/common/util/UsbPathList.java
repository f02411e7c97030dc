/*
 * Maps device model names, as passed in from Build.MODEL by UsbPathUtil, to the storage mount
 * paths that getAvailableExtendStorageList removes from its result for that model. The table is a
 * static HashMap filled on the first getUsbPathList call and reused afterwards, and lookups match
 * the model string exactly.
 */
package com.torrono.ott.lib.universal.common.util;

import java.util.HashMap;

/**
 * usb u盘路径集合
 * 
 */
public class UsbPathList {

	// cocoo
	public static final String KEY_USB_COCOO_DEVICE_A = "Skyworth 8A16 K1";
	/**
	 * Each path array here starts and ends with a slash, the same form UsbPathUtil gives volume
	 * paths before it compares them with equals.
	 */
	public static final String[] VALUE_USB_COCOO_PATH_A = { "/mnt/sdcard/", "/mnt/sd/" };

	// alibaba
	public static final String KEY_USB_ALIBABA_DEVICE_A = "MagicBox2";
	public static final String[] VALUE_USB_ALIBABA_PATH_A = { "/storage/emulated/0/" };

	// alibaba
	public static final String KEY_USB_ALIBABA_DEVICE_B = "MagicBox";
	public static final String[] VALUE_USB_ALIBABA_PATH_B = { "/storage/emulated/0/", "/storage/external_storage/sdcard1/" };

	// zte
	public static final String KEY_USB_ZTE_DEVICE_A = "B760E";
	public static final String[] VALUE_USB_ZTE_PATH_A = { "/mnt/sdcard/", "/mnt/vold/usbdisk1/", "/mnt/vold/usbdisk2/", 
			"/mnt/vold/usbdisk3/", "/mnt/vold/satahdd/", "/mnt/vold/sdcard_ext/" };

	// huawei
	public static final String KEY_USB_HUAWEI_DEVICE_A = "M321";
	public static final String[] VALUE_USB_HUAWEI_PATH_A = { "/storage/emulated/0/" };
	// huawei ec6108v9
	public static final String KEY_USB_HUAWEI_DEVICE_B = "EC6108V9";
	public static final String[] VALUE_USB_HUAWEI_PATH_B = { "/mnt/sdcard/" };
	
	// 乐视
	public static final String KEY_USB_LETV_DEVICE_A = "LetvT1S";
	public static final String[] VALUE_USB_LETV_PATH_A = { "/storage/emulated/0/", "/storage/sdcard0/" };
	// 乐视
	public static final String KEY_USB_LETV_DEVICE_B = "Letv T1S";
	/**
	 * Same paths as the LetvT1S entry. Both spellings need their own key because lookup is an
	 * exact, case-sensitive string match.
	 */
	public static final String[] VALUE_USB_LETV_PATH_B = { "/storage/emulated/0/", "/storage/sdcard0/" };

	// dm
	public static final String KEY_USB_DM_DEVICE_A = "DM1001";
	public static final String[] VALUE_USB_DM_PATH_A = { "/storage/emulated/0/", "/storage/external_storage/sdcard1/" };

	// skyworth
	public static final String KEY_USB_SKYWORTH_DEVICE_A = "E8205";
	public static final String[] VALUE_USB_SKYWORTH_PATH_A =  { "/mnt/sdcard/", "/mnt/vold/usbdisk1/", "/mnt/vold/usbdisk2/", 
			"/mnt/vold/usbdisk3/", "/mnt/vold/satahdd/", "/mnt/sdcard_ext/" };
	// skyworth
	public static final String KEY_USB_SKYWORTH_DEVICE_B = "E910";
	public static final String[] VALUE_USB_SKYWORTH_PATH_B =  {"/storage/emulated/0/", "/storage/sdcard1/"};
	
	//xiaomi
	public static final String KEY_USB_XIAOMI_DEVICE_A = "MiBOX_iCNTV";
	public static final String[] VALUE_USB_XIAOMI_PATH_A = { "/mnt/sdcard/", "/storage/emulated/0/", "/storage/sdcard1/" };
	


	/**
	 * Null until the first lookup. It holds references to the public arrays above, so a caller
	 * that edits a returned array changes what later lookups return.
	 */
	private static HashMap<String, String[]> mUsbList;

	/**
	 * 根据机型获取存储设备列表, 这些设备路径需要特殊处理才能获得
	 */
	public static String[] getUsbPathList(String deviceName) {

		// Lazy fill: the table is built on the first call, and later calls reuse it.
		if (mUsbList == null) {
			loadData();
		}

		// Returns null for a model with no entry; for example "E8205" yields its six paths while
		// "e8205" yields null.
		return mUsbList.get(deviceName);
	}

	/**
	 * Puts one entry per model. The keys are all distinct, so no entry overwrites another.
	 */
	private static void loadData() {
		if (mUsbList == null) {
			mUsbList = new HashMap<String, String[]>();
		}
		mUsbList.put(KEY_USB_COCOO_DEVICE_A, VALUE_USB_COCOO_PATH_A);
		mUsbList.put(KEY_USB_ALIBABA_DEVICE_A, VALUE_USB_ALIBABA_PATH_A);
		mUsbList.put(KEY_USB_ALIBABA_DEVICE_B, VALUE_USB_ALIBABA_PATH_B);

		mUsbList.put(KEY_USB_ZTE_DEVICE_A, VALUE_USB_ZTE_PATH_A);

		mUsbList.put(KEY_USB_HUAWEI_DEVICE_A, VALUE_USB_HUAWEI_PATH_A);
		mUsbList.put(KEY_USB_HUAWEI_DEVICE_B, VALUE_USB_HUAWEI_PATH_B);
		
		mUsbList.put(KEY_USB_LETV_DEVICE_A, VALUE_USB_LETV_PATH_A);
		mUsbList.put(KEY_USB_LETV_DEVICE_B, VALUE_USB_LETV_PATH_B);
		
		mUsbList.put(KEY_USB_DM_DEVICE_A, VALUE_USB_DM_PATH_A);
		
		mUsbList.put(KEY_USB_SKYWORTH_DEVICE_A, VALUE_USB_SKYWORTH_PATH_A);
		mUsbList.put(KEY_USB_SKYWORTH_DEVICE_B, VALUE_USB_SKYWORTH_PATH_B);
		
		//xiaomi
		mUsbList.put(KEY_USB_XIAOMI_DEVICE_A, VALUE_USB_XIAOMI_PATH_A);
	}

}
