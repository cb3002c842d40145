package com.miui.zeus.mimo.sdk;

import android.app.Application;

/**
 * One part of the SDK that AppInitManager starts on init.
 */
public interface AppInitializer {
    void initialize(Application application);

    /**
     * @return true to run on the caller's thread before init returns, false to run in the
     * background
     */
    boolean isSynchronous();
}
