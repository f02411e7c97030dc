package com.torrono.ott.lib.universal.common.util;

import com.torrono.ott.lib.universal.common.download.DownloadMessage;

import java.io.IOException;
import java.util.HashMap;

import org.c.StoreArray;
import org.c.StoreException;
import org.c.StoreObject;

public class DownloadMessageUtil {
    
    public static void saveDownloadMessageToFile(HashMap<String, DownloadMessage> hashMap, String savePath) throws StoreException, IOException {
        if (savePath == null || hashMap == null || hashMap.size() <= 0) {
            return;
        }

        StoreArray array = new StoreArray();
        for (String key : hashMap.keySet()) {
            DownloadMessage message = hashMap.get(key);
            if (message != null) {
                StoreObject object = new StoreObject();
                object.putInt("message.mType", message.mType);
                object.putLong("message.mPosition", message.mPosition);
                object.put("message.mException", message.mException == null ? null : message.mException.getMessage());
                object.putInt("message.mStatus", message.mStatus);
                object.put("message.mTag", message.mTag);
                object.putLong("message.mTotal", message.mTotal);
                object.put("message.mRemoteurl", message.mRemoteurl);
                object.putInt("message.mDownloadType", message.mDownloadType);
                object.put("message.mSavePath", message.mSavePath);
                array.add(object);
            }
        }

        FileUtil.saveString(savePath, array.toString());

    }

    public static HashMap<String, DownloadMessage> getDownloadMessageFromFile(String savePath) throws IOException, StoreException {
        if (savePath == null) {
            return null;
        }
        String string = FileUtil.getString(savePath);
        if (string == null) {
            return null;
        }
        HashMap<String, DownloadMessage> hashMap = new HashMap<>();
        StoreArray array = new StoreArray(string);
        int length = array.length();
        for (int i = 0; i < length; i++) {
            StoreObject object = array.get(i);
            if (object != null) {
                DownloadMessage message = new DownloadMessage();
                String exceptionMessage = object.getString("message.mException");
                message.mException = exceptionMessage == null ? null : new Exception(exceptionMessage);
                message.mPosition = object.getLong("message.mPosition");
                message.mRemoteurl = object.getString("message.mRemoteurl");
                message.mSavePath = object.getString("message.mSavePath");
                message.mStatus = object.getInt("message.mStatus");
                message.mTag = object.getObject("message.mTag");
                message.mDownloadType = object.getInt("message.mDownloadType");
                message.mTotal = object.getLong("message.mTotal");
                message.mType = object.getInt("message.mType");
                hashMap.put(message.mRemoteurl, message);
            }
        }

        return hashMap;

    }
}
