/*
 * Shared keys and time spans: intent extra names, JSON field names, and stored keys for the last
 * region, window show tracking and a cached Android ID.
 */
package com.market.sdk;

public class Constants {
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SENDER_PACKAGE_NAME = "senderPackageName";
    public static final String EXTRA_PARAMS = "extra_query_params";
    public static final String EXTRA_REF = "ref";

    public static final String JSON_PACKAGE_NAME = "packageName";
    public static final String JSON_RELEASE_HASH = "releaseKeyHash";
    public static final String JSON_LIST = "list";
    public static final String JSON_APP_CONFIG = "config";

    /**
     * 24*60*60 = 86,400 as int, then *1000L widens to long: 86,400,000 ms per day.
     */
    public static final long TIME_INTERVAL_DAY = 24 * 60 * 60 * 1000L;
    /**
     * 60*60*1000L = 3,600,000 ms per hour.
     */
    public static final long TIME_INTERVAL_HOUR = 60 * 60 * 1000L;

    public static final String LAST_REGION = "lastRegion";
    public static final String HAS_EVER_ENABLED = "hasEverEnabled_";

    public static final String EXTRA_UUID = "uuid";

    public static final String SDK_BEGIN_TIME = "sdkBeginTime";
    public static final String SDK_WINDON_LAST_SHOW_TIME = "sdkWindowLastShowTime";
    public static final String SDK_WINDON_SHOW_TIMES = "sdkWindowShowTimes";
    public static final String SDK_ANDROID_ID_CACHE = "sdkAndroidIdCache";
}
