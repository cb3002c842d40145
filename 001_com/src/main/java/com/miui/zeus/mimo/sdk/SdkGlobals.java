/*
 * Static state shared across the process by the SDK: the application context, a main-thread
 * handler, a lazily created background handler, a session id, and debug, test and enabled flags.
 * init must run before getBackgroundHandler, because the thread name reads the package name from
 * the stored context.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.landingpage.sdk.LandingPageSDK;

import java.util.UUID;

public final class SdkGlobals {
    private static Context appContext;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile Handler backgroundHandler;
    private static String sessionId;
    private static boolean debugOn;
    private static boolean testMode;
    /**
     * The SDK starts enabled until setSdkEnabled(false) is called.
     */
    private static boolean sdkEnabled = true;

    private SdkGlobals() {
    }

    /**
     * Later calls keep the first context and session id, but still call AppInitManager.init each
     * time. The application context is cast to Application.
     */
    public static void init(@NonNull Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        AppInitManager.init((Application) appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getBackgroundHandler() {
        // Double-checked locking on a volatile field lets only one background thread and handler
        // be created, even when several threads race on the first call.
        if (backgroundHandler == null) {
            synchronized (SdkGlobals.class) {
                if (backgroundHandler == null) {
                    HandlerThread thread = new HandlerThread("zeus-bg-task-" + appContext.getPackageName());
                    if (!thread.isAlive()) {
                        thread.start();
                    }
                    backgroundHandler = new Handler(thread.getLooper());
                }
            }
        }
        return backgroundHandler;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static boolean isDebugOn() {
        return debugOn;
    }

    public static void setDebugOn(boolean debugOn) {
        // A single call passes the flag on to Logger, a debug broadcast and the landing page SDK.
        SdkGlobals.debugOn = debugOn;
        Logger.setDebugOn(debugOn);
        AnalyticsDebugBroadcaster.sendDebugBroadcast(debugOn);
        LandingPageSDK.setDebugOn(debugOn);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        // Also sends a staging broadcast carrying the same flag.
        SdkGlobals.testMode = testMode;
        AnalyticsDebugBroadcaster.sendStagingBroadcast(testMode);
    }

    public static boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public static void setSdkEnabled(boolean enabled) {
        sdkEnabled = enabled;
    }
}
