/*
 * Declares one hook that turns a URL into the path reported back to the EPG.
 */
package com.torrono.ott.lib.universal.web.whitelist;

public interface IWhiterFilter {
		
	
	/**
	 * 重新设置返回给EPG的路径
	 */
	public String onfilterCallBackEPG(String url);
	
}
