package com.yy.udbauthsdk;

public final class BuildConfig
{
  @Deprecated
  public static final String APPLICATION_ID = "com.yy.udbauthsdk";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.yy.udbauthsdk";
  public static final int VERSION_CODE = 179;
  public static final String VERSION_NAME = "100.1.8";
}
