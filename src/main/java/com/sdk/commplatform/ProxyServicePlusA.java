/*
 * Hosts a class loaded through the static hostClassLoader as a service and relays Android
 * lifecycle calls to it through reflection. The first onStartCommand, onBind or onRebind runs
 * prepareLaunch, which takes the class name from the intent extra "extra.class", builds a plugin
 * context, and has launchTargetService construct the class, hand it this proxy, the dynamic path
 * and the context, and call its onCreate. Later callbacks find the class's declared method, invoke
 * it, and keep it in serviceMethodCache for reuse. Every exception is printed and dropped, so the
 * proxy stays alive with default return values when loading or lookup fails.
 */
package com.sdk.commplatform;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.sdk.commplatform.plugin.DynamicLoader;
import com.sdk.commplatform.plugin.PluginContext;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * service proxy
 */
public class ProxyServicePlusA extends Service {

	/**
	 * 動態APK服務類名，由Intent帶入
	 */
	private String mClass;
	/**
	 * 远程动态APK插件路径
	 */
	private String mDexPath;
	
	/**
	 * 远程服务类实例
	 */
    private Service mRemoteService; 
   
	/**
	 * 宿主classloader
	 */
	public static ClassLoader hostClassLoader;
	
	/**
	 * 远程服务类对象
	 */
	 private Class<?> mRemoteClass;
	 
	/**
	 * 远程服务类对象实例
	 */
	
	 private Object instance;
	 
	/**
	 * 动态APKcontext
	 */
	private Context mDynamicContext;
	 
	/**
	 * 宿主resources
	 */
	public static Resources hostResources;
	 
	/**
	 * Service函數快取
	 */
	private HashMap<String, Method> serviceMethodCache = new HashMap<String, Method>();
	
