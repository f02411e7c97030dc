/*
 * Android Service that starts a BrocastPacketThread when it is created and keeps itself running.
 * onStartCommand returns START_STICKY, and onDestroy asks for the service to be started again. If
 * creating the thread throws UnknownHostException or SocketException, the error is printed and the
 * service keeps running with no thread. Binding is not supported, because onBind returns null.
 */
package com.torrono.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torrono.lrcsparkour.broadcast.BrocastPacketThread;

import java.net.SocketException;
import java.net.UnknownHostException;

public class RemoteControlService extends Service {

	private BrocastPacketThread packetThread;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() 
	{
		super.onCreate();
        
        try 
        {
            // The thread is built with this service as its argument and started at once; only the
            // two listed exceptions are caught.
            packetThread = new BrocastPacketThread(this);
            packetThread.start();
		} 
        catch (UnknownHostException e) 
		{
			e.printStackTrace();
		} 
        catch (SocketException e) 
        {
			e.printStackTrace();
		}
		
	}

	
    @SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d("onStartCommand", ">>>>");
	    return START_STICKY;	    
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy()
	{
       
		// The restart request is made before super.onDestroy; a fresh instance runs onCreate again
		// and so starts a new thread.
		this.startService(new Intent(this,RemoteControlService.class));
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
