/*
 * Sends ad-tracking actions to the com.xiaomi.analytics tracker. Single events are built from an
 * AdEvent, a tracking string and the current network type; a raw parameter map can also be turned
 * into an action. Public methods that take no app id use the application context's package name
 * instead, and key arrays are fanned out into one event per key. Every path that is not rejected
 * early ends in sendAction, which picks a tracker by key and hands it the action. The single
 * Analytics instance is shared static state created when the class loads.
 */
package com.miui.zeus.utils.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.mimo.sdk.NetworkUtils;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class TrackUtils {
    private static final String TAG = "TrackUtils";

    private TrackUtils() {
    }

    /**
     * Initialised when the class loads, from the application context, so SdkGlobals must already hold
     * that context before any method here is first used.
     */
    private static Analytics sAnalytics = Analytics
            .getInstance(SdkGlobals.getAppContext());
    static {
        // Runs once at class load, so a later change to the SDK debug setting does not reach the
        // analytics instance.
        sAnalytics.setDebugOn(SdkGlobals.isDebugOn());
    }

    public static void trackAction(Action action, String configKey) {
        // Here the config key, not a request id, selects the tracker.
        sendAction(action, configKey, SdkGlobals.getAppContext()
                .getPackageName());
    }

    public static void trackEventsForKeys(AdEvent adEvent, String[] trackStrs,
                                          String sdkAdReqId, Set<String> thirdMonitors) {
        trackEventsForKeysWithAppId(adEvent, trackStrs, sdkAdReqId,
                SdkGlobals.getAppContext().getPackageName(), thirdMonitors);
    }

    public static void trackEventsForKeysWithAppId(AdEvent adEvent,
                                                   String[] trackStrs, String sdkAdReqId, String appId,
                                                   Set<String> thirdMonitors) {
        // Each key becomes its own action, so three keys send three actions sharing one request
        // id.
        if (CollectionUtils.isEmpty(trackStrs) || TextUtils.isEmpty(sdkAdReqId)) {
            return;
        }
        for (String trackStr : trackStrs) {
            trackEventWithAppId(adEvent, trackStr, sdkAdReqId, appId,
                    thirdMonitors);
        }
    }

    public static void trackEvent(AdEvent adEvent, String trackStr,
                                  String sdkAdReqId, Set<String> thirdMonitors) {
        trackEventWithAppId(adEvent, trackStr, sdkAdReqId,
                SdkGlobals.getAppContext().getPackageName(), thirdMonitors);
    }

    public static void trackEventWithAppId(AdEvent adEvent, String trackStr,
                                           String sdkAdReqId, String appId, Set<String> thirdMonitors) {
        // Any missing input drops the event silently, with nothing logged and no error raised.
        if (adEvent == null || TextUtils.isEmpty(trackStr)
                || sAnalytics == null || TextUtils.isEmpty(sdkAdReqId)) {
            return;
        }
        String eventStr = adEvent.name();
        Context context = SdkGlobals.getAppContext();
        // The event name is both the action name and the "e" parameter; "ex" carries the tracking
        // string and "n" the network type.
        Action action = Actions
                .newAdAction(eventStr)
                .addParam("ex", trackStr)
                .addParam(
                        "n",
                        NetworkUtils.getNetworkType(context))
                .addParam("e", eventStr);
        // Monitors are attached only when the action is an AdAction, as a new list built from the
        // set.
        if (CollectionUtils.isNotEmpty(thirdMonitors)
                && action instanceof AdAction) {
            ((AdAction) action).addAdMonitor(new ArrayList<String>(
                    thirdMonitors));
            // For monitors {a, b} the log reads "a,b," with a trailing comma.
            StringBuffer sb = new StringBuffer();
            for (String url : thirdMonitors) {
                sb.append(url).append(",");
            }
            Logger.log(TAG, "The third monitor urls is " + sb);
        }
        Logger.debug(TAG, "Track " + eventStr + " " + trackStr);
        // The request id becomes the tracker key in sendAction.
        sendAction(action, sdkAdReqId, appId);
    }

    private static void sendAction(Action action, String codeId, String appId) {
        if (action == null || TextUtils.isEmpty(codeId)) {
            return;
        }
        Logger.debug(TAG, "Track, AppId: " + appId + ", ConfigKey: " + codeId
                + ", Action: " + action);
        // A tracker is looked up by key on every call.
        sAnalytics.getTracker(codeId).track(appId, action);
    }

    public static void trackAdParams(String codeId, String appId,
                                     Map<String, String> paramMap) throws Exception {
        if (TextUtils.isEmpty(codeId) || TextUtils.isEmpty(appId)
                || CollectionUtils.isEmpty(paramMap)) {
            return;
        }
        // The "e" entry names the action, and the loop below also adds it as a parameter, matching
        // the layout trackEventWithAppId builds.
        Action adAction = Actions.newAdAction(paramMap.get("e"));
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            adAction.addParam(entry.getKey(), entry.getValue());
            Log.i(TAG,
                    String.format("%s:%s", entry.getKey(), entry.getValue()));
        }
        Log.i(TAG, "appId:" + appId);
        sendAction(adAction, codeId, appId);
    }
}
