/*
 * Holds the SDK's compile-time constants: a version string, a props string of default setting keys
 * and values, a numeric version, and two flags taken from or derived from BuildConfig booleans.
 */
package com.zalteza.zapr.basesdk;

import com.zalteza.zapr.adsdk.BuildConfig;

/**
 * Fields declared in an interface are implicitly public, static and final, so every caller reads
 * the same values without an instance.
 */
public interface BaseSdkConfig {

  /**
   * Must stay equal to the STRING_PROPS_SDK_VERSION entry and the versionMajor, versionMinor and
   * versionPatch entries inside SDK_CONFIG_PROPS, since nothing here derives one from the other.
   */
  String SDK_VERSION = "7.2.1";
  /**
   * Kept as one literal; nothing in this interface parses it, so keys such as
   * INTEGER_PROPS_READ_TIMEOUT or IS_PROD matter only where other code reads them. The text itself
   * begins and ends with an escaped quote character.
   */
  String SDK_CONFIG_PROPS = "\"{\"INTEGER_PROPS_DEFAULT_EXT_COUNT\":1,\"STRING_PROPS_PROGRESSIVE_UPLOAD\":\"https://upload.sdk.example/submit_sample\",\"STRING_PROPS_DEFAULT_EXT_JNI_ALGO\":\"WL2\",\"BOOLEAN_PROPS_SHOULD_CHECK_FOREGROUND_APP\":false,\"BOOLEAN_PROPS_SHOULD_CHECK_CURRENT_FG_APP\":false,\"STRING_PROPS_URL_ACTIVE_MATCHER\":\"https://matcher.sdk.example/match_progressive\",\"BOOLEAN_PROPS_SHOULD_USE_WAKELOCK\":false,\"BOOLEAN_CONTENT_DETECTION_ENABLED\":false,\"INTEGER_PROPS_STOP_TIME\":1,\"STRING_PROPS_URL_TIME_SYNC\":\"https://upload.sdk.example/timesync\",\"STRING_PROPS_URL_SYNC_SERVER\":\"https://config.sdk.example/sync/v1\",\"BOOLEAN_PROPS_SHOULD_DELETE_NOTIFICATION\":true,\"INTEGER_DEFAULT_HANDLER_INVOKE_INTERVAL\":60,\"BOOLEAN_CW_SERVICE_CLASS_CHECK_ENABLED\":false,\"//Tv\":Sdk module has fine location dependecy.Which will be true in case of cw sdk,\"INTEGER_PROPS_DEFAULT_EXT_GRANULARITY\":7,\"STRING_ACCESSIBILITY_SERVICE_CLASS_NAME\":\"NA\",\"BOOLEAN_PROPS_SHOULD_IMPLEMENT_TV_SDK\":false,\"BOOLEAN_PROPS_SHOULD_CHECK_FOR_CONTENT_DETECTION_SETTING\":false,\"INTEGER_PROPS_SDK_TYPE\":4,\"BOOLEAN_PROPS_SHOULD_STOP_FINGERPRINTING\":true,\"STRING_PROPS_URL_ANALYTICS\":\"https://config.sdk.example/viewers/analytics\",\"INTEGER_PROPS_DEFAULT_AUDIO_TYPE\":0,\"BOOLEAN_PROPS_SHOULD_CHECK_FOR_INSTALL_BG_APP\":false,\"INTEGER_PROPS_MIN_BATCH_SIZE_FOR_FP_UPLOAD\":2,\"BOOLEAN_PROPS_SHOULD_IMPLEMENT_USAGE_SDK\":false,\"BOOLEAN_PROPS_SHOULD_CHECK_FOR_DYNAMIC_FREQ_ARRAY\":true,\"INTEGER_PROPS_DEFAULT_INT_GRANULARITY\":1,\"BOOLEAN_PROPS_SHOULD_IMPLEMENT_SESSION_SDK\":false,\"BOOLEAN_PROPS_SHOULD_SCAN_WIFI_DATA\":false,\"BOOLEAN_PACKAGE_ACCESS_PERMISSION_CHECK_ENABLED\":false,\"BOOLEAN_PROPS_SHOULD_START_FOREGROUND_SERVICE_FOR_ALL_DEVICE_VARIANTS\":false,\"BOOLEAN_PROPS_SHOULD_RUN_INSTRUMENTATION_CODE\":false,\"STRING_PROPS_URL_SETTING\":\"https://config.sdk.example/settings_v2\",\"INTEGER_PROPS_READ_TIMEOUT\":25000,\"INTEGER_PROPS_STOP_DURATION\":5,\"BOOLEAN_PROPS_IS_GOOGLE_CERTIFIED\":true,\"BOOLEAN_NOTIFICATION_CLASS_DETECTION_ENABLED\":false,\"BOOLEAN_PROPS_SHOULD_USE_CUSTOM_DEVICE_ID\":false,\"STRING_PROPS_DEFAULT_INT_JNI_ALGO\":\"WL3\",\"INTEGER_PROPS_DEFAULT_FP_APPROACH\":2,\"INTEGER_PROPS_MAX_ROW_FP\":240,\"BOOLEAN_PROPS_SHOULD_SET_ALARM_IN_STOPPING_HOURS\":true,\"BOOLEAN_PROPS_SHOULD_USE_FREQUENCY_IN_SEC_FROM_SETTINGS\":false,\"INTEGER_PROPS_SDK_PRIORITY\":50000,\"BOOLEAN_PROPS_SHOULD_USE_SESSION_SDK\":false,\"INTEGER_PROPS_MAX_BATCH_SIZE_FOR_FP_UPLOAD\":10,\"BOOLEAN_SHOULD_ENABLE_HANDSHAKE\":true,\"INTEGER_PROPS_CONNECTION_TIMEOUT\":10000,\"INTEGER_PROPS_DEFAULT_INT_COUNT\":7,\"BOOLEAN_PROPS_SHOULD_CHECK_MIC_ACCESS\":false,\"INTEGER_PROPS_DEFAULT_FP_UPLOAD_MODE\":1,\"INTEGER_PROPS_FINGERPRINT_EXPIRE_TIME\":48,\"isDefaultSdk\":true,\"isCwSdk\":false,\"isPanelSdk\":false,\"IS_STAGING\":false,\"versionMinor\":2,\"versionPatch\":1,\"IS_PROD\":true,\"versionMajor\":7,\"minimumSdkVersion\":14,\"IS_DEV\":false,STRING_PROPS_SDK_VERSION:\"7.2.1\",STRING_PROPS_SDK_VERSION_INT:140070201}\"";
  /**
   * Read from the generated BuildConfig when this interface is initialized, so the value is fixed
   * for each build variant.
   */
  boolean IS_GOOGLE_CERTIFIED = BuildConfig.BOOLEAN_PROPS_IS_GOOGLE_CERTIFIED;

  /**
   * Parsed once at class initialization; the digits match STRING_PROPS_SDK_VERSION_INT in
   * SDK_CONFIG_PROPS, and a non-numeric string here would throw NumberFormatException during
   * initialization.
   */
  int SDK_VERSION_INT = Integer.parseInt("140070201");
  /**
   * True only when the build enables the TV SDK flag and is not marked certified; for example, the
   * TV flag true with IS_GOOGLE_CERTIFIED true gives false. IS_GOOGLE_CERTIFIED is declared above,
   * so it is already set when this runs.
   */
  boolean SHOULD_CHECK_FOR_FINE_LOCATION = BuildConfig.BOOLEAN_PROPS_SHOULD_IMPLEMENT_TV_SDK && !IS_GOOGLE_CERTIFIED;

}
