package com.miui.zeus.mimo.sdk;

public final class BuildConfig {
	  public static final boolean DEBUG = false;
	  public static final String APPLICATION_ID = "com.miui.zeus.mimo.sdk";
	  public static final String BUILD_TYPE = "release";
	  public static final String FLAVOR = "";
	  public static final int VERSION_CODE = 504;
	  public static final String VERSION_NAME = "5.0.4";
	}
