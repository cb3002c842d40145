/*
 * Keeps one receiver per process that turns four app-private broadcast actions into debug and
 * staging switches. getInstance builds the singleton from the first context it is given and
 * ignores later contexts. registerDebugReceiver registers only once, guarded by a flag. Debug
 * actions go to AdSdkConfig.setDebugOn. Staging actions go to AdSdkConfig.setStagingOn and are
 * then relayed as an analytics broadcast, which also records the state in AdSdkConfig.stagingOn.
 */
package com.xiaomi.ad.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;

/**
 * 通过接收广播，动态调整应用和插件的DEBUG及STAGING状态。
 */
public class DebugManager {
    private Context mContext;
    /**
     * Checked first in registerDebugReceiver, so repeated AdSdkConfig.init calls register the
     * receiver just once.
     */
    private boolean registered = false;

    private DebugManager(Context context) {
        mContext = SystemInfoUtils.applicationContext(context);
    }

    private static DebugManager instance = null;

    public static synchronized DebugManager getInstance(Context context) {
        if (instance == null) {
            instance = new DebugManager(context);
        }
        return instance;
    }

    public void registerDebugReceiver() {
        if (registered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.ad.intent.DEBUG_ON");
        filter.addAction("com.xiaomi.ad.intent.DEBUG_OFF");
        filter.addAction("com.xiaomi.ad.intent.STAGING_ON");
        filter.addAction("com.xiaomi.ad.intent.STAGING_OFF");

        // RECEIVER_NOT_EXPORTED stops other apps' broadcasts from reaching this receiver, so only
        // this app can flip these switches.
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registered = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            Logger.d("Debugger", "action = " + action);

            if ("com.xiaomi.ad.intent.DEBUG_ON".equals(action)) {
                AdSdkConfig.setDebugOn(true);
            } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(action)) {
                AdSdkConfig.setDebugOn(false);
            } else if ("com.xiaomi.ad.intent.STAGING_ON".equals(action)) {
                AdSdkConfig.setStagingOn(true);
                // Staging is relayed only after the SDK and plugin have switched; debug actions
                // are not relayed.
                sendStagingBroadcast(true);
            } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(action)) {
                AdSdkConfig.setStagingOn(false);
                sendStagingBroadcast(false);
            }
        }
    };

    /**
     * 记录STAGING状态，并通过广播通知统计SDK切换环境。
     */
    private void sendStagingBroadcast(boolean stagingOn) {
        AdSdkConfig.stagingOn = stagingOn;
        if (stagingOn) {
            Intent intent = new Intent();
            intent.setAction("com.xiaomi.analytics.intent.STAGING_ON");
            mContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.xiaomi.analytics.intent.STAGING_OFF");
            mContext.sendBroadcast(intent);
        }
    }

}
