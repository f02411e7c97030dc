/*
 * Stand-in: org.c.a_2 is an obfuscated copy of org.json's JSONArray.
 * A thin class over android's org.json, with the obfuscated members its callers use.
 */
package org.c;

import org.json.JSONArray;

public class a_2 extends JSONArray {
    /** put(Object) */
    public a_2 a(Object value) {
        put(value);
        return this;
    }
}
