/*
 * Fills the shared SdkConfig from mirono.properties through PropertyConfig, with an empty-string
 * default for each key. MironoSdk calls loadConfig at startup before anything reads these values.
 * PlayerFactory receives oemType, the proxy port goes into the local proxy URL, sdkVersion is
 * compared with the stored version, and useAuth decides whether StorageManager2 is used. Values
 * are kept as strings; only useAuth becomes a boolean.
 */
package com.mirono.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.mirono.tvutils.PropertyConfig;

/**
 * Eagerly created singleton holding the values from mirono.properties. Fields stay null until
 * loadConfig runs.
 */
public class SdkConfig {

	private static SdkConfig instance = new SdkConfig();

	private String oemType = null;

	private String proxyFileName = null;
	private String proxyPort = null;
	private String proxyExitPort = null;
	private String authFileName = null;
	private String authPort = null;

	private String interfaceVersion = null;
	private String oemId = null;

	private String b2bProgramUrl = null;
	private String b2bPlayAuth = null;
	private String b2bPlayImg = null;
	private String b2bUseArea = null;
	private String b2bProductUrl = null;
	private String b2bCity = null;

	private String useAuthValue = null;

	/**
	 * False until a non-empty useAuth value is loaded.
	 */
	private boolean useAuth = false;

	private String sdkVersion = null;

	private SdkConfig() {
	}

	public static SdkConfig getInstance() {
		return instance;
	}

	/**
	 * Each call reads every key again and overwrites its field, except that an empty useAuth value
	 * leaves the earlier flag in place. Key spellings differ in case, for example oemType, oemid
	 * and interfaceVersion.
	 */
	public void loadConfig(Context con) {
		PropertyConfig config = new PropertyConfig(con, "mirono.properties");
		setOemType(config.getProperty("oemType", ""));

		setAuthPort(config.getProperty("authport", ""));
		setAuthFileName(config.getProperty("authfilename", ""));

		setProxyPort(config.getProperty("proxyport", ""));
		setProxyExitPort(config.getProperty("proxyexitport", ""));
		setProxyFileName(config.getProperty("proxyfilename", ""));

		setInterfaceVersion(config.getProperty("interfaceVersion", ""));
		setOemId(config.getProperty("oemid", ""));

		setB2bProgramUrl(config.getProperty("b2bprogramurl", ""));
		setB2bPlayAuth(config.getProperty("b2bplayauth", ""));
		setB2bPlayImg(config.getProperty("b2bplayimg", ""));
		setB2bUseArea(config.getProperty("b2busearea", ""));
		setB2bProductUrl(config.getProperty("b2bproducturl", ""));
		setB2bCity(config.getProperty("b2bcity", ""));

		setUseAuthValue(config.getProperty("useAuth", ""));
		setSdkVersion(config.getProperty("sdkVersion", ""));
	}

	/**
	 * Compared case-insensitively with the SDK_VERSION saved in SharedPrefs to decide whether old
	 * proxy and auth data are cleared.
	 */
	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public boolean isUseAuth() {
		return useAuth;
	}

	/**
	 * Only the exact string 1 turns auth on: 1 gives true, while "true" or 0 give false. An empty
	 * or null value keeps the previous flag, so a missing key leaves it false on first load.
	 */
	public void setUseAuthValue(String useAuth) {
		this.useAuthValue = useAuth;
		if (!TextUtils.isEmpty(useAuthValue)) {
			if ("1".equals(useAuthValue)) {
				this.useAuth = true;
			} else {
				this.useAuth = false;
			}
		}
	}

	public void setB2bCity(String b2bCity) {
		this.b2bCity = b2bCity;
	}

	public void setB2bProductUrl(String b2bProductUrl) {
		this.b2bProductUrl = b2bProductUrl;
	}

	public void setB2bUseArea(String b2bUseArea) {
		this.b2bUseArea = b2bUseArea;
	}

	public void setB2bPlayImg(String b2bPlayImg) {
		this.b2bPlayImg = b2bPlayImg;
	}

	public void setB2bPlayAuth(String b2bPlayAuth) {
		this.b2bPlayAuth = b2bPlayAuth;
	}

	public void setB2bProgramUrl(String b2bProgramUrl) {
		this.b2bProgramUrl = b2bProgramUrl;
	}

	public void setOemId(String oemId) {
		this.oemId = oemId;
	}

	/**
	 * Read by MironoSdk at startup and passed to PlayerFactory.createPlayer, which falls back to
	 * Standard for empty or unknown names.
	 */
	public String getOemType() {
		return oemType;
	}

	public void setOemType(String oemType) {
		this.oemType = oemType;
	}

	public void setInterfaceVersion(String interfaceVersion) {
		this.interfaceVersion = interfaceVersion;
	}

	public String getProxyFileName() {
		return proxyFileName;
	}

	public void setProxyFileName(String proxyFileName) {
		this.proxyFileName = proxyFileName;
	}

	/**
	 * Returned as the raw string, which MironoSdk places after the colon of the local proxy URL.
	 */
	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyExitPort() {
		return proxyExitPort;
	}

	public void setProxyExitPort(String proxyExitPort) {
		this.proxyExitPort = proxyExitPort;
	}

	public String getAuthFileName() {
		return authFileName;
	}

	public void setAuthFileName(String authFileName) {
		this.authFileName = authFileName;
	}

	public String getAuthPort() {
		return authPort;
	}

	public void setAuthPort(String authPort) {
		this.authPort = authPort;
	}
}
