package com.telvenia.radioxdevel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.fluidstream.radiokisskiss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "radiokisskiss";
  public static final int VERSION_CODE = 3005001;
  public static final String VERSION_NAME = "3.5.1:34:AT:624:220";
  public static final String VERSION_BUILD = "624";
  public static final String GIT_SHA = "6de1f381d23d75de8768d5416775fd5969ec5127";
  public static final Boolean IS_DEBUG_FLAG = false;
}
