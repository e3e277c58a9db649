package io.drarino.tokui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.airconditioner";
  public static final String BUILD_TYPE = "delivery";
  public static final String FLAVOR = "exampleStore";
  public static final int VERSION_CODE = 420;
  public static final String VERSION_NAME = "1.1.420";
  public static final okhttp3.logging.HttpLoggingInterceptor.Level RETROFIT_LOG_LEVEL = okhttp3.logging.HttpLoggingInterceptor.Level.BASIC;
}
