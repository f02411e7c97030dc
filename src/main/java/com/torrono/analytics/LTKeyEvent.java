/*
 * A key-event holder whose static getKeyCode always returns null; nothing here reads its fields.
 */
package com.torrono.analytics;

public class LTKeyEvent {
    private int KEYEVENT_keyCode = 0;
    private String KEYEVENT_action = "up";
    public LTKeyEvent() {
        System.out.println("keyCode---LTKeyEvent");
    }

    public synchronized static String getKeyCode() {
        return null;
    }
}
