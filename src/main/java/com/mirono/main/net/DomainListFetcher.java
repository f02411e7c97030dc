/*
 * Downloads an XML document over HTTP GET and turns its rel elements into DomainIp entries. A
 * response other than 200 yields null. The stream and the connection are closed in finally blocks
 * even when parsing throws.
 */
package com.mirono.main.net;

import android.util.Xml;

import com.mirono.main.model.DomainIp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DomainListFetcher {
	public static List<DomainIp> fetchDomainList(String path)
			throws MalformedURLException, IOException, XmlPullParserException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// Both the connect phase and reading the response are bounded, at 15 s each.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream in = conn.getInputStream();
				try {
					return parseDomainList(in);
				} finally {
					in.close();
				}
			}
			return null;
		} finally {
			conn.disconnect();
		}
	}

	private static List<DomainIp> parseDomainList(InputStream inStream)
			throws XmlPullParserException, IOException {
		List<DomainIp> domainList = null;
		DomainIp result = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				domainList = new ArrayList<DomainIp>();
				break;
			case XmlPullParser.START_TAG:
				if ("rel".equals(parser.getName())) {
					result = new DomainIp();
				}
				if ("domainName".equals(parser.getName())) {
					result.setDomainName(parser.nextText());
				}
				if ("ip".equals(parser.getName())) {
					result.setIp(parser.nextText());

				}
				break;
			case XmlPullParser.END_TAG:
				if ("rel".equals(parser.getName())) {
					domainList.add(result);
					result = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}

		return domainList;
	}
}
