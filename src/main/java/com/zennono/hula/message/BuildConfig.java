package com.zennono.hula.message;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zennono.hula.message";
  @Deprecated
  public static final String APPLICATION_ID = "com.zennono.hula.message";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zennono";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
