/*
 * Compile-time constants for this release build: debug off, the application id, an empty flavor,
 * and the version code and name.
 */
package com.galbedex.thirdshare;

public final class ThirdShareBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbedex.thirdshare";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1077;
  public static final String VERSION_NAME = "6.5.7";
}
