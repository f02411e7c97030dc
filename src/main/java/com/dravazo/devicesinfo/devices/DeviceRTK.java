/*
 * RTK implementation of Device that reads identifiers through mDevInfoManager keys such as STBSN,
 * STBMAC, HWVersion and SWVersion. It caches each result in an inherited field so later calls skip
 * the lookup. When an exception is thrown, it falls back to the RTK Rom obtained lazily from
 * RomFactory.
 */
package com.dravazo.devicesinfo.devices;

import android.text.TextUtils;

import com.dravazo.devicesinfo.rom.Rom;
import com.dravazo.devicesinfo.rom.RomFactory;
import com.dravazo.devicesinfo.util.DevicesInfoUtils;

public class DeviceRTK extends Device {
    @Override
    public Rom getRom() {
        // The Rom is created on first use and reused after that.
        if(null == rom){
            rom = RomFactory.getInstance().getRom(RomFactory.RomName.RTK);
        }
        return rom;
    }

    @Override
    public String getSN() {
        // This literal is returned if the lookup throws. An empty cached sn, or one equal to this
        // literal, triggers a fresh STBSN lookup.
        String strSN = "DMA11111120111111";
        try{
            if(TextUtils.isEmpty(this.sn) || strSN.equals(this.sn)){
                this.sn = mDevInfoManager.getValue("STBSN").trim();
            }
            strSN = this.sn;
        }catch (Exception e){
        }
        return strSN;
    }

    @Override
    public String getMac() {
        String strInterfaceMac = null;
        try{
            // An exception thrown here or by the lookup sends control to the Rom fallback in
            // catch.
            testThrowMyException();
            if(TextUtils.isEmpty(mac)){
                mac = mDevInfoManager.getValue("STBMAC").trim();
            }
            strInterfaceMac = mac;
        }catch (Exception e){
            strInterfaceMac = getRom().getMac().trim();
        }
        return strInterfaceMac;
    }

    @Override
    public String getWlanMac() {
        String strWlanMac = null;
        try{
            testThrowMyException();
            // The lookup runs only when both managers are non-null; otherwise the current cached
            // value is returned, whether empty or null.
            if(TextUtils.isEmpty(wlanMac) && null != mDevInfoManager && null != wifiManager){
                wlanMac = wifiManager.getConnectionInfo().getMacAddress().trim();
                // An empty Wi-Fi MAC falls back to DevicesInfoUtils.getBoxDeviceWlanMac.
                if (TextUtils.isEmpty(wlanMac)){
                    wlanMac = DevicesInfoUtils.getBoxDeviceWlanMac();
                }
            }
            strWlanMac = wlanMac;
        }catch (Exception e){
            strWlanMac = getRom().getWlanMac().trim();
        }
        return strWlanMac;
    }

    @Override
    public String getHardwareVersion() {
        String strHardwareVersion = null;
        try{
            testThrowMyException();
            if(TextUtils.isEmpty(hardwareVersion) && null != mDevInfoManager){
                hardwareVersion = mDevInfoManager.getValue("HWVersion").trim();
            }
            strHardwareVersion = hardwareVersion;
        }catch (Exception e){
            strHardwareVersion = getRom().getHardwareVersion().trim();
        }
        return strHardwareVersion;
    }

    @Override
    public String getSoftwareVersion() {
        try{
            // Unlike the other getters, this one returns the Rom value straight from catch and
            // does not call testThrowMyException first.
            if(TextUtils.isEmpty(softwareVersion) && null != mDevInfoManager){
                softwareVersion = mDevInfoManager.getValue("SWVersion").trim();
            }
        }catch (Exception e){
            return getRom().getSoftwareVersion().trim();
        }
        return softwareVersion;
    }

}
