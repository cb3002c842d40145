/*
 * Counts started Activities through lifecycle callbacks. The first start after zero tells
 * WeakListenerRegistry false (foreground), and the last stop tells it true (backgrounded);
 * isForeground reads the same count.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground by counting its started Activities, and tells the
 * WeakListenerRegistry when that changes.
 */
public final class AppStatusManager implements Application.ActivityLifecycleCallbacks {
    private static final AppStatusManager INSTANCE = new AppStatusManager();
    /**
     * Touched only from lifecycle callbacks, which the platform delivers on the main thread.
     */
    private int mStartedCount;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean isForeground() {
        return mStartedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the 0 → 1 step notifies; a second
        // Activity starting (1 → 2) stays silent.
        if (mStartedCount++ == 0) {
            WeakListenerRegistry.getInstance().notifyListeners(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives with no matching
        // start, such as for an Activity started before registration.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            WeakListenerRegistry.getInstance().notifyListeners(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
