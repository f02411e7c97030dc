/*
 * Builds the text the UDP broadcast announces: getData joins a fresh Matrix.getWirelseeIp result,
 * the port 3899 (equal to the MinaServer.PORT default), the device brand and the app name with
 * hyphens, so an IP change shows up in the next packet.
 */
package com.torrono.lrcsparkour.broadcast;

import android.os.Build;

import com.torrono.analytics.Matrix;

// 发包内容 
public class BrocastPacketData
{
	
	private String deviceId;				// 设备id
	private String ipAddress;				// Ip
	private int prot;						// 端口号	
	private String appName;					// 应用名

	public BrocastPacketData  (String appName)
	{
		this.deviceId = Build.BRAND;					// 手机品牌
		this.ipAddress = Matrix.getWirelseeIp ();		// 本地IP
		this.prot = 3899;								// 端口号
		this.appName = appName;							// 应用名
		
	}
	public String getData ()
	{
		ipAddress = Matrix.getWirelseeIp ();
		return String.format ("%s-%d-%s-%s", Matrix.getWirelseeIp (), prot, deviceId, appName);
	}
}
