/*
 * Stand-in: org.c.StoreArray is a renamed copy of org.json's JSONArray of StoreObjects.
 * A thin class over android's org.json, with the members its callers use.
 */
package org.c;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreArray extends JSONArray {
    public StoreArray() {
    }

    public StoreArray(String json) throws StoreException {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject from = array.optJSONObject(i);
                StoreObject object = null;
                if (from != null) {
                    object = new StoreObject();
                    Iterator<String> keys = from.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        object.put(key, from.get(key));
                    }
                }
                put(object);
            }
        } catch (JSONException e) {
            throw new StoreException(e.getMessage());
        }
    }

    public StoreArray add(StoreObject object) {
        put(object);
        return this;
    }

    @Override
    public StoreObject get(int index) {
        Object value = opt(index);
        return value instanceof StoreObject ? (StoreObject) value : null;
    }
}
