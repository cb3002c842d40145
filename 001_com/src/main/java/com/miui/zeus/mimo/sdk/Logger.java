/*
 * Wraps android.util.Log so that every tag carries one prefix and one static flag switches debug,
 * verbose and info output. The single-letter methods and log, logError and logThrowable only
 * forward to the long-named ones, so the gating rule lives only in debug, verbose, info, warn and
 * error.
 */
package com.miui.zeus.mimo.sdk;

import android.util.Log;

/**
 * The SDK's log. Debug and info lines are written only while debug is on; warnings and errors
 * always are. Message parts are joined without separators.
 */
public final class Logger {
    private static final String TAG_PREFIX = "MimoSdk-";
    /**
     * Volatile because setDebugOn may run on any thread while every log call reads the flag
     * without a lock.
     */
    private static volatile boolean sDebugOn;

    private Logger() {
    }

    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }

    public static void d(String tag, Object... parts) {
        debug(tag, parts);
    }

    public static void d(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void debug(String tag, Object... parts) {
        if (sDebugOn) {
            // With tag "d5" the line is logged under "MimoSdk-d5".
            Log.d(TAG_PREFIX + tag, join(parts));
        }
    }

    /**
     * Java tries fixed-arity overloads first, so this form is chosen over the varargs one whenever
     * the third argument is a Throwable. The stack trace is then logged rather than joined into
     * the text.
     */
    public static void debug(String tag, String msg, Throwable t) {
        if (sDebugOn) {
            Log.d(TAG_PREFIX + tag, msg, t);
        }
    }

    public static void verbose(String tag, Object... parts) {
        if (sDebugOn) {
            Log.v(TAG_PREFIX + tag, join(parts));
        }
    }

    public static void i(String tag, Object... parts) {
        info(tag, parts);
    }

    public static void i(String tag, String msg, Throwable t) {
        info(tag, msg, t);
    }

    public static void info(String tag, Object... parts) {
        if (sDebugOn) {
            Log.i(TAG_PREFIX + tag, join(parts));
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (sDebugOn) {
            Log.i(TAG_PREFIX + tag, msg, t);
        }
    }

    public static void log(String tag, Object... parts) {
        // Gated like info, so nothing is written while debug is off.
        info(tag, parts);
    }

    public static void log(String tag, String msg, Throwable t) {
        info(tag, msg, t);
    }

    public static void w(String tag, Object... parts) {
        warn(tag, parts);
    }

    public static void w(String tag, String msg, Throwable t) {
        warn(tag, msg, t);
    }

    public static void warn(String tag, Object... parts) {
        // Written whatever the debug flag is.
        Log.w(TAG_PREFIX + tag, join(parts));
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(TAG_PREFIX + tag, msg, t);
    }

    public static void e(String tag, Object... parts) {
        error(tag, parts);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void error(String tag, Object... parts) {
        Log.e(TAG_PREFIX + tag, join(parts));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(TAG_PREFIX + tag, msg, t);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    /**
     * A null array gives "null". Null elements are appended as "null", so the parts "a", 1, null
     * give "a1null".
     */
    private static String join(Object... parts) {
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
