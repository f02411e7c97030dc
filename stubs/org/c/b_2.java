/*
 * Stand-in: org.c.b_2 is an obfuscated copy of org.json's JSONException.
 * A thin checked exception over android's org.json.
 */
package org.c;

import org.json.JSONException;

public class b_2 extends JSONException {
    public b_2(String message) {
        super(message);
    }

    static b_2 of(JSONException e) {
        b_2 b = new b_2(e.getMessage());
        b.initCause(e);
        return b;
    }
}
