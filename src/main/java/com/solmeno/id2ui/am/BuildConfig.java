package com.solmeno.id2ui.am;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solmeno.id2ui.ssade";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ssade";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.1.24.0815";
}
