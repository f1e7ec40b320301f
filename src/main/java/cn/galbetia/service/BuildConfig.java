package cn.galbetia.service;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.galbetia.service";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "main";
  public static final int VERSION_CODE = 162;
  public static final String VERSION_NAME = "162";
  public static final String SANDBOX_ROUTER_HOST = "test.sandbox.example";
  public static final long MAJOR_DOMAIN_ID = 870L;
  public static final String MAJOR_DOMAIN = "demo_ac";
}
