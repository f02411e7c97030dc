/*
 * Lists the storage volume paths that exist on the device and removes the ones the current model
 * has listed in UsbPathList. getAvailableStorageList asks StorageManager for volume paths through
 * reflection and normalizes them. getAvailableExtendStorageList filters that list by the model's
 * table entry or, for an unlisted model, by removing the primary external storage directory.
 */
package com.torrono.ott.lib.universal.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class UsbPathUtil {

	public static ArrayList<String> getAvailableStorageList(Context context) {
		String[] paths = null;
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		ArrayList<String> pathList = new ArrayList<String>();
		Method getVolumePathsMethod = null;
        try {
            // getVolumePaths is looked up by name at run time; if it is absent, the
            // NoSuchMethodException is caught and an empty list is returned.
            getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            Object invoke = getVolumePathsMethod.invoke(storageManager);
            paths = (String[]) invoke;
            for (int i = 0; i < paths.length; i++) {
            	String path = paths[i];
            	File file = new File(path);
            	// Only paths that exist are kept, normalized to a leading and trailing slash, so
            	// "/mnt/usb/sda1" becomes "/mnt/usb/sda1/" and equals comparisons with UsbPathList
            	// entries line up.
            	if (file.exists()) {
            		if (!path.endsWith("/")) {
            			path = path + '/';
            		}
            		if (!path.startsWith("/")) {
            			path =  '/' + path;
            		}
            		pathList.add(path);
            	}
            }
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // After a caught reflection failure this list is empty, since those exceptions can only
        // arise before the loop starts.
        return pathList;
	}
	
	public static ArrayList<String> getAvailableExtendStorageList(Context context) {
		ArrayList<String> availableStorageList = getAvailableStorageList(context);
		ArrayList<String> availableExternalStorageList = new ArrayList<String>();
		if (availableStorageList != null && availableStorageList.size() > 0) {
			// Listed model: a volume is kept only if it equals none of the model's normalized
			// paths. For example, on B760E the volumes /mnt/sdcard/ and /mnt/usb/sda1/ reduce to
			// /mnt/usb/sda1/.
			String[] usbPathList = UsbPathList.getUsbPathList(Build.MODEL);
			if (usbPathList != null && usbPathList.length > 0) {
				for (String recocgzallavailablepath : availableStorageList) {
					boolean isExtendPath = true;
					for (String usbAvailablePath : usbPathList) {
						if (usbAvailablePath != null && !usbAvailablePath.startsWith("/")) {
							usbAvailablePath = '/' + usbAvailablePath;
						}
						if (usbAvailablePath != null && !usbAvailablePath.endsWith("/")) {
							usbAvailablePath = usbAvailablePath + '/';
						}
						if (recocgzallavailablepath.equals(usbAvailablePath)) {
							isExtendPath = false;
						}
					}
					if (isExtendPath) {
						availableExternalStorageList.add(recocgzallavailablepath);
					}
				}
			}else {
				// Unlisted model: only the primary external storage directory, normalized the same
				// way, is removed, and every other volume is kept.
				String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (sdcardPath != null && !sdcardPath.startsWith("/")) {
					sdcardPath = '/' + sdcardPath;
				}
				if (sdcardPath != null && !sdcardPath.endsWith("/")) {
					sdcardPath = sdcardPath + '/';
				}
				availableStorageList.remove(sdcardPath);
				availableExternalStorageList.addAll(availableStorageList);
			}
		}
		// Empty when no volume was found.
		return availableExternalStorageList;
	}

	
}
