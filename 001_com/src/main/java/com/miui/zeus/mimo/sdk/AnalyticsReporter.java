/*
 * Builds diagnostic actions with event, reason, latency and shared device and session fields, and
 * hands them to the analytics tracker on a background executor. Tracking can be switched off for
 * the whole class with setEnabled, and the tracker instance is created lazily under a lock the
 * first time it is needed once the app context exists.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

/**
 * Static facade that sends diagnosis actions to the analytics tracker. The analytics instance is
 * set up on the first tracked action.
 */
public final class AnalyticsReporter {
    private static final String ANALYTICS_TAG = "e4";
    private static Analytics analytics;
    /**
     * Read when track is called, so turning it off does not cancel actions already queued on the
     * executor.
     */
    private static boolean enabled = true;

    private AnalyticsReporter() {
    }

    public static void track(String key, final Action action) {
        if (!enabled) {
            return;
        }

        // Actions are sent off the caller's thread; a null action or an empty key is only logged
        // as a warning and dropped.
        if (action != null && !TextUtils.isEmpty(key)) {
            ThreadUtils.cachedExecutor.execute(new SafeRunnable(ANALYTICS_TAG, "doTrack") {
                @Override
                public void execute() throws Exception {
                    // Each send asks for the tracker of the given config key and tags the action
                    // with the GUID id type.
                    getAnalytics().getTracker(key).track("com.miui.systemAdSolution", action, getIdType());
                }
            });
            return;
        }
        Logger.warn(ANALYTICS_TAG, "Empty config key or null action");
    }

    public static void trackAdDiagnosis(String upId, BaseAdInfo adInfo, String event, String reason, long startTime, String msg) {

        final Context context = SdkGlobals.getAppContext();
        Action action = buildDiagnosticAction(upId, adInfo.getFirstAssetUrl(), startTime, context, event, reason, String.valueOf(adInfo.getId()), msg);
        track("systemadsolution_sdkdiagnosislog", action);
    }

    public static void trackDiagnosis(String upId, String event, String reason, long startTime, String msg) {

        final Context context = SdkGlobals.getAppContext();
        // Diagnostics not tied to an ad send an empty url and ad id, so both kinds share one
        // parameter layout.
        Action action = buildDiagnosticAction(upId, "", startTime, context, event, reason, "", msg);
        track("systemadsolution_sdkdiagnosislog", action);
    }


    private static Action buildDiagnosticAction(String upId, String url, long startTime, Context context, String event, String reason, String adId, String msg) {
        // Latency is measured when the action is built, not when it is sent: startTime 1000 and a
        // current time of 1250 give lat 250.
        long latency = System.currentTimeMillis() - startTime;
        final Action action = Actions.newCustomAction()
                .addParam("e", event)
                .addParam("upId", upId)
                .addParam("url", url)
                .addParam("lat", latency)
                .addParam("r", reason)
                .addParam("adId", adId)
                .addParam("msg", msg);
        addCommonParams(context, action);
        return action;
    }

    /**
     * Adds the host package name, a fixed version string, the current network type, the session id
     * as traceId and a fixed biz tag.
     */
    public static void addCommonParams(Context context, Action action) {
        action
                .addParam("pn", context.getPackageName())
                .addParam("ver", "5.2.5")
                .addParam("n", NetworkUtils.getNetworkType(context))
                .addParam("traceId", SdkGlobals.getSessionId())
                .addParam("biz", "mimo");
    }

    private static LogEvent.IdType getDefaultIdType() {
        return LogEvent.IdType.TYPE_GUID;
    }

    public static void setEnabled(boolean enabled) {
        AnalyticsReporter.enabled = enabled;
    }

    public static LogEvent.IdType getIdType() {
        return getDefaultIdType();
    }

    /**
     * Set up on first use once the SDK has its app context (null before MimoSdk.init), so that
     * using this class early does not break it for good.
     */
    public static synchronized Analytics getAnalytics() {
        // Synchronized so concurrent executor threads create only one instance; with no app
        // context yet it returns null and tries again on the next call. Self-update is turned off
        // before the instance is fetched, and the SDK debug flag is copied onto it.
        if (analytics == null && SdkGlobals.getAppContext() != null) {
            SdkInitializer.init();
            Analytics.setUpdateEnable(false);
            analytics = Analytics.getInstance(SdkGlobals.getAppContext());
            analytics.setDebugOn(SdkGlobals.isDebugOn());
        }
        return analytics;
    }
}
