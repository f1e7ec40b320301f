package com.obroto.iliferobot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obroto.iliferobot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_America";
  public static final String FLAVOR_NAME = "NA";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "3.1.8";
  public static final String SERVICE_NAME_X900 = "ILife-X900-US";
  public static final String SERVICE_NAME_V85 = "ZACO-V85";
  public static final String SERVICE_NAME_A9s = "ZACO-A9s";
  public static final String SERVICE_NAME_A8s = "ZACO-A8s";
  public static final String SERVICE_NAME_V5x = "ZACO-V5x";
  public static final String BUGKY_KEY = "YOUR_BUGLY_APP_KEY";
  public static final int Area = 3;
  public static final String SERVICE_NAME_X787 = "ILife-X787-US";
  public static final String SERVICE_NAME_X786 = "ILife-X786-US";
  public static final String SERVICE_NAME_X800 = "ILife-X800-US";
  public static final String SERVICE_NAME_X780 = "ILife-X780-US";
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
  public static final int MAJOR_DOMAIN_ID = 0;
  public static final String SERVICE_NAME_X782 = "ILife-X782-US";
  public static final String SERVICE_NAME_X910 = "ZACO-X910";
  public static final String SERVICE_NAME_X430 = "ILife-X430-US";
  public static final String environment = "product";
  public static final String SERVICE_NAME_X785 = "ILife-X785-US";
  public static final String MAJOR_DOMAIN = "your-major-domain";
  public static final String BRAND = "ILIFE";
  public static final String SERVICE_NAME_X320 = "ILife-X320-US";
}
