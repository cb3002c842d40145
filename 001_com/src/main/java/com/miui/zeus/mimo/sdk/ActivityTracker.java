/*
 * Holds a weak reference to the last resumed Activity, fed by the lifecycle callbacks that
 * AppInitManager registers. getActivity returns null before any Activity resumes, after that
 * Activity is destroyed, or once it has been garbage-collected.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the app's resumed Activity, for the screens that the SDK opens on top of it.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Weak, so the tracker never keeps a finished Activity alive; it starts empty, so getActivity
     * is null until the first resume.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return mActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed Activity is the one held, so a newer Activity that
        // resumed before an older one was destroyed stays tracked.
        if (mActivity.get() == activity) {
            mActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
