/*
 * Whitelist payload parsed and produced by Gson, holding domain words and allowed substrings. The
 * field names WhiteDomainName and whiteStr are the JSON keys under Gson's default mapping, so
 * renaming them changes the accepted format.
 */
package com.torrono.ott.lib.universal.web.whitelist;

import java.util.List;

public class WhiteEnt {

	/**
	 * 域名
	 */
	private List<String> WhiteDomainName;
	
	/**
	 * 限制的字符串
	 */
	private List<String> whiteStr;

	public List<String> getWhiteDomainName() {
		return WhiteDomainName;
	}

	public void setWhiteDomainName(List<String> whiteDomainName) {
		WhiteDomainName = whiteDomainName;
	}

	public List<String> getWhiteStr() {
		return whiteStr;
	}

	public void setWhiteStr(List<String> whiteStr) {
		this.whiteStr = whiteStr;
	}

	@Override
	public String toString() {
		return "WhiteEnt [WhiteDomainName=" + WhiteDomainName + ", whiteStr="
				+ whiteStr + "]";
	}
	
	
}
