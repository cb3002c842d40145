/*
 * Listens for two broadcast actions that turn the SDK's debug mode and the DataSavingSwitch on or
 * off together. initialize registers one exported receiver on the application context. A flag
 * makes repeat calls on the same instance return without registering again. The receiver sets both
 * switches to false for the disable action and to true for the enable action, and ignores any
 * other action.
 */
package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

@SuppressLint("LongLogTag")
public class DiagnosisManager implements AppInitializer {
    private static final String TAG = "u2";
    private static final String ACTION_DISABLE = "com.xiaomi.ad.mediation.diagnosis.disable";
    private static final String ACTION_ENABLE = "com.xiaomi.ad.mediation.diagnosis.enable";
    /**
     * Set on the first initialize call and never cleared, so each instance registers its receiver
     * at most once.
     */
    private boolean registered;

    @Override
    public boolean isSynchronous() {
        // Returns false, declaring this initializer as not synchronous to whatever runs
        // AppInitializer instances.
        return false;
    }

    @Override
    public void initialize(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DISABLE);
        intentFilter.addAction(ACTION_ENABLE);
        DiagnosisReceiver diagnosisReceiver = new DiagnosisReceiver();
        // Other apps send these broadcasts, so the receiver is exported.
        ContextCompat.registerReceiver(application, diagnosisReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public static String getTag() {
        return TAG;
    }

    public static final class DiagnosisReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null context or intent leaves both switches unchanged.
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            // TextUtils.equals accepts a null action, which matches neither branch, so the intent
            // is ignored.
            if (TextUtils.equals(action, ACTION_DISABLE)) {
                DataSavingSwitch.setSwitchOn(false);
                MimoSdk.setDebugOn(false);
                Log.e(getTag(), "Mimosdk set debug off success ");
            } else if (TextUtils.equals(action, ACTION_ENABLE)) {
                DataSavingSwitch.setSwitchOn(true);
                MimoSdk.setDebugOn(true);
                Log.e(getTag(), "Mimosdk set debug on success");
            }
        }
    }
}
