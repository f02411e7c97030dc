/*
 * Stand-in for DevInfoManager, a hidden system service of China Mobile set-top boxes
 * (getSystemService("devinfo_data")). Only boxes have it; elsewhere the service is absent,
 * so this class only lets the callers compile: it knows no value.
 */
package android.app;

public class DevInfoManager {
    public String getValue(String name) {
        return null;
    }
}
