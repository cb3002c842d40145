package com.miui.zeus.mimo.sdk;

import android.app.Application;

/**
 * Starts the SDK's parts once per process: the initializers, the Activity and foreground
 * trackers, the install receiver and the activate popup queue. Later calls do nothing.
 */
public final class AppInitManager {
    private static final String TAG = "AppInitManager";
    private static boolean sInitialized;

    private AppInitManager() {
    }

    public static synchronized void init(final Application application) {
        if (sInitialized) {
            return;
        }
        AppInitializer[] initializers = {
                new ResourceCacheInitializer(), new AnalyticsCacheCleaner(), new DiagnosisManager()};
        for (final AppInitializer initializer : initializers) {
            if (initializer.isSynchronous()) {
                initializer.initialize(application);
            } else {
                ExecutorHolder.BACKGROUND_EXECUTOR.execute(new SafeRunnable(TAG, initializer.getClass().getSimpleName()) {
                    @Override
                    public void execute() {
                        initializer.initialize(application);
                    }
                });
            }
        }
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        application.registerActivityLifecycleCallbacks(AppStatusManager.getInstance());

        sInitialized = true;
        Logger.debug(TAG, "app init done");
    }
}
