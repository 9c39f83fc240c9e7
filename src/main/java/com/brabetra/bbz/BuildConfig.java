package com.brabetra.bbz;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.brabetra.bbz";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 309;
  public static final String VERSION_NAME = "3.0.9";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "38443932303132";
}
