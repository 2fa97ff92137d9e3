package com.pririfen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fishingparty.android.gf";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23092101;
  public static final String VERSION_NAME = "5.4.0.0";
  public static final String binVersion = "5.4.0";
  public static final String channelName = "FishingPartyA";
  public static final String gameName = "yjby";
}
