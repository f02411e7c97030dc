/*
 * Receives gamepad input as UDP datagrams on port 8899 of the first non-loopback IPv4 address and
 * forwards each payload to the game as a broadcast Intent. The constructor binds the socket. run
 * loops on receive until cancel sets the stop flag and closes the socket. CreateUDPClient answers
 * a given peer with a JSON success reply and marks the link as connected on the UI thread. All
 * three paths share the one socket field; if binding fails it stays null and run returns at once.
 */
package com.torrono.analytics;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.cocos2dx.lua.AppActivity;

public class LTUDPServer extends Thread {
	public static final int PORT = 8899;
	public Context context;
	public static String logKey="";
	/**
	 * One receive buffer reused for every packet; a datagram longer than 2048 bytes is cut to that
	 * size by receive.
	 */
	byte[] buf = new byte[2048];
	/**
	 * volatile so that the loop in run, on the server thread, sees the flag that cancel sets from
	 * another thread.
	 */
	private volatile boolean interruptted = false;
	private DatagramSocket socket;
	
	
	public LTUDPServer(Context context) 
	{
		try
		{
			this.context = context;
			// Binds to the address returned by Matrix.getWirelseeIp; any failure is only printed,
			// which leaves socket null.
			SocketAddress   sockaddr   =   new   InetSocketAddress(Matrix.getWirelseeIp(),PORT);
			socket = new DatagramSocket(sockaddr);	
			System.out.println("-------UDP服务器已经启动---"+ Matrix.getWirelseeIp());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends {"state":200,"desc":"success"} to the given address and port from the bound socket. It
	 * then posts to the UI thread a step that clears logKey, shows a success toast and sets
	 * ReportPolicy's LinkState to 200. A send failure throws IOException before the UI step is
	 * posted.
	 */
	public void CreateUDPClient(InetAddress i,int port) throws IOException 
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("state", 200);
		map.put("desc", "success");
		JSONObject jobject = new JSONObject(map);
		String logData=new String(jobject.toString());
		
		DatagramPacket dp = new DatagramPacket(logData.getBytes(),logData.getBytes().length, i, port); 
		socket.send(dp);	
		
		LTGameAgent.context.runOnUiThread(new Runnable() {
			public void run() {
				logKey="";
				Toast.makeText(LTGameAgent.context, "虚拟手柄已连接成功!", Toast.LENGTH_SHORT).show();
				ReportPolicy.getInstance().LinkState=200;
			}	
		});
	}
	
	/**
	 * Puts the raw payload, unparsed, into the "json" extra of an Intent copied from AppActivity.i
	 * and broadcasts it through the stored context.
	 */
	public void sendKeyboard(String data) {
		System.out.println("-----------收到-----------"+data);
		Intent i=new Intent(AppActivity.i);
		i.putExtra("json",data);
		context.sendBroadcast(i);

    }
	
	public  void run()
	{
		if (socket == null) {
			System.out.println("-------UDP socket not bound, receive loop not started---");
			return;
		}
		DatagramPacket packet;		
		while (!interruptted) 
		{
			try{
				// A new packet on each pass resets its length to the full buffer; reusing one
				// packet would keep the shorter length left by the previous datagram.
				packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				// Decodes only the received bytes with the platform default charset.
				String logData=new String(packet.getData(), packet.getOffset(),packet.getLength());
				System.out.println("-----------------"+logData);
				// A payload of exactly "200" is swallowed; every other payload goes on to
				// sendKeyboard.
				if(!logData.equals("200"))
				{
					sendKeyboard(logData);
				}
				packet.getOffset();							
			}catch (IOException e) {
				// After cancel closes the socket, receive throws an IOException that lands here,
				// and the loop then exits because the flag is already set.
				System.out.println(e.toString());
			}
		}
	}
	
	/**
	 * Sets the flag before closing so that the receive the loop is blocked in fails and the loop
	 * stops instead of waiting for another datagram.
	 */
	public void cancel() {
		interruptted = true;
		try {
			System.out.println("关闭");
			socket.close();
		} catch (Exception e) {
		}
	}
	
	 @Override
    protected void finalize() throws Throwable {
		try {
			System.out.println("finalize");
			socket.close();
		} catch (Exception e) {
		}
        super.finalize();
    }

}
