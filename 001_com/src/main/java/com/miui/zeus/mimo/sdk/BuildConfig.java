package com.miui.zeus.mimo.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.miui.zeus.mimo.sdk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 525;
  public static final String VERSION_NAME = "5.2.5";
}
