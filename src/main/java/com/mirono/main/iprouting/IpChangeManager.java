/*
 * Rewrites URLs by swapping known domain names for IP addresses from a remote list. The list's
 * address is read from the ip_path property once, when the class loads. The first getChangeUrl
 * call that finds no list runs initBasicData, which fetches the list and caches it in the shared
 * instance; later calls reuse that list.
 */
package com.mirono.main.iprouting;

import com.mirono.main.model.DomainIp;
import com.mirono.main.net.DomainListFetcher;
import com.mirono.main.net.PropertyReader;

import java.util.List;

public class IpChangeManager {
	private static IpChangeManager instance;
	public static String ipPath = PropertyReader.getProperty("ip_path");
	private List<DomainIp> domainList;
	/**
	 * Counts consecutive fetch exceptions and is reset when a load finishes, whether it succeeds or not.
	 */
	private int failCount = 0;

	public static IpChangeManager getInstance() {
		if (instance == null) {
			instance = new IpChangeManager();
		}
		return instance;
	}

	/**
	 * Returns true only when the fetch yields a non-empty list. An exception retries by recursion:
	 * failCount becomes 1 and then 2, each followed by a retry, and on the third failure it
	 * reaches 3 and returns false, so at most three attempts run. A null or empty result returns
	 * false without retrying.
	 */
	public boolean initBasicData() {
		System.out.println("initBasicData");
		boolean ipcount = false;
		try {
			System.out.println("ip_path---->" + ipPath);
			domainList = DomainListFetcher.fetchDomainList(ipPath);
			if (domainList == null || domainList.size() <= 0) {
				System.err.println("result is null");
			} else {
				failCount = 0;
				System.out.println("initBasicData end true");
				return true;
			}
		} catch (Exception e) {
			failCount++;
			System.out.println("Exception----->count=" + failCount);
			e.printStackTrace();
			// 最多重试三次
			if (failCount < 3) {
				return initBasicData();
			}
		}
		failCount = 0;
		System.out.println("initBasicData end false");
		return ipcount;
	}

	public String getChangeUrl(String url_) {
		System.out.println("getChangeUrl");
		System.out.println("input url---->" + url_);
		String _url = url_;
		if (domainList == null || domainList.size() <= 0) {
			System.out.println("getChangeUrl---else");
			boolean init = initBasicData();
			if (!init) {
				return _url;
			}
			System.out.println("getChangeUrl---else---initBasicData---true");

			for (int i = 0; i < domainList.size(); i++) {
				DomainIp result = domainList.get(i);
				String domainName = result.getDomainName();
				String ip = result.getIp();
				System.out.println("---->domianName=" + domainName + ",ip="
						+ ip);
				if (url_.contains(domainName)) {
					_url = _url.replace(domainName, ip);
					System.out.println("output _url---->" + _url);
				}
			}
			System.out.println("getChangeUrl---else---initBasicData---true---end");
		} else {
			for (int i = 0; i < domainList.size(); i++) {
				DomainIp result = domainList.get(i);
				String domainName = result.getDomainName();
				String ip = result.getIp();
				System.out.println("---->domianName=" + domainName + ",ip="
						+ ip);
				if (url_.contains(domainName)) {
					_url = _url.replace(domainName, ip);
					System.out.println("output _url---->" + _url);
				}
			}
		}
		return _url;
	}

}
