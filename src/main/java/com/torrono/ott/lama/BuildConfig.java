package com.torrono.ott.lama;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torrono.ott.lama";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standalone";
  public static final int VERSION_CODE = 301;
  public static final String VERSION_NAME = "3.0.1";
  // 自定义字段
  public static final String APP_CHANNEL_CODE = "shafa";
  public static final String APP_PRODUCT_CODE = "lmwc";
  public static final String API_SERVER = "http://api.example:8400/lmwc-api/";
  public static final String EPG_SERVER = "http://cdn.example/lmwc-res/login.html";
  public static final boolean IS_CROSSWALK_ENABLED = false;
  public static final boolean IS_KILL_APK_ON_HOME_KEY_PRESSED = true;
  public static final boolean IS_WHITELIST_ENABLED = false;
  public static final boolean IS_HANDLE_ALL_KEY_BY_EPG = false;
}
