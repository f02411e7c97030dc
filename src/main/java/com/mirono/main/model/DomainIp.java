/*
 * Plain holder for one domain-name-to-IP pair as parsed from the remote XML list, with getters,
 * setters and a debug string.
 */
package com.mirono.main.model;

public class DomainIp {
	String domainName;
	String ip;

	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	@Override
	public String toString() {
		return "Result [domainName=" + domainName + ", ip=" + ip + "]";
	}
	
	
	
}
