package com.zennono.hula.lobby;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zennono.hula.lobby";
  @Deprecated
  public static final String APPLICATION_ID = "com.zennono.hula.lobby";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zennono";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
