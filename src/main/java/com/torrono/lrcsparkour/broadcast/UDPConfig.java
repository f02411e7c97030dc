/*
 * Holds the UDP discovery settings; BrocastPacketThread sends to the limited broadcast address on
 * OUT_PROT every SEND_INTERVAL milliseconds.
 */
package com.torrono.lrcsparkour.broadcast;

// UDP Config
final class UDPConfig
{
	
	public static final int IN_PROT = 30000;    	        // 监听端口
	public static final int OUT_PROT = 30001;				// 发送端口
	public static final int SEND_INTERVAL = 2000;			// 发送间隔时间
	public static final String  BROCAST_IP = "255.255.255.255";	// 广播地址
	public static final int SEND_COUNT = 0x01;				// 发送次数
	public static final int SEARCH_INTERVAL = 2000;			// 搜索间隔时间
}
