/*
 * Process-wide singleton that registers one receiver on the stored context and flips two switches
 * from four actions: AnalyticsLog.enabled for the debug actions and the public static stagingMode
 * for the staging actions. Call register to start listening; repeated calls return early.
 * unregister detaches the receiver and clears the flag, so register can run again afterwards.
 */
package com.miui.zeus.mimo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Receives the analytics debug and staging broadcasts and switches AnalyticsLog and the staging
 * flag.
 */
public class DebugModeManager {
    private static final String TAG = "Debugger";

    private static final String ACTION_DEBUG_ON = "com.xiaomi.analytics.intent.DEBUG_ON";
    private static final String ACTION_DEBUG_OFF = "com.xiaomi.analytics.intent.DEBUG_OFF";
    private static final String ACTION_STAGING_ON = "com.xiaomi.analytics.intent.STAGING_ON";
    private static final String ACTION_STAGING_OFF = "com.xiaomi.analytics.intent.STAGING_OFF";

    private static volatile DebugModeManager instance = null;

    private Context appContext;
    private volatile boolean registered = false;

    public static boolean stagingMode = false;

    private DebugModeManager(Context context) {
        appContext = SystemInfoUtils.applicationContext(context);
    }

    /**
     * Only the first caller's context is stored; later calls ignore their argument and return the
     * same instance.
     */
    public static synchronized DebugModeManager getInstance(Context context) {
        if (instance == null) {
            instance = new DebugModeManager(context);
        }
        return instance;
    }

    public void register() {
        if (registered) {
            return;
        }
        // The flag is set before registering, so a second call returns early instead of adding the
        // receiver twice.
        registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DEBUG_ON);
        intentFilter.addAction(ACTION_DEBUG_OFF);

        intentFilter.addAction(ACTION_STAGING_ON);
        intentFilter.addAction(ACTION_STAGING_OFF);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        ContextCompat.registerReceiver(appContext, debugReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister() {
        // If register has not run first, unregisterReceiver throws IllegalArgumentException.
        appContext.unregisterReceiver(debugReceiver);
        registered = false;
    }

    private BroadcastReceiver debugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Log.d(AnalyticsLog.buildTag(TAG), "action = " + action);
            // An action matching none of the four branches changes nothing.
            if (ACTION_DEBUG_ON.equals(action)) {
                AnalyticsLog.enabled = true;
            } else if (ACTION_DEBUG_OFF.equals(action)) {
                AnalyticsLog.enabled = false;
            } else if (ACTION_STAGING_ON.equals(action)) {
                stagingMode = true;
            } else if(ACTION_STAGING_OFF.equals(action)) {
                stagingMode = false;
            }
        }
    };
}
