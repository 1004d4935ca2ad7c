package com.ixnolin.mobilebank;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sarmaye.mb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sarmaye";
  public static final int VERSION_CODE = 4190101;
  public static final String VERSION_NAME = "4.19.1";
}
