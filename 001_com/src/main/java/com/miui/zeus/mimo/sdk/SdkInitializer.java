package com.miui.zeus.mimo.sdk;

import android.content.Context;

/**
 * Sets up the analytics part once the SDK has its app context: registers the receiver of the
 * analytics debug broadcasts. Later calls do nothing; calls before MimoSdk.init are skipped.
 */
public final class SdkInitializer {
    private static boolean sInitialized;

    private SdkInitializer() {
    }

    public static synchronized void init() {
        Context context = SdkGlobals.getAppContext();
        if (sInitialized || context == null) {
            return;
        }
        DebugModeManager.getInstance(context).register();
        sInitialized = true;
    }
}
