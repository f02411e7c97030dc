/*
 * Works out the device model string by trying several sources in turn. getModel starts from
 * Build.MODEL. For any value other than DM1002, it tries the device-info value, then the
 * SystemInfoManager product model, then a sysfs node. If a step throws, it falls back to
 * Rom.getModel.
 */
package com.dravazo.devicesinfo.util;

import android.app.DevInfoManager;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dravazo.devicesinfo.rom.Rom;
import com.dravazo.manager.SystemInfoManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class ModelUtil {
	private static final String TAG = "ModelUtil";
	private static ModelUtil modelUtil = null;
	private static String model = "";
	private SystemInfoManager systemInfoManager = null;

	public ModelUtil() {
	}
	
	public String getTVModel() {
		String productModel = "";
		try {
			if (systemInfoManager == null) {
				// The manager is fetched on first use and kept, so later calls reuse it.
				systemInfoManager = SystemInfoManager.getSystemInfoManager();
			}
			productModel = systemInfoManager.getProductModel();
		} catch (RemoteException e) {
			Log.i(TAG, "Get tv model error");
		}
		return productModel;
	}

	public String getModel(DevInfoManager devInfoManager) {
		String mode = "";

		// While the static model is empty, the sources are queried again on every call.
		if (TextUtils.isEmpty(model)) {
			mode =Build.MODEL;
			if (!"DM1002".equals(mode)) {
				try {
					mode = devInfoManager.getValue("MODEL").trim();
					if(TextUtils.isEmpty(mode)){
						//读取系统信息中的model
						mode=getTVModel();
						if(TextUtils.isEmpty(mode)){
							// loadNode throws on an empty file, which sends control to the Rom
							// fallback in the catch.
							mode=loadNode("sys/class/aml_keys/aml_keys/model");
							if(TextUtils.isEmpty(mode)){
							}
						}
					}
				} catch (Exception e) {
					/**
					 * 若果获取设备型号失败，则换成原来的方法，尽可能保证正确
					 */
					 Log.i(TAG, "Get model from rom");
					 mode=Rom.getModel();
				}
			}
		} else {
			mode = model;
		}
		return mode;
	}

	public static String loadNode(String nodePath) throws Exception {

		StringBuffer nodeBuffer = new StringBuffer(1000);
		FileReader nodeFileReader = new FileReader(nodePath);
		BufferedReader nodeBufferedReader = new BufferedReader(nodeFileReader);
		char[] tmp = new char[1024];
		int num;
		// Reads in chunks of 1024 chars until end of file, so content of any length is collected
		// in full.
		while ((num = nodeBufferedReader.read(tmp)) != -1) {
			nodeBuffer.append(String.valueOf(tmp, 0, num));

		}
		nodeBufferedReader.close();
		if ("".equals(nodeBuffer.toString())) {
			throw new Exception();
		} else {
			return nodeBuffer.toString();
		}
	}

	public static ModelUtil getInstance() {
		if (modelUtil == null) {
			modelUtil = new ModelUtil();
		}
		return modelUtil;
	}

}
