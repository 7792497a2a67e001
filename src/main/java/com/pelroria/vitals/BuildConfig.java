package com.pelroria.vitals;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.pelroria.vitals";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "4.1.0";

  public static final int VERSION_CODE = 40100;
}
