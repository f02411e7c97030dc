/*
 * Runs the TCP server that receives remote key events. start() builds a fresh NioSocketAcceptor,
 * stores it in the static acceptor field shared with BrocastPacketThread and MinaServerHandler,
 * adds a text-line codec and an executor filter, sets a 5-second idle time and binds PORT with a
 * new MinaServerHandler. A failed start disposes the unbound acceptor but leaves the field
 * pointing to it, so BrocastPacketThread finds it inactive and calls start() again on its next
 * pass.
 */
package com.torrono.lrcsparkour.broadcast;

import android.content.Context;
import android.util.Log;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class MinaServer {
	public static int PORT = 3899;
	public static NioSocketAcceptor acceptor = null;
	/**
	 * Incremented by MinaServerHandler under the MinaServer class lock for each received message.
	 */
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
		ExecutorService pool = null;
		try {
			acceptor = new NioSocketAcceptor();

			// 心跳拦截器
			KeepAliveFilter filter = new KeepAliveFilter(new KeepAliveMessageImpl());

			filter.setForwardEvent(false);
			// 设置心跳检测时间为5秒
			filter.setRequestInterval(5);
			filter.setRequestTimeout(5);
			// 设置当前心跳的拦截器
			filter.setRequestTimeoutHandler(new KeepAliveRequestTimeoutHandler() {
				@Override
				public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
					// 设置是否关闭空闲连接(true:关闭，false:不关闭)
					session.close(true);
				}

			});


			// Address reuse lets a restart bind PORT again while an earlier socket on it is still
			// closing.
			acceptor.setReuseAddress(true);

			// TextLineCodecFactory splits the stream into lines and hands each one to the handler
			// as a String, which is the text sendKeyboard parses.
			acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory()));

			// 设置服务器接收的缓冲区的大小
			acceptor.getSessionConfig().setReadBufferSize(1024);
			// 设置服务器发送的缓冲区的大小
			acceptor.getSessionConfig().setSendBufferSize(1024);

			acceptor.getSessionConfig().setTcpNoDelay(false);

			pool = Executors.newCachedThreadPool();
			// With this filter, handler callbacks run on threads from the cached pool rather than
			// on the acceptor's I/O threads.
			acceptor.getFilterChain().addLast("ThreadPool",
					new ExecutorFilter(pool));

			 // After 5 seconds with no reads or writes on a session, MinaServerHandler.sessionIdle
			 // fires and broadcasts the session count.
			 acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 5);
			 
			// 绑定逻辑处理器,处理客户的逻辑处理
			acceptor.setHandler(new MinaServerHandler(context,acceptor));

			// 绑定端口
			acceptor.bind(new InetSocketAddress(PORT));
			Log.i("MinaServer", "服务器启动成功... 端口号未：" + PORT);
		} catch (Exception e) {
			
			Log.i("MinaServer", "服务器启动异常...");
			e.printStackTrace();
			if (acceptor != null && !acceptor.isActive()) {
				acceptor.dispose();
			}
			if (pool != null) {
				pool.shutdown();
			}
			
		}
	}

	public void unbind() {
		
	}
	
	
	
	
	 /**
	  * Recognises messages only by an equals check against two fixed strings, one for requests and
	  * one for replies.
	  */
	 static class KeepAliveMessageImpl implements KeepAliveMessageFactory {
	        private static final String KAMSG_REQ = "###$$$";
	        private static final String KAMSG_REP = "$$$###";

	        @Override
	        public Object getRequest(IoSession session) {
	        	return KAMSG_REQ;
	        }
	        @Override
	        public Object getResponse(IoSession session, Object request) {
	            return KAMSG_REP;
	        }
	        @Override
	        public boolean isRequest(IoSession session, Object message) {
	        		 return KAMSG_REQ.equals(message);
	        }
	        @Override
	        public boolean isResponse(IoSession session, Object message) {
	            return KAMSG_REP.equals(message);
	        }
	    }
	 
	
	
	
}
