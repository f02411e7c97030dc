/*
 * Gives the game one static entry point for analytics, remote-control key state, QR codes,
 * server-backed game data and purchase orders. init must run first: it stores the Activity in the
 * shared static context, hands it to the ReportPolicy singleton, records a launch, parses launch
 * parameters and posts a trial-play log. Most tracking methods either insert a map of fields into
 * a local table through ReportPolicy's helper or post a Message with a numeric what code to
 * ReportPolicy's handler. onResume and onPause bracket foreground time through gameLaunchTime.
 * Server calls go through GameData, and each int-callback overload relays the response string to a
 * Lua function by reflection.
 */
package com.torrono.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torrono.lrcsparkour.broadcast.MinaServer;
import com.torrono.lrcsparkour.common.AsyncHttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.cocos2dx.lua.AppActivity;

public class LTGameAgent {
  /**
   * Gates log() only; setDebugMode writes ReportPolicy's debug flag, not this field.
   */
  private static boolean DEBUG = false;
  /**
   * 调试模式下输出日志
   * @param TAG
   * @param tag_2
   */
  public static void log(String TAG,String tag_2) {
    if(DEBUG==true){
      Log.i(TAG,tag_2);
    }

  }
	/**
	 * Shared purchase progress dialog: while it is non-null, both savePropOrder overloads send
	 * nothing, and their response callbacks dismiss it and set it back to null.
	 */
	private static ProgressDialog mProgressDialog;
	//游戏启动时间
	public static long gameLaunchTime = 0;
	/**
	 * Set by init; the QR, dialog, file, trial-log and purchase methods dereference it, so init
	 * must run before them.
	 */
	public static Activity context  = null;
	/**
	 * Each QRCodeDialog call replaces this reference with a newly built dialog.
	 */
	public static Dialog qrCodeDialog = null;
	/**
	 * 获取SDK的上下文对象一切操作依赖于这个对象
	 * @param activity
	 */
  public static void init(Activity activity) {
    // context is stored and handed to ReportPolicy before active() and TrialGameLog run, because
    // TrialGameLog reads context and active() writes through ReportPolicy.
    context = activity;
    ReportPolicy.getInstance().setContext(context);
    //启动次数
	  active();
    // The extra is optional; TrialGameLog runs after this step, so it reports GameData's fields as
    // they stand after any parsing.
    String parameter = context.getIntent().getStringExtra("lt_params");
	  if(parameter!=null){
		  GameData.getParameters(parameter);
	  }
	  //记录试玩游戏时间
	  TrialGameLog();
  }
	/**回到前台的时间*/
  public static void onResume(){
	  ReportPolicy.getInstance().active = true;
	  // Restarts the session clock that BackgroundPageTime and LaunchTime subtract from; if
	  // onResume never ran, gameLaunchTime is 0 and the difference is the full epoch time.
	  gameLaunchTime = System.currentTimeMillis();
  }
	/**
	 * 获取多人在线人数
	 */
  public static int getMultiplayer() {
	  // Returns 0 while MinaServer.acceptor is null, otherwise the count of sessions it currently
	  // manages.
	  if(MinaServer.acceptor != null) {
		return MinaServer.acceptor.getManagedSessionCount();
	  }
	  return 0;
  }
	/**
	 * 按键记录值，以"-"连接
	 *
	 */
	public static String KeyEventActiveArray() {
		// Each element is appended through its string form, with "-" only between elements:
		// elements 1, 2, 3 give "1-2-3", and an empty collection gives "".
		StringBuffer sb = new StringBuffer();
		Object[] b = AppActivity.r.toArray();
		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
			if(i < b.length - 1) {
				sb.append("-");
			}
		}
		return sb.toString();
	}
  /***回到后台*退出游戏以后的时间*/
  public static void onPause () {
	  // Marks ReportPolicy inactive first, then stores the time elapsed since the last onResume.
	  ReportPolicy.getInstance().active = false;
	  BackgroundPageTime();
  }
  /**
   * 获取遥控端键值
   * @param webView
   */
  public static void KeyListener(WebView webView){
	  ReportPolicy.getInstance().KeyListener(webView);
  }
  public static void KeyEventLuaCallback(String values){
	  System.out.println("---------------------KeyEventLuaCallback------"+values);
	  // Only the latest value is kept; each call overwrites the previous one.
	  ReportPolicy.getInstance().LuaCallbackKeyEvent = values;
  }
  public static String getKeyCode() {

	// ts is the elapsed time since ReportPolicy's KEYEVENT_ts and cts is the current time, both
	// emitted inside single quotes, while keyCode is a bare number; for example, a key stamped 250
	// ms ago gives ts '250'.
	String json = String.format("{\"action\":\"%s\",\"keyCode\":%d,\"ts\":'%s',\"cts\":'%s'}",ReportPolicy.getInstance().KEYEVENT_action,ReportPolicy.getInstance().KEYEVENT_keyCode,String.valueOf(System.currentTimeMillis() - ReportPolicy.getInstance().KEYEVENT_ts),String.valueOf(System.currentTimeMillis()));
	  // Resetting to 0 makes each key report once; later calls return keyCode 0 until ReportPolicy
	  // stores a new key.
	  ReportPolicy.getInstance().KEYEVENT_keyCode=0;
	  return json;

  }
  /**
   * 遥控器链接的状态
   * @param state 为0时重置连接状态
   * @return 重置前的连接状态
   */
    public static int LinkRemoteControlState(int state) {
	   // Any non-zero argument is a read-only query. For example, with LinkState 1, calling with 0
	   // returns 1 and leaves LinkState at 0.
	   int code = ReportPolicy.getInstance().LinkState;
	  if(state==0){
		  ReportPolicy.getInstance().LinkState = 0;
	  }
		return code;
    }
  /**
   * 记录后台运行时长，最多记30分钟
   */
  private static void BackgroundPageTime() {
	  // Caps the stored duration at 30 minutes by comparing whole seconds. For example, 1799999 ms
	  // gives 1799 s and is stored as is, while 1800500 ms gives 1800 s and is stored as 1800000.
	  long launchDuration = System.currentTimeMillis() - gameLaunchTime;
	  System.out.println("-----------"+launchDuration/1000);
	  if((launchDuration/1000) < 30*60){
		  Map<String, Object> contentV = new HashMap<String, Object>();
		  contentV.put("duration", launchDuration);
		  contentV.put("pageName", GameData.gameCode);
		  ReportPolicy.getInstance().helper.insertBySQL(contentV,"pages");
	  }else{
		  Map<String, Object> contentV = new HashMap<String, Object>();
		  // The capped branch stores an Integer literal, while the other branch stores a long.
		  contentV.put("duration", 30*60*1000);
		  contentV.put("pageName", GameData.gameCode);
		  ReportPolicy.getInstance().helper.insertBySQL(contentV,"pages");
	  }

  }

  /**
   * 设置是否显示日志
   * @param debug 默认为false 上线时设置为false
   */
  public static void setDebugMode(boolean debug) {
    ReportPolicy.getInstance().debug = debug;
  }

  /**
   * 单关开始
   * @param level
   */
  public static void startLevel(int level) {
	  // The level argument is not sent: message 102 carries no bundle, so ReportPolicy's handler
	  // receives only the code.
	  Message msg = new Message();
	  msg.what = 102;
	  ReportPolicy.getInstance().getHandler().sendMessage(msg);
  }

  /**
   * 启动应用
   */
  public static void active() {
    // Adds one row per call to the "active" table, holding only the current time.
    Map<String, Object> contentV = new HashMap<String, Object>();
    contentV.put("ts", System.currentTimeMillis());
    ReportPolicy.getInstance().helper.insertBySQL(contentV,"active");
  }

  /**
   * 得到二维码图片的URL
   * @param width      二维码的宽
   * @param height    二维码的高
   * @return 二维码的地址
   */
  public static String getQRCodeURL(int width, int height) {
	  Activity activity = context;
	  String wirelseeIp = Matrix.getWirelseeIp();//无线网的地址
      // Fills GameData.URLGame with the wireless IP and the fixed values 2, 2, 10, 150, in the
      // positions that getQRCodeURLPlayer fills with player, gameType, type and version.
      String text = String.format(GameData.URLGame, wirelseeIp, 2, 2, 10, 150);
      Map params = new HashMap();
      params.put("width",width);
      params.put("height",height);
      params.put("gameCode",Matrix.getPackageName(activity));
      params.put("text", text);
      // Colons are stripped from the MAC address, so AA:BB:CC becomes AABBCC.
      params.put("userId",Matrix.getMacAddress().replace(":",""));
      JSONObject json = new JSONObject(params);

      // The params map is serialized to JSON, URL-encoded and appended as the data query parameter
      // after apiService plus "qrcode".
      return String.format("%sqrcode?data=%s", GameData.apiService, URLEncoder.encode(json.toString()));
  }
  public static String getQRCodeURLPlayer(int width, int height,int player, int gameType, int type, int version) {
	Activity activity = context;
    String wirelseeIp = Matrix.getWirelseeIp();//无线网的地址
    // Same request as getQRCodeURL, but the four trailing format values come from the caller.
    String text = String.format(GameData.URLGame, wirelseeIp, player, gameType, type, version);
	Map params = new HashMap();
	params.put("width",width);
	params.put("height",height);
	params.put("gameCode",Matrix.getPackageName(activity));
	params.put("text", text);
	params.put("userId",Matrix.getMacAddress().replace(":",""));
	JSONObject json = new JSONObject(params);

	String rText = String.format("%sqrcode?data=%s", GameData.apiService, URLEncoder.encode(json.toString()));
	System.out.println(rText);
	return rText;

}
    /**
     * Builds the dialog on the UI thread, with size passed as gameType and fixed values of 650x650
     * pixels, type 10 and version 150. The bitmap is fetched on a new thread, and the code returns
     * to the UI thread to set the image and show the dialog.
     */
    public static void QRCodeDialog(final int player,final  int size) {
    	context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        //动态加载资源
				int styleId = ResUtil.getStyleId(context, "qrCodeDialog");
				qrCodeDialog = new Dialog(context, styleId);

				int layoutId = ResUtil.getLayoutId(context, "qrcode_activity");
				qrCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				qrCodeDialog.setContentView(LayoutInflater.from(context).inflate(layoutId, null));
				final String qrCodeURLPlayer = getQRCodeURLPlayer(650, 650, player, size, 10, 150);
				System.out.println(qrCodeURLPlayer);
				final int v1 = ResUtil.getId(context, "QRCodeImageView");
				// Captures this call's dialog, so a later call that replaces qrCodeDialog does not
				// redirect this image or show().
				final Dialog dialog = qrCodeDialog;
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = Matrix.getHttpBitmap(qrCodeURLPlayer);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ImageView)dialog.findViewById(v1)).setImageBitmap(bitmap);
								dialog.show();
							}
						});
					}
				}).start();
			}
		});

    }
	/**
	 * Fetches a fixed image on the calling thread and writes it as a PNG to the app's files
	 * directory. The path is returned in every case: after a null fetch or a failed write, the
	 * file may be missing or left over from an earlier call.
	 */
	public static String getQRCodeAndroid() {
		String img = "http://203.0.113.10/Cache/platform/com.example.assistant.android.png";
		Bitmap bitmap = Matrix.getHttpBitmap(img);
		String address = context.getFilesDir() + File.separator + "QRCodeAndroid.png";
		File f = new File(address);
		if (bitmap == null) {
			return address;
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				// Closing in finally releases the stream even if compress or flush throws; I/O
				// errors are only printed.
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * Same flow as getQRCodeAndroid, with a different source image and the file name
	 * QRCodeIOS.png.
	 */
	public static String getQRCodeIOS() {
		String img = "http://203.0.113.10/Cache/platform/com.example.assistant.ios.png";
		Bitmap bitmap = Matrix.getHttpBitmap(img);
		String address = context.getFilesDir() + File.separator + "QRCodeIOS.png";
		File f = new File(address);
		if (bitmap == null) {
			return address;
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}
    /**
     * Builds the player QR URL, fetches it and saves it to QRCode.png, so each call overwrites the
     * previous image; the path is returned even when the fetch returns null.
     */
    public static String getImageLocalPath(int width, int height,int player, int gameType, int type, int version){
    	String qrCodeURLPlayer = getQRCodeURLPlayer(width, height, player, gameType, type, version);  //二维码地址
    	Bitmap bitmap = Matrix.getHttpBitmap(qrCodeURLPlayer);
    	String address = context.getFilesDir() + File.separator + "QRCode.png";
		File f = new File(address);
		if (bitmap == null) {
			return address;
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
    }

  /**
   * 单关失败
   *@param level
   */
  public static void failLevel(int level) {
    Message msg = new Message();
    // failLevel and finishLevel share code 103 and differ only in desc. For example, level 3 gives
    // a JSON object with level 3 and desc "fail" under the bundle key "name".
    msg.what = 103;

    Bundle bundle = new Bundle();
    Map paramsOut = new HashMap();
    paramsOut.put("level",level);
    paramsOut.put("desc","fail");
    JSONObject json = new JSONObject(paramsOut);
    bundle.putString("name", json.toString());
    msg.setData(bundle);
    ReportPolicy.getInstance().getHandler().sendMessage(msg);
  }

  /**
   * 单关成功
   *@param level  关卡名
   */
  public static void finishLevel(int level) {
    Message msg = new Message();
    msg.what = 103;

    Bundle bundle = new Bundle();
    Map paramsOut = new HashMap();
    paramsOut.put("level", level);
    paramsOut.put("desc","finish");
    JSONObject json = new JSONObject(paramsOut);
    bundle.putString("name", json.toString());
    msg.setData(bundle);
    ReportPolicy.getInstance().getHandler().sendMessage(msg);
  }

  /**
   * 记录主玩家的LV等级
   *@param playerLevel
   */
  public static void setPlayerLevel(int playerLevel) {
    Map<String, Object> contentV = new HashMap<String, Object>();
    contentV.put("playerLevel", playerLevel);
    // Adds one row per call to the "playerLevel" table; earlier rows are not replaced.
    ReportPolicy.getInstance().helper.insertBySQL(contentV,"playerLevel");
  }

  /**
   * 记录消耗金币
   * @param propCode 道具的编码
   * @param level   在第几个单关消耗的金币
   * @param amount  消耗的次数
   * @param goldCoin 消耗的金币
   */
  public static void use(String propCode, int level, int amount, int goldCoin) {
    Map<String, Object> contentV = new HashMap<String, Object>();
    contentV.put("amount", amount);
    contentV.put("level", level);
    contentV.put("consumeTime", System.currentTimeMillis());
    contentV.put("goldCoin", goldCoin);
    contentV.put("propCode",propCode);
    // Adds one row to the "GKV" table, stamped with the current time as consumeTime.
    ReportPolicy.getInstance().helper.insertBySQL(contentV,"GKV");
  }
  /**
   * 点什么干了什么
	 */
  public static void onEvent(String eventId, String label) {//被点击的控件ID  ;名字
    // label is passed as the first argument and eventId as the second.
    MobclickAgent.onEvent(label, eventId);
  }

  /**
   * 页面启动结束
   * @param pageName 多页面游戏，当用户启动一个页面时调用,该方法需要调用onPageEnd配对使用,否则不会记录到页面
   */
  public static void onPageStart(String pageName) {
    MobclickAgent.onPageStart(pageName);
  }

  public static void onPageEnd(String pageName) {
    MobclickAgent.onPageEnd(pageName);
  }

	/***多人游戏链接   start*/
	public static void onMultiplayerStart(String pageName, int playerId) {
		Message msg = new Message();
	    // Code 100 marks a multiplayer start and 101 an end; both carry the player id under
	    // "multiplayer" and the page name under "name".
	    msg.what = 100;
	    Bundle bundle = new Bundle();
		bundle.putInt("multiplayer", playerId);
	    bundle.putString("name", pageName);
	    msg.setData(bundle);
	    ReportPolicy.getInstance().getHandler().sendMessage(msg);
	}

	/***多人游戏链接    end*/
	public static void onMultiplayerEnd(String pageName, int playerId) {
	    Message msg = new Message();
	    msg.what = 101;
	    Bundle bundle = new Bundle();
		bundle.putInt("multiplayer", playerId);
	    bundle.putString("name", pageName);
	    msg.setData(bundle);
	    ReportPolicy.getInstance().getHandler().sendMessage(msg);
	}

  /**
   * Session 参数设置最长时间
   * @param milliseconds
   */
  public static void setSessionContinueMillis (int milliseconds) {
    MobclickAgent.setSessionContinueMillis(milliseconds);
  }

  /**
   * 报送错误信息
   * @param error String
   */
  public static void reportError(String error) {
    MobclickAgent.reportError(error);
  }

  /**
   * 报送异常信息
   * @param e
   */
  public static void reportError(Throwable e) {
    // Sends only e.toString(), the class name and message, without the stack trace.
    MobclickAgent.reportError(e.toString());
  }

  /**
   * 通过反射回调Lua函数并释放该函数
   *
   */
  private static void ReflectMethod(int callback, String response) {
    // Looks up the Lua bridge class by name at run time, calls the Lua function with the response,
    // then releases it, so each callback handle serves one response only. Any reflection failure
    // is printed; if the first invoke throws, the release is skipped.
    try {
      Class clazz = Class.forName("org.cocos2dx.lib.Cocos2dxLuaJavaBridge");
      Method method1 = clazz.getMethod("callLuaFunctionWithString", int.class, String.class);
      method1.invoke(null, callback, response);
      Method method2 = clazz.getMethod("releaseLuaFunction", int.class);
      method2.invoke(null, callback);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取用户信息
   * 回调
   */
  public static void getUserInfo(final int callback) {
    // Int overloads take a Lua function handle and forward the response through ReflectMethod;
    // GameData.Callback overloads pass the caller's Java callback straight to GameData.
    GameData.getUserInfo(new GameData.Callback() {
      @Override
      public void responseText(String response) {
        ReflectMethod(callback, response);
      }
    });
  }
  /**
   * 获取用户信息
   * 非回调
   */
  public static void getUserInfo(GameData.Callback callback) {
    GameData.getUserInfo(callback);
  }

  /**
   * 获取游戏分数列表
   * @param callback 回调
   * @param rankType 排名类型
   */
  public static void getGameScoreList(final int callback, int rankType) {
    GameData.getGameScoreList(rankType, new GameData.Callback() {
      @Override
      public void responseText(String response) {
        ReflectMethod(callback, response);
      }
    });
  }

  /**
   * 获取游戏分数列表
   * @param rankType 排名类型
   * @param callback 回调
   */
  public static void getGameScoreList(int rankType, GameData.Callback callback) {
    GameData.getGameScoreList(rankType, callback);
  }

  /**
   * 获取用户金币数量
   * 回调Lua
   */
  public static void getGoldCoin(final int callback) {
    GameData.getGoldCoin(new GameData.Callback() {
      @Override
      public void responseText(String response) {
        ReflectMethod(callback, response);
      }
    });
  }

  /**
   * 获取用户金币数量
   * 不回调Lua
   */
  public static void getGoldCoin(GameData.Callback callback) {
    GameData.getGoldCoin(callback);
  }

  /**
   * 保存游戏分数
   * 回调Lua
   */
  public static void saveOrUpdateGameScore(final int callback, int score) {
    GameData.saveOrUpdateGameScore(score, new GameData.Callback() {
      @Override
      public void responseText(String response) {
        ReflectMethod(callback, response);
      }
    });
  }

  /**
   * 保存游戏分数
   * 不回调Lua的
   */
  public static void saveOrUpdateGameScore(GameData.Callback callback, int score) {
    GameData.saveOrUpdateGameScore(score, callback);
  }

  /**
   * 保存游戏数据
   * 回调Lua的
   */
  public static void saveOrUpdateGameData(final int callback, String json, String info) {
    GameData.saveOrUpdateGameData(json, info, new GameData.Callback() {
      @Override
      public void responseText(String response) {
        ReflectMethod(callback, response);
      }
    });
  }

  /**
   * 保存游戏数据
   * 不回调Lua的
   */
  public static void saveOrUpdateGameData(GameData.Callback callback, String json, String info) {
    GameData.saveOrUpdateGameData(json, info, callback);
  }

  /**
   * 获取过关数据
   * 回调Lua的
   */
  public static void getGameData(final int callback, String userLevel) {
    GameData.getGameData(userLevel, new GameData.Callback() {
      @Override
      public void responseText(String response) {
        ReflectMethod(callback, response);
      }
    });
  }

  /**
   * 获取过关数据
   * 不回调Lua的
   */
  public static void getGameData(GameData.Callback callback, String userLevel) {
    GameData.getGameData(userLevel, callback);
  }

  /**
   * 获取道具列表
   * 回调Lua
   */
  public static void getPropList(final int callback) {
    GameData.getPropList(new GameData.Callback() {
      @Override
      public void responseText(String response) {
        ReflectMethod(callback, response);
      }
    });
  }

  /**
   * 获取道具列表
   * 不回调Lua的
   */
  public static void getPropList(GameData.Callback callback) {
    GameData.getPropList(callback);
  }

  /**
   * 保存道具订单
   * 结果通过支付状态获取
   */
  public static void savePropOrder(String orderId) {
    // The progress dialog is posted to the UI thread, while the order request is sent from the
    // calling thread. The result is not returned; it is stored as a pay state that callers read
    // later through getPayResultCode.
    if (mProgressDialog == null) {
      //提示对话框
      LTGameAgent.context.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          initLayout();
        }
      });

      GameData.savePropOrder(orderId, new GameData.Callback() {
          @Override
        public void responseText(final String response) {
                    ReportPolicy.log(response);
                    try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // Response code 0 maps to PAY_SUCCESS and any other code to PAY_FAILED; if the
                    // response is not valid JSON, the pay state is left unchanged but the dialog
                    // is still dismissed.
                    if (code == 0) {
                      setPayResultCode(LTGameAgent.PaymentState.PAY_SUCCESS);
                    }else {
                      setPayResultCode(LTGameAgent.PaymentState.PAY_FAILED);
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                    // Dismissing and clearing the dialog lets the next savePropOrder call through.
                    if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                  }
          }
        });
    }
  }
  /**
   * 记录玩家试玩游戏时间
   */
  public static void TrialGameLog(){
	  // Sends GameData's user and channel fields, the version name from Matrix.Device, Build.BOARD
	  // as platform and empty fromTarget and areaCode to apiService plus "/log/saveStartGameLog".
	  // The response is only printed, and a failure is ignored.
	  Map<String, Object> deviceInfo = Matrix.Device(context);
  	  Map params = new HashMap();
  	  params.put("userId", GameData.userId);
  	  params.put("userType", GameData.userType);
  	  params.put("gameCode", GameData.gameCode);
  	  params.put("source", GameData.channel);
		params.put("appVersion", deviceInfo.get("versionName"));
	  	params.put("platform",Build.BOARD);
		params.put("fromTarget","");
		  params.put("areaCode","");
  	JSONObject json = new JSONObject(params);
  	  String requestString = json.toString();
  		System.out.println(requestString);
  		new AsyncHttpRequest().doRequest(String.format("%s/log/saveStartGameLog", GameData.apiService),
                  requestString, false, new AsyncHttpRequest.RequestCallback() {
                      @Override
                      public void requestDidFinished(String responseText) {
                    	  System.out.println("----=>"+responseText);
                      }

                      @Override
                      public void requestDidFailed() {
                      }
                  });
  }
  /**
   * Uses the same dialog gating as the other overload, but hands the raw response to the caller
   * and does not set the pay result code.
   */
  public static void savePropOrder(String orderId, final GameData.Callback callback) {
    if (mProgressDialog == null) {
      context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              initLayout();
          }
      });
      GameData.savePropOrder(orderId, new GameData.Callback() {
        @Override
        public void responseText(final String response) {
          callback.responseText(response);
          ReportPolicy.log(response);
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
          }
        }
      });
    }
  }

  /**
   * 记录本次游戏时长
   */
  public static void LaunchTime() {
    // Writes to the same "pages" table as BackgroundPageTime, with no 30-minute cap.
    long launchDuration = System.currentTimeMillis() - gameLaunchTime;
    Map<String, Object> contentV = new HashMap<String, Object>();
    contentV.put("duration", launchDuration);
    contentV.put("pageName", GameData.gameCode);
    ReportPolicy.getInstance().helper.insertBySQL(contentV,"pages");
  }
  /**
   * 点击遥控器的home键和home键等退出游戏
   */
  public static void exitApp() {
	  // Stores this session's duration first, then uploads the log on the UI thread. The app exits
	  // on every outcome of that request, but local tables are cleared only when the response has
	  // code 0.
	  AppActivity.a("exit");
	  LTGameAgent.LaunchTime();
	  Thread.yield();
		  // With no context set, nothing is uploaded and Matrix.exitApk is not called.
		  if (context != null){
			  context.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						  try {
							  //发送数据
							  String logReport = ReportPolicy.getInstance().reportLogger();
							  System.out.println("--"+logReport);
							  new AsyncHttpRequest().doRequest(String.format("%s/game/saveSdkLog", GameData.apiService),
									  logReport, false, new AsyncHttpRequest.RequestCallback() {
								  @Override
								  public void requestDidFinished(String responseText) {
									  try {
										  // 清除数据并退出游戏
										  ReportPolicy.log("--"+responseText);
										  JSONObject responseJson = new JSONObject(responseText);
										  if (responseJson.has("code") && responseJson.getInt("code") == 0) {
											  ReportPolicy.getInstance().helper.clearTableData();
											  ReportPolicy.log("ClearAllData");
											  Matrix.exitApk();
										  }else {
											  Matrix.exitApk();
										  }
									  } catch (JSONException e) {
										  e.printStackTrace();
										  Matrix.exitApk();
									  }
								  }

								  @Override
								  public void requestDidFailed() {
									  Matrix.exitApk();
								  }
							  });
						  } catch (JSONException e) {
							  e.printStackTrace();
							  Matrix.exitApk();
						  }
				  }
			  });
		  }
  }
  /**
   * 获取支付回调结果
   * @return
   */
  public static int getPayResultCode(){
	  return ReportPolicy.getInstance().getPayResultCode();
  }
  public static void setPayResultCode(int code){
	  ReportPolicy.getInstance().setPayResultCode(code);
  }
  /**
   * 支付结果状态
   */
  public interface PaymentState {
    /**
     * Stored in ReportPolicy; savePropOrder sets only PAY_SUCCESS or PAY_FAILED.
     */
    int PAY_DAFUALT = 0;        //初始状态
    int PAY_SUCCESS = 1;       //成功
    int PAY_FAILED = 2;         //失败
    int PAY_CANCEL = 3;         //取消
  }
  /**
   * Callers run this on the UI thread; it creates the dialog only once while none exists. The key
   * listener returns true for every key, including back, so only a savePropOrder response can
   * dismiss the dialog.
   */
  private static void initLayout() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(context.getString(ResUtil.getStringId(context, "MXLYProgressText")));
        mProgressDialog.setCanceledOnTouchOutside(false);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
        }
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
          }
        });
      }
    }
}
