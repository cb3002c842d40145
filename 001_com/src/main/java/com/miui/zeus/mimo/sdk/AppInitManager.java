package com.miui.zeus.mimo.sdk;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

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
        SdkInitializer.init();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // Package broadcasts come from the system, so the receiver is not exported.
        ContextCompat.registerReceiver(application, new PackageInstallReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        PopupActivateManager.getInstance().triggerPopupQueue();

        sInitialized = true;
        Logger.debug(TAG, "app init done");
    }
}
