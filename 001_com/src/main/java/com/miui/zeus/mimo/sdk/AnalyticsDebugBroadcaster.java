/*
 * Switches the analytics service's debug and staging modes by sending a broadcast whose action
 * names the mode and its on or off state, one of the four action constants. Both methods send
 * through the app context held by SdkGlobals, so that context must be set first.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Intent;

public class AnalyticsDebugBroadcaster {
    private static final String DEBUG_TAG = "f4";
    public static final String DEBUG_ON_ACTION = "com.xiaomi.analytics.intent.DEBUG_ON";
    public static final String DEBUG_OFF_ACTION = "com.xiaomi.analytics.intent.DEBUG_OFF";
    public static final String STAGING_ON_ACTION = "com.xiaomi.analytics.intent.STAGING_ON";
    public static final String STAGING_OFF_ACTION = "com.xiaomi.analytics.intent.STAGING_OFF";

    public AnalyticsDebugBroadcaster() {
    }

    /**
     * Passing true sends DEBUG_ON_ACTION and false sends DEBUG_OFF_ACTION; the intents carry no
     * extras.
     */
    public static void sendDebugBroadcast(boolean isDebugOn) {
        if (isDebugOn) {
            SdkGlobals.getAppContext().sendBroadcast(new Intent(DEBUG_ON_ACTION));
        } else {
            SdkGlobals.getAppContext().sendBroadcast(new Intent(DEBUG_OFF_ACTION));
        }

    }


    public static void sendStagingBroadcast(boolean isStagingOn) {

        if (isStagingOn) {
            SdkGlobals.getAppContext().sendBroadcast(new Intent(STAGING_ON_ACTION));
        } else {
            SdkGlobals.getAppContext().sendBroadcast(new Intent(STAGING_OFF_ACTION));
        }
    }

}
