/*
 * Deletes the app_analytics directory next to the app's files directory when the app initializes.
 * It reports that it does not need to run synchronously.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;

import java.io.File;

public class AnalyticsCacheCleaner implements AppInitializer {
    @Override
    public void initialize(Application application) {
        File file = new File(application.getFilesDir().getParentFile(), "app_analytics");

        if (file.exists()) {
            FileUtils.deleteRecursively(file);
        }
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }
}
