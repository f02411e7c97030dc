/*
 * Stand-in for the Domybox device-info SDK's DeviceFactory (vendor code, no registry serves it).
 * It picks the Device of the box it runs on; off a Domybox box there is none, so it gives null.
 */
package com.dravazo.devicesinfo.devices;

public class DeviceFactory {
    private static final DeviceFactory INSTANCE = new DeviceFactory();

    public static DeviceFactory getInstance() {
        return INSTANCE;
    }

    public Device getDevice() {
        return null;
    }
}
