package com.valdania.sdk.office.qb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valdania.sdk.office.qb";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.17.0";
  public static final int VERSION_CODE = 120;
}
