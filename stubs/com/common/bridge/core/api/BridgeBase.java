/*
 * Stand-in: com.common.bridge.core.api.BridgeBase is the HID health-device bridge of the vendor
 * hardware SDK (not served by any registry), which HealthActivity hands the page as the JS object
 * "hid". It opens each USB HID device that is attached, and permitted, when it is made, and hands
 * each input report of the device's interrupt-in endpoint to its BridgeTag as JSON
 * ({"vendorId":..,"productId":..,"data":"<hex>"}).
 */
package com.common.bridge.core.api;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * The constructor scans the attached USB devices once. For each HID interface on a permitted
 * device, it opens the device and read starts one daemon thread on that interface's first
 * interrupt-in endpoint. The thread repeatedly queues a request, waits for it and hex-encodes the
 * received bytes for the callback, until queuing or waiting fails.
 */
public class BridgeBase {

    public BridgeBase(Context context, BridgeTag callback) {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usb.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface hid = device.getInterface(i);
                if (hid.getInterfaceClass() == UsbConstants.USB_CLASS_HID && usb.hasPermission(device)) {
                    read(device, hid, usb.openDevice(device), callback);
                }
            }
        }
    }

    private static void read(final UsbDevice device, UsbInterface hid, final UsbDeviceConnection connection, final BridgeTag callback) {
        for (int i = 0; i < hid.getEndpointCount(); i++) {
            final UsbEndpoint in = hid.getEndpoint(i);
            if (in.getDirection() == UsbConstants.USB_DIR_IN && in.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                connection.claimInterface(hid, true);
                final UsbRequest request = new UsbRequest();
                request.initialize(connection, in);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ByteBuffer report = ByteBuffer.allocate(in.getMaxPacketSize());
                        while (request.queue(report, report.capacity()) && connection.requestWait() == request) {
                            StringBuilder hex = new StringBuilder();
                            for (int j = 0; j < report.position(); j++) {
                                hex.append(String.format("%02x", report.get(j)));
                            }
                            report.clear();
                            try {
                                callback.hidCallBack(new JSONObject().put("vendorId", device.getVendorId())
                                        .put("productId", device.getProductId()).put("data", hex).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, "hid-" + device.getDeviceName());
                reader.setDaemon(true);
                reader.start();
                return;
            }
        }
    }
}
