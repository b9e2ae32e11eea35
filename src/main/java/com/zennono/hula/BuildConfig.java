package com.zennono.hula;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hulagame.hulalive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zennono";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "4.6.0";
}
