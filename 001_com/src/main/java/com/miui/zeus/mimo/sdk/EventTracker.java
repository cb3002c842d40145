/*
 * Declares an event tracker: sending single or batched events, per-key policies and enablement,
 * debug mode, flushing, deletion and closing.
 */
package com.miui.zeus.mimo.sdk;

public interface EventTracker {
    Version getVersion();

    String getPolicy(String str);

    void trackEvent(String str);

    void trackEvents(String[] strArr);

    void setDebugOn(boolean z);

    void setDefaultPolicy(String str, String str2);

    boolean isTrackerEnabled(String str);

    void flushEvents();

    void close();

    void deleteAllEvents(String str);
}
