package com.torrono.lrcsparkour.broadcast;

import android.content.Context;
import android.util.Log;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import org.apache.a.a.g.f;
import org.apache.a.a.g.i;
import org.apache.a.b.a.a.b_2;
import org.apache.a.b.a.e_2;
import org.apache.a.b.c.a_2;
import org.apache.a.b.c.d_2;
import org.apache.a.c.a.a.c_2;

public class MinaServer {
	public static int PORT = 3899;
	public static c_2 acceptor = null;
	public static int msgSize = 0;
	
	public static ConcurrentLinkedQueue<Integer> CacheKeyEvent = new ConcurrentLinkedQueue<Integer> ();
	
	private Context context;
	public MinaServer(Context context){
		this.context = context;
	}
	
	/**
	 * 开启服务器
	 */
	public void start(){
		try {
			acceptor = new c_2();

			// 心跳拦截器
			a_2 filter = new a_2(new KeepAliveMessageImpl());

			filter.a(false);
			// 设置心跳检测时间为5秒
			filter.a(5);
			filter.b(5);
			// 设置当前心跳的拦截器
			filter.a(new d_2() {
				@Override
				public void keepAliveRequestTimedOut(a_2 filter, i session) throws Exception {
					// 设置是否关闭空闲连接(true:关闭，false:不关闭)
					session.b(true);
				}

			});


			acceptor.a(true);

			acceptor.n().a("codec", new e_2(new b_2()));

			// 设置服务器接收的缓冲区的大小
			acceptor.h().a(1024);
			// 设置服务器发送的缓冲区的大小
			acceptor.h().c(1024);

			acceptor.h().a(false);

			acceptor.n().a("ThreadPool",
					new org.apache.a.b.b.a_2(Executors.newCachedThreadPool()));

			 acceptor.h().a(f.c, 5);
			 
			// 绑定逻辑处理器,处理客户的逻辑处理
			acceptor.a(new MinaServerHandler(context,acceptor));

			// 绑定端口
			acceptor.b(new InetSocketAddress(PORT));
			Log.i("MinaServer", "服务器启动成功... 端口号未：" + PORT);
		} catch (Exception e) {
			
			Log.i("MinaServer", "服务器启动异常...");
			e.printStackTrace();
			
		}
	}

	public void unbind() {
		
	}
	
	
	
	
	 static class KeepAliveMessageImpl implements org.apache.a.b.c.b_2 {
	        private static final String KAMSG_REQ = "###$$$";
	        private static final String KAMSG_REP = "$$$###";

	        @Override
	        public Object getRequest(i session) {
	        	return KAMSG_REQ;
	        }
	        @Override
	        public Object getResponse(i session, Object request) {
	            return KAMSG_REP;
	        }
	        @Override
	        public boolean isRequest(i session, Object message) {
	        		 return KAMSG_REQ.equals(message);
	        }
	        @Override
	        public boolean isResponse(i session, Object message) {
	            return KAMSG_REP.equals(message);
	        }
	    }
	 
	
	
	
}
