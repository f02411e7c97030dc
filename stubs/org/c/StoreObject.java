/*
 * Stand-in: org.c.StoreObject is a renamed copy of org.json's JSONObject.
 * A thin class over android's org.json, with the members its callers use.
 */
package org.c;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreObject extends JSONObject {
    public StoreObject() {
    }

    public StoreObject putInt(String key, int value) throws StoreException {
        return putObject(key, value);
    }

    public StoreObject putLong(String key, long value) throws StoreException {
        return putObject(key, value);
    }

    @Override
    public StoreObject put(String key, Object value) throws StoreException {
        return putObject(key, value);
    }

    private StoreObject putObject(String key, Object value) throws StoreException {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new StoreException(e.getMessage());
        }
        return this;
    }

    /** The string at key, or null when the key is absent. */
    @Override
    public String getString(String key) {
        return isNull(key) ? null : optString(key);
    }

    @Override
    public long getLong(String key) {
        return optLong(key);
    }

    @Override
    public int getInt(String key) {
        return optInt(key);
    }

    public Object getObject(String key) {
        return opt(key);
    }
}
