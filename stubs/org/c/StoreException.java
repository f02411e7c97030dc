/*
 * Stand-in: org.c.StoreException is a renamed copy of org.json's JSONException.
 * A thin checked exception over android's org.json.
 */
package org.c;

import org.json.JSONException;

public class StoreException extends JSONException {
    public StoreException(String message) {
        super(message);
    }
}
