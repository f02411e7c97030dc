/*
 * Supplies two lazily built default lists, one of allowed domain words and one of keywords that
 * block a URL. WhiteFilter copies both lists as its starting whitelist. It also matches each
 * keyword against a URL as a case-insensitive regular expression, which is why the opening
 * parentheses are escaped.
 */
package com.torrono.ott.lib.universal.web.whitelist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class Config {
	private static List<String> defualtStr;
	private static List<String> defualtDomainName;
	
	public static List<String> getDefualtDomainName() {
		// The list is built once and the same mutable instance is returned to every caller, so
		// changes by a caller affect all later callers.
		if(defualtDomainName == null){
			defualtDomainName = new ArrayList<>();
			String[] DefualtDomainName = {"torrono"};
			defualtDomainName.addAll(Arrays.asList(DefualtDomainName));
		}
		return defualtDomainName;
	}
	
	public static List<String> getDefualtStr() {
		if(defualtStr == null){
			defualtStr = new ArrayList<String>();
			// The trailing spaces mean these words block only when a space follows them; used as
			// regexes, the "." in ".xml" and ".ini" matches any character.
			String[] KeyWord = { "insert ", "delete ", "update ", "select ",
					"sleep\\(", "sysdate\\(", "now\\(",

					"<script", "script>", "%3Cscript", "%3cscript",
					"script%3E", "script%3e", "%3CSCRIPT", "object", "window",
					".xml", ".ini",

					"or ", "and ",

					"<frame", "frame>", "<FRAME", "%3Cframe", "frame%3E",
					"frame%3e", "%3CFRAME",

					"<iframe", "iframe>", "%3Ciframe", "iframe%3E",
					"iframe%3e", "<IFRAME", "%3CIFRAME",

					"prompt", "<acx", "%3Cacx", "%3cacx", "acx>", "acx%3E",
					"acx%3e" };
			defualtStr.addAll(Arrays.asList(KeyWord));
		}
		return defualtStr;
	}
}
