/*
 * Builds analytics actions for ad events and page events, stamps each with a shared set of app and
 * device parameters, and sends them through the Analytics tracker chosen by trackerId. The
 * constructor runs SdkInitializer.init() and disables Analytics updates before it fetches the
 * Analytics instance. newAdAction and newEventAction both pass through addCommonParams, and the
 * finished actions go to trackAdAction or trackAction. trackerId and slotId are plain mutable
 * fields, so setTrackerId changes where later actions are sent.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.EventAction;
import com.xiaomi.analytics.LogEvent;

public class AdAnalyticsTracker {

    public Context context;
    public Analytics analytics;
    public String trackerId;
    public String slotId;

    public AdAnalyticsTracker(Context context, String trackerId) {
        // Only the application context is stored, so the tracker does not hold on to an Activity;
        // the Analytics instance is still fetched with the context as passed.
        this.context = context.getApplicationContext();
        SdkInitializer.init();
        Analytics.setUpdateEnable(false);
        this.analytics = Analytics.getInstance(context);
        this.trackerId = trackerId;
    }

    public AdAnalyticsTracker(Context context, String trackerId, String slotId) {
        this(context, trackerId);
        this.slotId = slotId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getSlotId() {
        return slotId;
    }

    /**
     * The uuid becomes the action id only when it is non-empty; otherwise Actions is given just
     * the event name. Touch fields are added only when a TouchInfo is supplied, the event name
     * always goes under "e", and "ex" is added only when it is non-empty.
     */
    public AdAction newAdAction(String uuid, AdEvent event, TouchInfo touchInfo, String ex) {

        AdAction adAction = null;
        if (TextUtils.isEmpty(uuid)) {
            adAction = Actions.newAdAction(event.name());
        } else {
            adAction = Actions.newAdAction(uuid, event.name());
        }
        addCommonParams(adAction);
        if (touchInfo != null) {
            adAction.addParam("downX", touchInfo.downX);
            adAction.addParam("downY", touchInfo.downY);
            adAction.addParam("upX", touchInfo.upX);
            adAction.addParam("upY", touchInfo.upY);
            adAction.addParam("width", touchInfo.width);
            adAction.addParam("height", touchInfo.height);
        }
        adAction.addParam("e", event.name());
        if (!TextUtils.isEmpty(ex)) {
            adAction.addParam("ex", ex);
        }

        return adAction;
    }

    public EventAction newEventAction(String page) {
        EventAction eventAction = Actions.newEventAction(page);
        addCommonParams(eventAction);
        return eventAction;
    }

    public void addCommonParams(Action action) {
        String pkg = context.getPackageName();
        // Values are read at call time, so "ts" is the epoch-millisecond time at which the action
        // was built, not the time it is sent.
        action.addParam("n", NetworkUtils.getNetworkType(context))
                .addParam("pn", pkg).addParam("avc", SystemInfoUtils.getAppVersionCode(context))
                .addParam("avn", SystemInfoUtils.getAppVersionName(context)).addParam("ts", System.currentTimeMillis());
    }

    /**
     * Both track methods send under the same "sdk.union.mimo" name with GUID ids, and look the
     * tracker up by trackerId on every call, so a later setTrackerId applies from the next send.
     */
    public void trackAdAction(AdAction action) {
        analytics.getTracker(trackerId).track("sdk.union.mimo", action,
                LogEvent.IdType.TYPE_GUID);
    }

    public void trackAction(Action action) {
        analytics.getTracker(trackerId).track("sdk.union.mimo", action,
                LogEvent.IdType.TYPE_GUID);
    }
}
