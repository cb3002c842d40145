/*
 * Once registered, listens for in-app debug broadcasts and flips the global MimoSdkConfig switches
 * they name. getInstance builds one shared manager bound to the application context. register and
 * unregister add and remove a single receiver, guarded by a flag. The receiver maps the debug
 * actions onto MimoSdkConfig.DEBUG and the staging actions onto configStagingOn, which also
 * rebroadcasts the matching analytics staging action.
 */
package com.xiaomi.ad.diagnostics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.utils.context.ContextUtils;
import com.xiaomi.ad.common.MimoSdkConfig;

public class DebugManager {
    public static final String TAG = "Debugger";

    public static final String INTENT_DEBUG_ON = "com.xiaomi.ad.intent.DEBUG_ON";
    public static final String INTENT_DEBUG_OFF = "com.xiaomi.ad.intent.DEBUG_OFF";

    public static final String INTENT_STAGING_ON = "com.xiaomi.ad.intent.STAGING_ON";
    public static final String INTENT_STAGING_OFF = "com.xiaomi.ad.intent.STAGING_OFF";
    public static final String INTENT_AD_CONFIG = "com.xiaomi.ad.intent.AD_CONFIG";

    public static final String INTENT_MOCK_ON = "com.xiaomi.ad.intent.MOCK_ON";
    public static final String INTENT_MOCK_OFF = "com.xiaomi.ad.intent.MOCK_OFF";

    public static final String INTENT_ANALYTICS_STAGING_ON = "com.xiaomi.analytics.intent.STAGING_ON";
    public static final String INTENT_ANALYTICS_STAGING_OFF = "com.xiaomi.analytics.intent.STAGING_OFF";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DebugManager instance;

    private Context mContext;
    private boolean mIsRegistered = false;

    private DebugManager(Context context) {
        mContext = ContextUtils.getAppContext(context);
    }

    /**
     * Synchronized so that racing first calls still build one instance; after that the context
     * argument is ignored.
     */
    public static synchronized DebugManager getInstance(Context context) {
        if (instance == null) {
            instance = new DebugManager(context);
        }
        return instance;
    }

    /**
     * The flag makes repeated calls harmless. It also keeps unregister from calling
     * unregisterReceiver on a receiver that was never added, which the platform rejects with
     * IllegalArgumentException.
     */
    public void register() {
        if (mIsRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_DEBUG_ON);
        filter.addAction(INTENT_DEBUG_OFF);
        filter.addAction(INTENT_STAGING_ON);
        filter.addAction(INTENT_STAGING_OFF);
        filter.addAction(INTENT_AD_CONFIG);
        filter.addAction(INTENT_MOCK_ON);
        filter.addAction(INTENT_MOCK_OFF);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, so other apps cannot
        // toggle these switches.
        ContextCompat.registerReceiver(mContext, mDebugReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mIsRegistered = true;
    }

    public void unregister() {
        if (!mIsRegistered) {
            return;
        }
        mContext.unregisterReceiver(mDebugReceiver);
        mIsRegistered = false;
    }

    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger.d(TAG, "action = " + action);
            if (INTENT_DEBUG_ON.equals(action)) {
                // Turning debug on also enables Logger debug output, not only the config flag.
                MimoSdkConfig.DEBUG = true;
                Logger.setDebugOn(true);
            } else if (INTENT_DEBUG_OFF.equals(action)) {
                MimoSdkConfig.DEBUG = false;
            } else if (INTENT_STAGING_ON.equals(action)) {
                configStagingOn(true);
            } else if (INTENT_STAGING_OFF.equals(action)) {
                configStagingOn(false);
            }
        }
    };

    /**
     * Sets the shared staging flag first, then sends the matching analytics action so that
     * listeners on that side follow the same setting. The broadcast goes out from the application
     * context and carries no extra data.
     */
    private void configStagingOn(boolean staging){
        MimoSdkConfig.USE_STAGING = staging;
        if (staging) {
            Intent intent = new Intent();
            intent.setAction(INTENT_ANALYTICS_STAGING_ON);
            mContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(INTENT_ANALYTICS_STAGING_OFF);
            mContext.sendBroadcast(intent);
        }
    }
}
