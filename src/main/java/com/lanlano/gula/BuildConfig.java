package com.lanlano.gula;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanlano.gula";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "puro";
  public static final int VERSION_CODE = 260313190;
  public static final String VERSION_NAME = "6.3.3";
}
