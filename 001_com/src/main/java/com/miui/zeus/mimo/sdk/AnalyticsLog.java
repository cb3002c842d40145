package com.miui.zeus.mimo.sdk;

/**
 * Log switch and tag prefix of the analytics part. DebugModeManager turns the switch on and off on
 * the analytics debug broadcasts.
 */
public final class AnalyticsLog {
    private static final String TAG_PREFIX = "Analytics-";

    public static volatile boolean enabled = false;

    private AnalyticsLog() {
    }

    public static String buildTag(String tag) {
        return TAG_PREFIX + tag;
    }
}
