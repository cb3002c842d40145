/*
 * Diagnostics sink: a tagged message, optionally with the throwable behind it, reported with a
 * context.
 */
package com.xiaomi.ad.common;

import android.content.Context;

/**
 * Reports diagnostic messages and exceptions.
 */
public interface ITracker {
    void trackMessage(Context context, String tag, String message);

    void trackException(Context context, String tag, String message, Throwable throwable);
}
