package com.miui.zeus.mimo.sdk;

/**
 * Time constants in milliseconds.
 */
public final class TimeUtils {
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final int MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final int MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    /** How long after its download started an installed app may still get the activate popup. */
    public static final long ACTIVATE_WINDOW_MILLIS = MILLIS_PER_DAY;

    private TimeUtils() {
    }
}
