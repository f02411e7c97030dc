/*
 * JavaScript bridge that stores, reads and clears a whitelist JSON string in SpUtil, and asks
 * WhiteFilter whether a URL may load. addWhiteList both persists the JSON and merges it into the
 * WhiteFilter singleton. WhiteFilter.isCanLoad later rereads the same stored value through MARK,
 * whose value equals KEY.
 */
package com.torrono.ott.lib.universal.web.whitelist;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torrono.ott.lib.log.LTLog;
import com.torrono.ott.lib.universal.common.config.SpUtil;

public class WhiteListModule {

	private final String TAG = this.getClass().getName();
	
	private  Context ctx;
	
	/**存储标记*/
	public static String MARK = "WhiteListModule";
	
	private static String KEY = "WhiteListModule";
	
	private WhiteEnt whiteEnt;
	
	public WhiteListModule(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * 添加白名单列表
	 * @param whiteListJson WhiteListJson 的json格式
	 */
	@JavascriptInterface
	public void addWhiteList(String whiteListJson){
		if(!TextUtils.isEmpty(whiteListJson)){
			// KEY is also the default, so when nothing is stored the comparison is against
			// "WhiteListModule" and the write goes ahead; an identical stored string skips the
			// write.
			if(!whiteListJson.equals(SpUtil.get(ctx, KEY, KEY))){
				SpUtil.put(ctx, KEY, whiteListJson);
			}
			WhiteFilter.getInstance().addWhite(whiteListJson);
		}else{
			LTLog.w(TAG," >>> whiteListJson is null");
		}
	}
	
	/**
	 * 获取白名单列表
	 */
	@JavascriptInterface
	public String getWhiteListr() {
		String whiteListJson = null;
		if(!TextUtils.isEmpty(KEY)){
			// With KEY as the default, this returns "WhiteListModule" rather than null when
			// nothing is stored.
			whiteListJson = (String) SpUtil.get(ctx, KEY, KEY);
		}else{
			LTLog.w(TAG," >>> key is null");
		}
		
		return whiteListJson;
	}
	
	@JavascriptInterface
	public void cleaWhiteListr() {
		if(!TextUtils.isEmpty(KEY)){
			// After removal, WhiteFilter.isCanLoad finds no stored list, but entries already
			// merged into the singleton remain.
			SpUtil.remove(ctx, KEY);
		}else{
			LTLog.w(TAG," >>> key is null");
		}
	}
	
	/**
	 * 生成回调给EPG的脚本
	 */
	public String urlLoadCallback(String callBackUrl){
		// 转义后再放入 JS 字符串字面量
		String safeUrl = callBackUrl == null ? null : callBackUrl.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		return "javascript:Epg.filterUrl('" + safeUrl + "')";
	}
	
	/**
	 * 判断当前的路径是否可以加载
	 * @return ture 表示可以加载
	 */
	public boolean isCanLoad(Context context,String url){
		return WhiteFilter.getInstance().isCanLoad(context,url);
	}
}
