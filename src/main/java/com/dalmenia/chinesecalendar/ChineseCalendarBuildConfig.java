/*
 * Compile-time constants for this release build: debug off, the application id, an empty flavor,
 * and the version code and name.
 */
package com.dalmenia.chinesecalendar;

public final class ChineseCalendarBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalmenia.chinesecalendar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1075;
  public static final String VERSION_NAME = "6.5.5-beta1";
}
