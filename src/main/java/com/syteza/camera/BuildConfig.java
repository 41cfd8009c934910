package com.syteza.camera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.syteza.camera";
  public static final String BRANCH_NAME = "bv_qcomsm8650_lapis_vendor_dev";
  public static final String BUILD_TYPE = "release";
  public static final String COMMIT_ID = "d15d92c9d";
  public static final String COMMIT_TIMESTAMP = "20250318_1046";
  public static final boolean DEBUG = false;
  public static final String DEVICE_TYPE = "TABLET";
  public static final String FLAVOR = "kirby";
  public static final String PRODUCT_TYPE = "KIRBY";
  public static final int VERSION_CODE = 170029999;
  public static final String VERSION_NAME = "17.0.2.250319095039";
}
