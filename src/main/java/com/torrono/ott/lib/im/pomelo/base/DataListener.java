/*
 * A listener interface that is handed each DataEvent carrying JSON data.
 */
package com.torrono.ott.lib.im.pomelo.base;

import java.util.EventListener;

public interface DataListener extends EventListener {
    void receiveData(DataEvent event);
}
