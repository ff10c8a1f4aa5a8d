package com.appnext.widget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.partner.phone.widget";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partnerphoneBlack";
  public static final String FLAVOR_carrier = "partnerphone";
  public static final String FLAVOR_theme = "black";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.1";
  public static final boolean LOG = false;
  public static final String CONFIG_PATH = "https://cdn.widgetvendor.example/tools/smart_assistant/partner_device.json";
}
