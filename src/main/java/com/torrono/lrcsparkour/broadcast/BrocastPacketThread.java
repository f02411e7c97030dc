/*
 * Announces this device on the local network and keeps the TCP key server running. The constructor
 * already creates and starts a MinaServer, so that server is up before run() begins. run() then
 * sends the BrocastPacketData text as a UDP broadcast every SEND_INTERVAL milliseconds and
 * restarts the server whenever its static acceptor exists but is inactive, until cancel() sets the
 * flag.
 */
package com.torrono.lrcsparkour.broadcast;

import android.content.Context;

import com.torrono.analytics.Matrix;
import com.torrono.ott.lib.universal.common.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

// 发包线程
public final class BrocastPacketThread extends Thread
{
	
	private static final String LOG_TAG = "BrocastPacketThread";	
	private Context context;
	/**
	 * Set only by cancel(); run() checks it after a send fails, because cancel also closes the
	 * socket and a closed socket makes the next send throw.
	 */
	private volatile boolean interrupted = false;
	private BrocastPacketData packetData ;
	private DatagramPacket outPacket;
	private DatagramSocket outSocket;
	private InetAddress address;
	
	public MinaServer  minaServer;
	
	public BrocastPacketThread (Context context) throws UnknownHostException, SocketException
	{
		this.context = context;
		
		String appName = Matrix.getAppName(context);
		packetData = new BrocastPacketData (appName);
		// socket
		outSocket = new DatagramSocket ();

		address = InetAddress.getByName (UDPConfig.BROCAST_IP);		
		byte[] bytes = packetData.getData ().getBytes ();
		outPacket = new DatagramPacket (bytes, bytes.length, address, UDPConfig.OUT_PROT );
		
		 minaServer = new MinaServer(this.context);
		 minaServer.start();
		 
	}
	
	@Override
	public void run ()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					// The packet is rebuilt on each pass so it carries the current IP address.
					byte[] bytes = packetData.getData ().getBytes ();
					outPacket = new DatagramPacket (bytes, bytes.length, address, UDPConfig.OUT_PROT );
					
					outSocket.send (outPacket);
					
					try
					{
						if (!interrupted&&MinaServer.acceptor!=null&&!MinaServer.acceptor.isActive()) {
							minaServer.start();
						}
						// An InterruptedException here is swallowed, so Thread.interrupt() alone
						// does not end the loop.
						Thread.sleep (UDPConfig.SEND_INTERVAL);
					}
					catch (InterruptedException e)
					{

					}
				}
			}
			catch (Exception e)
			{
				// Any failure outside a cancel waits half the send interval, 1000 ms with the 2000
				// ms setting, before the outer loop starts sending again.
				if (interrupted) { return; }
				
				
				try
				{
					Thread.sleep (UDPConfig.SEND_INTERVAL / 2);
				}
				catch (InterruptedException e1)
				{
					
				}
			}
		}
	}
	
	public void cancel ()
	{
		Log.i (LOG_TAG, "BrocastPacketThread closed");
		interrupted = true;
		
		if (null != outSocket)
		{
			try { outSocket.close (); }
			catch (Exception ex) { }
			
		}
		
		if (null != MinaServer.acceptor)
		{
			try { MinaServer.acceptor.dispose (); }
			catch (Exception ex) { }
		}
	}

	@Override
	protected void finalize () throws Throwable
	{
		if(outSocket!=null){
			try { outSocket.close (); }
			catch (Exception ex) { }
		}
		super.finalize ();
	}
}
