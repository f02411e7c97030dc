/*
 * Decides whether a URL may load. A URL is rejected when any Config keyword matches it
 * case-insensitively. Otherwise it is accepted when its host or authority matches a whitelisted
 * domain word, or when it contains a whitelisted substring. The singleton starts from Config's
 * defaults and grows as addWhite and isCanLoad merge JSON that Gson parses into WhiteEnt. The
 * private checks read the URL that isCanLoad stores in mUrl, so they are meaningful only inside
 * that call.
 */
package com.torrono.ott.lib.universal.web.whitelist;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrono.ott.lib.universal.common.config.SpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class WhiteFilter {
	
	private final String TAG = "WhiteFilter";
	
	/**
	 * 过滤的域名
	 */
	private List<String> mWhiteDomainName;
	
	/**
	 * 过滤的字符串
	 */
	private List<String> mWhiteStr;
	
	/**
	 * 单例
	 */
	private static WhiteFilter INSTANCE;
	
	/**
	 * Set by isCanLoad just before checkDomainName and filterDomainNameStr read it.
	 */
	private String mUrl;
	
	private Gson gson;
	
	private boolean isDebug = true;

	private WhiteFilter (){
		initdata();
	}
	
	/**
	 * 获取单例的实例
	 */
	public static WhiteFilter getInstance(){
		if(INSTANCE == null){
			synchronized (WhiteFilter.class) {
				// The second check inside the lock stops two threads that both passed the first
				// check from each building an instance.
				if(INSTANCE == null){
					INSTANCE = new WhiteFilter();
				}
			}
		}
		return INSTANCE;
	}
	
	private void initdata(){
		mWhiteDomainName = new ArrayList<String>();
		mWhiteStr = new ArrayList<String>();
		gson = new Gson();
		
		// Both lists were created on the lines just above, so these size checks are true here and
		// the defaults are always copied in.
		if(mWhiteDomainName.size() == 0){
			mWhiteDomainName.addAll(Config.getDefualtDomainName());
		}
		
		if(mWhiteStr.size() == 0){
			mWhiteStr.addAll(Config.getDefualtStr());
		}
	}
	
	/**
	 * 添加白名单列表
	 * @param whiteEntJson WhiteEnt 的json格式
	 */
	public void addWhite(String whiteEntJson){
		if(!TextUtils.isEmpty(whiteEntJson)){
			// Gson throws on malformed JSON; entries are appended with no duplicate check, so
			// sending the same payload twice doubles them.
			WhiteEnt whiteEnt = gson.fromJson(whiteEntJson, WhiteEnt.class);
			outlog("EPG添加白名单:"+ whiteEnt.toString() );
			if(whiteEnt.getWhiteDomainName() != null){
				mWhiteDomainName.addAll(whiteEnt.getWhiteDomainName());
			}
			if(whiteEnt.getWhiteStr() != null){
				mWhiteStr.addAll(whiteEnt.getWhiteStr());
			}
		}
		
	}
	
	/**
	 * 获取白名单列表
	 */
	public String getWhite() {
		WhiteEnt whiteEnt;
		whiteEnt = new WhiteEnt();
		whiteEnt.setWhiteDomainName(mWhiteDomainName);
		whiteEnt.setWhiteStr(mWhiteStr);
		outlog("白名单列表:"+ gson.toJson(whiteEnt) );
		return gson.toJson(whiteEnt);
	}
	
	/**
	 * 判断当前的路径是否可以加载
	 * @return ture 表示可以加载
	 */
	public boolean isCanLoad(Context context,String url){
		//重新加载一下白名单列表
		if(context != null){
			// WhiteListModule.MARK has the same value as the key under which WhiteListModule
			// stores the JSON. The stored entries are appended again on every call, so the lists
			// grow each time a URL is checked.
			String _whiterList = (String) SpUtil.get(context,WhiteListModule.MARK,"");
			if(!TextUtils.isEmpty(_whiterList)){
				WhiteEnt  whiteEnt = gson.fromJson(_whiterList, WhiteEnt.class);
				if(whiteEnt.getWhiteDomainName() != null){
					mWhiteDomainName.addAll(whiteEnt.getWhiteDomainName());
				}
				if(whiteEnt.getWhiteStr() != null){
					mWhiteStr.addAll(whiteEnt.getWhiteStr());
				}
			}
		}
		mUrl = url;
		// 含默认禁止字符串的链接不加载
		for (String keyword : Config.getDefualtStr()) {
			if (Pattern.compile("(?i)" + keyword).matcher(url).find()) {
				return false;
			}
		}
		// The domain check runs first, and the substring check is the fallback when no domain word
		// matches.
		return checkDomainName() || filterDomainNameStr();
	}
	
	/**
	 * 重新设置返回给EPG的路径
	 */
	@Deprecated
	public String filterCallBackEPG(String url){
		// 转义后再放入 JS 字符串字面量
		String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped before quotes so the added backslashes are not doubled; a null
		// url becomes the literal text null.
		return "javascript:Epg.filterUrl('" + safeUrl + "')";
	}
	
	/**
	 * 判断域名白名单 是否合法
	 */
	private boolean checkDomainName(){
		if(mWhiteDomainName.size() > 0){
			Uri uri = Uri.parse(mUrl);
			String host = uri.getHost();
			String authority = uri.getAuthority();
			for(String whiteDomainName:mWhiteDomainName){
				if(isHostMatch(host, whiteDomainName) || isHostMatch(authority, whiteDomainName)){
					return true;
				}
			}
			
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断主机是否与白名单域名一致或为其子域名；不含点的白名单词（如默认的 torrono）须为主机中的一级
	 */
	private boolean isHostMatch(String host, String whiteDomainName){
		if(host == null || TextUtils.isEmpty(whiteDomainName)){
			return false;
		}
		String h = host.toLowerCase();
		String w = whiteDomainName.toLowerCase();
		// With w "abc", host "tv.abc.com" fails endsWith(".abc") but ".tv.abc.com." contains
		// ".abc.", so it matches, while "myabc.com" does not. With w "abc.com", "x.abc.com"
		// matches by suffix, and "abc.com.other.net" fails because a dotted word needs equality or
		// a suffix.
		return h.equals(w) || h.endsWith("." + w) || (w.indexOf('.') < 0 && ("." + h + ".").contains("." + w + "."));
	}
	
	/**
	 * 判断链接里面是否白名单字符串
	 */
	private boolean filterDomainNameStr(){
		if(mWhiteStr.size() > 0){
			for(String whiteStr:mWhiteStr){
				// A case-sensitive substring test anywhere in the URL, the query included.
				if(mUrl.contains(whiteStr)){
					return true;
				}
			}
			
			return false;
		}else{
			return false;
		}
	}

	/**
	 * 过滤禁止字符串
	 */
	@Deprecated
	private String filterString(String message, List<String> disabledKeywordList) {
		String value = null;

		if (message == null) {
			return value;
		}

		value = message;
		for (String keyword : disabledKeywordList) {
			// Each keyword is removed as a case-insensitive regex before escaping; "\r\n" is
			// folded before "\n" so a CRLF yields a single <br/>.
			value = value.replaceAll("(?i)" + keyword, "");
		}
		value = value.replaceAll("\\{", "｛")
				.replaceAll("\t", " ").replaceAll("\r\n", "\n")
				.replaceAll("\n", "<br/>").replaceAll("'", "&#39;")
				.replaceAll("\"", "&quot;").replaceAll("\\}", "\ufe5c").trim();

		return value;
	}
	
	/**
	 * 输出日志信息
	 */
	private void outlog(String msg) {
		// isDebug starts as true, so messages print unless the field is changed.
		if (isDebug)
			System.out.println("UrlFilter >>> " + msg);
	}
	
}
