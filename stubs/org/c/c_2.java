/*
 * Stand-in: org.c.c_2 is an obfuscated copy of org.json's JSONObject.
 * A thin class over android's org.json, with the obfuscated members its callers use.
 */
package org.c;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 extends JSONObject {
    public c_2() {
    }

    public c_2(String json) throws b_2 {
        try {
            copy(new JSONObject(json));
        } catch (JSONException e) {
            throw b_2.of(e);
        }
    }

    public c_2(Map map) {
        super(map);
    }

    private c_2(JSONObject from) {
        copy(from);
    }

    private void copy(JSONObject from) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                put(key, from.get(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** keys() */
    public Iterator<String> a() {
        return keys();
    }

    /** put(String, Object) */
    public c_2 a(String key, Object value) throws b_2 {
        try {
            put(key, value);
        } catch (JSONException e) {
            throw b_2.of(e);
        }
        return this;
    }

    /** put(String, int) */
    public c_2 b(String key, int value) throws b_2 {
        return a(key, (Object) value);
    }

    /** put(String, long) */
    public c_2 b(String key, long value) throws b_2 {
        return a(key, (Object) value);
    }

    /** put(String, boolean) */
    public c_2 b(String key, boolean value) throws b_2 {
        return a(key, (Object) value);
    }

    /** optString(String, String) */
    public String a(String key, String fallback) {
        return optString(key, fallback);
    }

    /** optInt(String, int) */
    public int a(String key, int fallback) {
        return optInt(key, fallback);
    }

    /** optBoolean(String, boolean) */
    public boolean a(String key, boolean fallback) {
        return optBoolean(key, fallback);
    }

    /** optString(String) */
    public String p(String key) {
        return optString(key);
    }

    /** optInt(String): callers read optional keys with it (UdpMicServer's "buffer_size" > 0 check) */
    public int n(String key) throws b_2 {
        return optInt(key);
    }

    /** getString(String) */
    public String h(String key) throws b_2 {
        try {
            return getString(key);
        } catch (JSONException e) {
            throw b_2.of(e);
        }
    }

    /** optBoolean(String) */
    public boolean l(String key) {
        return optBoolean(key);
    }

    /** optJSONObject(String) */
    public c_2 o(String key) {
        JSONObject value = optJSONObject(key);
        return value == null ? null : new c_2(value);
    }

    /** has(String) */
    public boolean i(String key) {
        return has(key);
    }

    /** getInt(String) */
    public int d(String key) throws b_2 {
        try {
            return getInt(key);
        } catch (JSONException e) {
            throw b_2.of(e);
        }
    }

    /** getBoolean(String) */
    public boolean b(String key) throws b_2 {
        try {
            return getBoolean(key);
        } catch (JSONException e) {
            throw b_2.of(e);
        }
    }
}
