/*
 * Holds the string constants used as analytics event type names and as the short keys of event
 * fields, with no behaviour of its own.
 */
package com.xiaomi.ad.diagnostics;

public class AnalyticsKeys {
    /**
     * Package name and the event type names, each type carrying the mimosdk_ prefix to mark which
     * stream a record belongs to.
     */
    public static final String UNION_SDK_PACKAGE = "sdk.union.mimo";
    public static final String MONITOR_TYPE = "mimosdk_monitor";
    public static final String SAMPLING_ANALYSIS_TYPE = "mimosdk_samplinganalysis";
    public static final String AD_FEEDBACK_TYPE = "mimosdk_adfeedback";

    public static final String PN_KEY = "pn";
    public static final String EX_KEY = "ex";
    public static final String TS_KEY = "ts";
    public static final String ACTION_KEY = "action";
    public static final String PKG_KEY = "pkg";

    public static final String APP_ID_KEY = "appid";
    public static final String CONTEXT_KEY = "context";
    public static final String NAME_KEY = "n";
    public static final String ERROR_KEY = "e";
    public static final String EXT_KEY = "ext";
    public static final String VRT_KEY = "vrt";
    public static final String ACO_KEY = "aco";
    public static final String RCO_KEY = "rco";
    public static final String DOWNLOAD_FAIL = "DOWNLOAD_FAIL";
    public static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";

    public static final String TYPE = "t";
    public static final String EXCEPTION = "exception";

    public static final String MSG_KEY = "msg";
    public static final String FETCH_AD = "fetchAd";
    public static final String ACTIVE = "active";
    public static final String VERSION = "version";
    public static final String MODULE = "module";
    public static final String SYSTEM_AD = "SystemAd";

    public static final String SA_KEY = "sa";
    public static final String EA_KEY = "ea";
    public static final String SS_KEY = "ss";
    public static final String ES_KEY = "es";
    public static final String SM_KEY = "sm";
    public static final String EM_KEY = "em";
    /**
     * Version keys come in code and name pairs, avc with avn and mvc with mvn, so a code and its
     * display name are stored as separate fields.
     */
    public static final String AD_VERSION_CODE = "avc";
    public static final String AD_VERSION_NAME = "avn";
    public static final String MIMO_VERSION_CODE = "mvc";
    public static final String MIMO_VERSION_NAME = "mvn";
    /**
     * MESSAGE_KEY has the same value "msg" as MSG_KEY, and ES_ALT_KEY has the same "es" as ES_KEY,
     * so both names of each pair address one and the same field.
     */
    public static final String MESSAGE_KEY = "msg";
    public static final String TAG_KEY ="tag";
    public static final String ES_ALT_KEY = "es";

    public static final String MIMO_ADV_KEY = "madv";
    public static final String SDK_VERSION_KEY = "sdkv";

    /**
     * Keys for the H5 URLs that succeeded and those that failed, kept apart so each outcome has
     * its own list.
     */
    public static final String H5_SUCCESS_URLS = "h5SucUrls";
    public static final String H5_FAIL_URLS = "h5FailUrls";
}
