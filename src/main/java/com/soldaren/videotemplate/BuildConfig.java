package com.soldaren.videotemplate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnodex.videotemplate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qh360ch";
  public static final int VERSION_CODE = 1050;
  public static final String VERSION_NAME = "1.0.5.0";
  public static final boolean LOG_DEBUG = false;
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  public static final String UMENG_CHANNEL = "qh360ch";
  public static final String UMENG_MESSAGE_SECRET = "";
  public static final boolean enable_supprot_abi64 = false;
  public static final String release_date = "2021/06/23";
}