	/**
	 * 加載遠程服務類並建立實例
	 */
		@SuppressWarnings("rawtypes")
		private void loadRemoteClass(String clazz) {
			// A null hostClassLoader or a class without a public no-argument constructor throws
			// into this catch. mRemoteClass or instance is then left null, which makes
			// prepareLaunch retry next time.
			try {
				mRemoteClass = hostClassLoader.loadClass(clazz);
				 
				instance = mRemoteClass.getConstructor(new Class[]{}).newInstance(new Object[]{});
				// The cast is done separately, so instance is kept even when the class is not a
				// Service.
				setRemoteService(instance);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	/**
	 * 動態加載并啟動服務
	 */
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		protected void launchTargetService(String className) {
			Log.d("ProxyServicePlusA", "launchTargetService");
			
			try {
				this.loadRemoteClass(className);
				Log.d("ProxyServicePlusA", "instance = " + instance);
				Method m;
				
				//初始化服務
				try {
					// Only methods declared directly on the loaded class are found, so each hook
					// absent there is skipped with a printed trace. setService comes first, so the
					// class has this proxy and mDexPath before its onCreate below.
					m = mRemoteClass.getDeclaredMethod("setService", Service.class, String.class);
					m.setAccessible(true);
					m.invoke(instance, this, mDexPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 綁定動態context
				try {
					// mDynamicContext was assigned by prepareLaunch just before this method was
					// called.
					m = mRemoteClass.getDeclaredMethod("setDynamicContext", Context.class);
					m.setAccessible(true);
					m.invoke(instance, mDynamicContext);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 調用動態服務的onCreate
				try {
					// This is where the class's onCreate actually executes. The proxy's onCreate
					// runs before any intent supplies the class name.
					m = mRemoteClass.getDeclaredMethod("onCreate");
					m.setAccessible(true);
					m.invoke(instance);
					
					cacheMethod("onCreate", m);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 快取動態服務的onStartCommand
				Method startCommand = null;
				try {
					// onStartCommand is looked up but not run. If the lookup fails, startCommand
					// stays null and cacheMethod stores nothing.
					startCommand = mRemoteClass.getDeclaredMethod("onStartCommand", Intent.class, int.class, int.class);
					startCommand.setAccessible(true);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				cacheMethod("onStartCommand", startCommand);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 設置動態服務實例
		 */
		protected void setRemoteService(Object instance) {
			Log.d("ProxyServicePlusA", "setRemoteService");
			
			try {
				// When the cast fails, mRemoteService keeps its previous value, null at first.
				// Cached invocations use mRemoteService while first lookups use instance.
				mRemoteService = (Service)instance;
				 
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			super.onStartCommand(intent, flags, startId);
			
			Log.d("ProxyServicePlusA", "onStartCommand");
			
			// prepareLaunch does nothing once mRemoteClass and instance are both set. A second
			// start naming another class keeps the first one.
			prepareLaunch(intent);
			
			/**
			 * 嘗試從快取取得函數
			 */
			Method startCommand = getCachedMethod("onStartCommand");
			if (startCommand != null) {
				try {
					Log.d("ProxyServicePlusA", "mRemoteService:" + mRemoteService);
				 
					// The Integer returned by the plugin is unboxed as this service's start mode.
					return (Integer) startCommand.invoke(mRemoteService, intent, flags, startId);
				} catch (Exception e) { 
					e.printStackTrace(); 
				}
				
			}
			
			// This is used when onStartCommand was never cached or its invocation threw.
			return START_NOT_STICKY;
		}

		/**
		 * 創建動態Context
		 */
		private Context createDynamicContext(Context base) {
			return PluginContext.createPluginContext(base, hostResources, hostClassLoader, "");
		}
		

		@Override
		public void onRebind(Intent intent) {
			super.onRebind(intent);
			
			prepareLaunch(intent);
			
			// The first rebind finds nothing cached and uses the lookup below. Only a call that
			// does not throw gets cached.
			Method onRebind = getCachedMethod("onRebind");
			if (onRebind != null) {
				try {
					onRebind.invoke(mRemoteService, intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			try {
				Method m = mRemoteClass.getDeclaredMethod("onRebind", Intent.class);
				m.setAccessible(true);
				m.invoke(instance, intent);
				
				cacheMethod("onRebind", m);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onUnbind(Intent intent) {
			// The framework value stays the answer unless the plugin call succeeds. No
			// prepareLaunch here, so if nothing was loaded the lookup below throws and that value
			// is returned.
			boolean r = super.onUnbind(intent);
			Log.d("ProxyServicePlusA", "onUnbind");
			
			Method onUnbind = getCachedMethod("onUnbind");
			if (onUnbind != null) {
				try {
					r = (Boolean) onUnbind.invoke(mRemoteService, intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return r;
			}
			try {
				Method m = mRemoteClass.getDeclaredMethod("onUnbind", Intent.class);
				m.setAccessible(true);
				r = (Boolean) m.invoke(instance, intent);
				
				cacheMethod("onUnbind", m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return r;
		
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.d("ProxyServicePlusA", "onDestroy");
			
			// Only an onDestroy that was already invoked successfully is in the cache. Otherwise
			// it is looked up and run once below.
			Method onDestroy = getCachedMethod("onDestroy");
			if (onDestroy != null) {
				try {
					onDestroy.invoke(mRemoteService);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			try {
				Method m;
				m = mRemoteClass.getDeclaredMethod("onDestroy");
				m.setAccessible(true);
				m.invoke(instance);
				
				cacheMethod("onDestroy", m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCreate() {
			super.onCreate();
			Log.d("ProxyServicePlusA", "onCreate");
		 
			// A newly created proxy has no cached methods and a null mRemoteClass, so the lookup
			// below throws and is caught.
			Method onCreate = getCachedMethod("onCreate");
			if (onCreate != null) {
				try {
					onCreate.invoke(mRemoteService);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			try {
				Method m;
				m = mRemoteClass.getDeclaredMethod("onCreate");
				m.setAccessible(true);
				m.invoke(instance);
				
				cacheMethod("onCreate", m);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	/**
	 * 動態加載本地插件
	 */
		private void prepareLaunch(Intent intent) {
			// Checking both fields covers a class that loaded but failed to construct. Either one
			// being null repeats the whole setup on this call.
			if (mRemoteClass == null || instance == null) {
				mDexPath = DynamicLoader.getDynamicPath();
				// Without an intent or the extra, mClass is null and launchTargetService is
				// skipped.
				mClass = intent != null ? intent.getStringExtra("extra.class") : null;
				Log.d("ProxyServicePlusA", "mClass=" + mClass + " mDexPath=" + mDexPath);
				
				// The loader field is static, so one value serves every instance. While it is
				// null, startPlugin runs before createDynamicContext reads it.
				if (hostClassLoader == null) {
					try {
						PluginManager.getInstance().startPlugin(getApplicationContext());
					} catch (Exception e) { 
						e.printStackTrace(); 
					}
				}
				
				//創建動態context
				mDynamicContext = createDynamicContext(this);
				
				if (mClass != null) {
					launchTargetService(mClass);
				}
			}
				
		}

		@Override
		public IBinder onBind(Intent intent) {
			Log.d("ProxyServicePlusA", "onBind");
			
			prepareLaunch(intent);
			
			Method onBind = getCachedMethod("onBind");
			if (onBind != null) {
				IBinder r = null;
				
				try {
					r = (IBinder) onBind.invoke(mRemoteService, intent);
					Log.d("ProxyServicePlusA", "onBind != null");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return r;
			}
			else {
				IBinder r = null;
				
				try {
					// A null binder or any failure leaves r null, which is what the system
					// receives. The method is still cached after a null result.
					Method m = mRemoteClass.getDeclaredMethod("onBind", Intent.class);
					m.setAccessible(true);
					Object binder = m.invoke(instance, intent);
					if(binder!=null)
					r = (IBinder)binder;
					
					cacheMethod("onBind", m);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return r;
			}
			
			
		}
		

		/**
		 * Later puts for an existing name are ignored and nulls are never kept. A lookup miss
		 * therefore means no successful call yet.
		 */
		private void cacheMethod(String methodName, Method method) {
			if (serviceMethodCache == null) return;
			if (method == null) return;
			if (serviceMethodCache.containsKey(methodName)) return;
			serviceMethodCache.put(methodName, method);
		}
		
		private Method getCachedMethod(String methodName) {
			Method method = null;
			if (serviceMethodCache == null) return method;
			if (serviceMethodCache.containsKey(methodName)) {
				method = serviceMethodCache.get(methodName);
			}
			return method;
		}
		
}
