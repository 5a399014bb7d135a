package com.jalrilio.applock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrilio.applock";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "solo";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "1.5.4";
  public static final String INIT_CHANNEL = "channel_solo";
  public static final String FACEBOOK_FILL_ID = "";
  public static final String FACEBOOK_CPM_ID = "";
  public static final int PINGSTART_SLOTID = 0;
  public static final int PINGSTART_APPID = 1004;
}
