/*
 * Forwards each activity lifecycle callback of the application to the shared FloatCardManager as
 * an int state code, so the float card can follow each activity's state. The manager is looked up
 * from MarketManager once, when the tracker is constructed. Every callback then reuses that same
 * reference, passing the activity along with its code.
 */
package com.market.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Codes 0 to 6 passed to lifecycleChanged, one per callback; their meaning is set by the
     * receiving manager.
     */
    private static final int ACTIVITY_CREATED = 0;
    private static final int ACTIVITY_STARTED = 1;
    private static final int ACTIVITY_RESUMED = 2;
    private static final int ACTIVITY_PAUSED = 3;
    private static final int ACTIVITY_STOPED = 4;
    private static final int ACTIVITY_DESTROYED = 5;
    private static final int ACTIVITY_SAVE_INSTANCE = 6;

    private FloatCardManager floatCardManager;

    {
        floatCardManager = MarketManager.getManager().getFloatCardManager();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        floatCardManager.lifecycleChanged(activity, ACTIVITY_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        floatCardManager.lifecycleChanged(activity, ACTIVITY_STARTED);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        floatCardManager.lifecycleChanged(activity, ACTIVITY_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        floatCardManager.lifecycleChanged(activity, ACTIVITY_PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        floatCardManager.lifecycleChanged(activity, ACTIVITY_STOPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        floatCardManager.lifecycleChanged(activity, ACTIVITY_SAVE_INSTANCE);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        floatCardManager.lifecycleChanged(activity, ACTIVITY_DESTROYED);
    }
}
