/*
 * Stand-in for the analytics library's entry point (the library and its collector service are not
 * to be had here). Trackers log each action and, on one background thread, POST it as JSON to the
 * URL in the system property "mimo.analytics.url" (when set) and GET every URL of its
 * "_ad_monitor_" extra.
 */
package com.xiaomi.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Analytics {
    private static final String TAG = "Analytics";

    private static volatile Analytics sInstance;
    private static volatile boolean sUpdateEnable = true;

    private final Context mContext;
    private final Map<String, Tracker> mTrackers = new HashMap<>();
    final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "analytics-sender");
        t.setDaemon(true);
        return t;
    });
    volatile boolean mDebugOn;

    private Analytics(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Analytics getInstance(Context context) {
        if (sInstance == null) {
            synchronized (Analytics.class) {
                if (sInstance == null) {
                    sInstance = new Analytics(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The real library may update itself; the stand-in only keeps the flag.
     */
    public static void setUpdateEnable(boolean enable) {
        sUpdateEnable = enable;
    }

    public void setDebugOn(boolean debugOn) {
        mDebugOn = debugOn;
        Log.d(TAG, "debug " + debugOn);
    }

    public synchronized Tracker getTracker(String configKey) {
        Tracker tracker = mTrackers.get(configKey);
        if (tracker == null) {
            tracker = new Tracker(this, configKey);
            mTrackers.put(configKey, tracker);
        }
        return tracker;
    }

    Context getContext() {
        return mContext;
    }
}
