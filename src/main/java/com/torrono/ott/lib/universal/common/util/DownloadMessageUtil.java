/*
 * Saves a map of download records as a JSON array in a file and rebuilds the map from that file.
 * Each DownloadMessage becomes one object with keys prefixed "message.", and its exception is kept
 * only as message text. Reading recreates a plain Exception from that text and keys the new map by
 * remote URL, so the original map keys are not restored.
 */
package com.torrono.ott.lib.universal.common.util;

import com.torrono.ott.lib.universal.common.download.DownloadMessage;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMessageUtil {
    
    public static void saveDownloadMessageToFile(HashMap<String, DownloadMessage> hashMap, String savePath) throws JSONException, IOException {
        // A null path, or a null or empty map, writes nothing, so any existing file stays as it
        // was.
        if (savePath == null || hashMap == null || hashMap.size() <= 0) {
            return;
        }

        JSONArray array = new JSONArray();
        for (String key : hashMap.keySet()) {
            DownloadMessage message = hashMap.get(key);
            if (message != null) {
                JSONObject object = new JSONObject();
                object.put("message.mType", message.mType);
                object.put("message.mPosition", message.mPosition);
                // JSONObject.put with a null value removes the key, so a missing exception is
                // stored as an absent entry and is read back as null.
                object.put("message.mException", message.mException == null ? null : message.mException.getMessage());
                object.put("message.mStatus", message.mStatus);
                object.put("message.mTag", message.mTag);
                object.put("message.mTotal", message.mTotal);
                object.put("message.mRemoteurl", message.mRemoteurl);
                object.put("message.mDownloadType", message.mDownloadType);
                object.put("message.mSavePath", message.mSavePath);
                array.put(object);
            }
        }

        FileUtil.saveString(savePath, array.toString());

    }

    public static HashMap<String, DownloadMessage> getDownloadMessageFromFile(String savePath) throws IOException, JSONException {
        if (savePath == null) {
            // Returns null when the path is null or the file yields no string. Malformed content
            // throws JSONException out of the JSONArray constructor.
            return null;
        }
        String string = FileUtil.getString(savePath);
        if (string == null) {
            return null;
        }
        HashMap<String, DownloadMessage> hashMap = new HashMap<>();
        JSONArray array = new JSONArray(string);
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Array entries that are not objects are skipped.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                DownloadMessage message = new DownloadMessage();
                String exceptionMessage = object.optString("message.mException", null);
                message.mException = exceptionMessage == null ? null : new Exception(exceptionMessage);
                // Missing numeric keys default to 0.
                message.mPosition = object.optLong("message.mPosition");
                message.mRemoteurl = object.optString("message.mRemoteurl", null);
                message.mSavePath = object.optString("message.mSavePath", null);
                message.mStatus = object.optInt("message.mStatus");
                message.mTag = object.opt("message.mTag");
                message.mDownloadType = object.optInt("message.mDownloadType");
                message.mTotal = object.optLong("message.mTotal");
                message.mType = object.optInt("message.mType");
                // Records that share a remote URL overwrite each other, so the last one in the
                // array wins. A null URL is stored under the null key.
                hashMap.put(message.mRemoteurl, message);
            }
        }

        return hashMap;

    }
}
