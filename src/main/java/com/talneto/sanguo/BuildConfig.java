package com.talneto.sanguo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talneto.sanguo.qctx_ht";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chQuickqctx_ht";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.0.14";
  public static final int PKG_SIZE = 3;
  public static final int SDK_ID = 201;
  public static final int SUPPORTAD = 0;
  public static final int SUPPORTRANGERS = 0;
}
