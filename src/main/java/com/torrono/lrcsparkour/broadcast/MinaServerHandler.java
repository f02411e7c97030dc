/*
 * Turns lines from TCP clients into broadcasts for the game. Each line goes through sendKeyboard,
 * which broadcasts an intent built from AppActivity.i; lines of the form code-state also get a
 * mapped keyCode and are paired into down and up events through CacheKeysEvent. Session open and
 * close send the plain texts 200 and 404 the same way, and open and idle events also broadcast the
 * acceptor's session count. Every MinaServer.start() that reaches setHandler makes a new handler,
 * and with it an empty pairing queue and a fresh key map.
 */
package com.torrono.lrcsparkour.broadcast;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.cocos2dx.lua.AppActivity;

// 消息处理
public class MinaServerHandler extends IoHandlerAdapter {
	private Context context;
	private IoAcceptor acceptor;
	
	/**
	 * Translates incoming key codes: four groups of ten codes all map onto the same ten output
	 * codes, the first group mostly onto itself.
	 */
	public Map<Integer, Integer> ChangeKeys = new HashMap<Integer, Integer> ();
	/**
	 * Holds key codes that have seen one half of a down and up pair and are waiting for the other
	 * half.
	 */
	public ConcurrentLinkedQueue<Integer> CacheKeysEvent = new ConcurrentLinkedQueue<Integer> ();
	
	
	public MinaServerHandler (Context context, IoAcceptor acceptor)
	{
		this.context = context;
		this.acceptor = acceptor;
		
		//键盘转换数据
		ChangeKeys ();
	}
	
	
	
	public void ChangeKeys ()
	{
		ChangeKeys.put (19, 19);
		ChangeKeys.put (20, 20);
		ChangeKeys.put (21, 21);
		ChangeKeys.put (22, 22);
		ChangeKeys.put (23, 23);
		ChangeKeys.put (100, 100);
		ChangeKeys.put (97, 4);
		ChangeKeys.put (99, 99);
		ChangeKeys.put (102, 102);
		ChangeKeys.put (103, 103);
		
		ChangeKeys.put (51, 19);
		ChangeKeys.put (47, 20);
		ChangeKeys.put (29, 21);
		ChangeKeys.put (32, 22);
		ChangeKeys.put (40, 23);
		ChangeKeys.put (37, 100);
		ChangeKeys.put (39, 4);
		ChangeKeys.put (38, 99);
		ChangeKeys.put (49, 102);
		ChangeKeys.put (43, 103);

		ChangeKeys.put (131, 19);
		ChangeKeys.put (132, 20);
		ChangeKeys.put (133, 21);
		ChangeKeys.put (134, 22);
		ChangeKeys.put (137, 23);
		ChangeKeys.put (135, 100);
		ChangeKeys.put (138, 4);
		ChangeKeys.put (136, 99);
		ChangeKeys.put (129, 102);
		ChangeKeys.put (140, 103);
		
		ChangeKeys.put (144, 19);
		ChangeKeys.put (145, 20);
		ChangeKeys.put (146, 21);
		ChangeKeys.put (147, 22);
		ChangeKeys.put (150, 23);
		ChangeKeys.put (148, 100);
		ChangeKeys.put (151, 4);
		ChangeKeys.put (149, 99);
		ChangeKeys.put (152, 102);
		ChangeKeys.put (153, 103);
		
	}
	
	@Override
	public void messageReceived(IoSession session,
			Object message) throws Exception {
		super .messageReceived (session, message);
		
		synchronized (MinaServer.class) {
			MinaServer.msgSize++;
		}
		sendKeyboard(message.toString ());
		Log.i ("MinaServerHandler", "--------服务器接受消息:" + message.toString ());
	}

	public void sendKeyboard (String event)
	{
		
		Intent intent = new Intent (AppActivity.i);
		intent.putExtra ("cocosKeyEvent", event);
		
		// Only a hyphen after the first character counts, so texts such as 200, 404 or one
		// starting with a hyphen are broadcast unchanged under json. A non-numeric code makes
		// parseInt throw, which leaves messageReceived before its log line.
		if (event.indexOf ("-") > 0)
		{
			String[] strs = event.split ("-");
			int keyCode = Integer.parseInt (strs[0]);
			String state = strs[1];

			
			// A code missing from ChangeKeys gives a null mapping here, while the raw code still
			// goes into the json text.
			intent.putExtra ("keyCode", ChangeKeys.get (keyCode));
			// A state other than down or up broadcasts nothing.
			if (state.equals ("down"))
			{
				// Of Down Method
				if (CacheKeysEvent.contains (keyCode)) //判断 keysEvent 当前是否包含当前的 key
				{
					CacheKeysEvent.remove ((Integer) keyCode);

					//循环发广播发送
					intent.putExtra ("json", String.format ("%d-%s", keyCode, "down"));
					context.sendBroadcast (intent);
					
					intent.putExtra ("json", String.format ("%d-%s", keyCode, "up"));
					context.sendBroadcast (intent);
				}
				else
				{
					CacheKeysEvent.add (keyCode); //添加当前KEY
					//发广播
					intent.putExtra ("json", String.format ("%d-%s", keyCode, "down"));
					context.sendBroadcast (intent);
				}
				
				
			}
			else if (state.equals ("up")) // Of Up Method
			{
				if (CacheKeysEvent.contains (keyCode)) //判断 keysEvent 当前是否包含当前的 key
				{
					CacheKeysEvent.remove ((Integer) keyCode);

					//发广播
					intent.putExtra ("json", String.format ("%d-%s", keyCode, "up"));
					context.sendBroadcast (intent);
				}
				else
				{
					CacheKeysEvent.add (keyCode); //添加当前KEY
				}
			}
		}
		else
		{
			intent.putExtra ("json", event);
			context.sendBroadcast (intent);
		}
	}
	
	@Override
	public void messageSent(IoSession session,
			Object message) throws Exception {
		// Each message written to a client closes its session once it has been sent.
		super .messageSent(session, message);
		
		//关闭会话连接
		session.close(true);
		System.out.println("服务器发送消息成功...");
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super .sessionClosed(session);
		sendKeyboard ("404");
		Log.i ("MinaServerHandler", "服务器与客户端断开连接...");
	}
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super .sessionCreated(session);
		Log.i ("MinaServerHandler", "服务器与客户端创建连接...");
	}
	
	
	
	
	//定时向APP发送当前客户端链接数
	public void sendConnetionCount ()
	{
		Intent intent = new Intent (AppActivity.i);
		intent.putExtra ("sessions", acceptor.getManagedSessionCount ());
		context.sendBroadcast (intent);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.i ("MinaServerHandler", "服务器与客户端连接打开个数:" + MinaServer.acceptor.getManagedSessionCount ());
		super .sessionOpened (session);
		sendKeyboard ("200");
		sendConnetionCount ();
	}
	
	@Override
	public void sessionIdle(IoSession session,
			IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
		
		sendConnetionCount ();
		Log.i("MinaServerHandler", "当前客户端连接数:" + MinaServer.acceptor.getManagedSessionCount ());
	}
	
	
	@Override
	public void exceptionCaught(IoSession session,
			Throwable cause) throws Exception {
		super .exceptionCaught(session, cause);
		
		Log.i ("MinaServerHandler", "服务器发送异常...");
	}


	
}
