/*
 * Turns ad lifecycle events into analytics actions for one ad slot and attaches the matching
 * monitor URLs from the ad's data. trackEvent moves the work onto ExecutorHolder.trackingExecutor,
 * builds an action carrying the ad's passback, lets sendMonitors pick the URL list for the event,
 * then hands the action to trackAdAction. Only click URLs are rewritten: replaceMacros fills
 * placeholders in their JSON "s" query parameter with touch coordinates converted to dp.
 * reportEvent skips both the executor and the monitors.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.xiaomi.analytics.AdAction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdEventTracker<T extends BaseAdInfo> extends AdAnalyticsTracker {
    private static final String TAG = "a3";

    /**
     * The slot id is also the name of the tracker the events go to.
     */
    public AdEventTracker(Context context, String slotId) {
        super(context, slotId, slotId);
    }

    /**
     * Tracks an event that has no ad object at hand, only its passback.
     */
    public void reportEvent(AdEvent adEvent, String ex) {
        // Runs on the caller's thread with no touch data and attaches no monitor URLs, unlike
        // trackEvent.
        trackAdAction(newAdAction(slotId, adEvent, null, ex));
    }

    private List<String> buildMonitorUrls(TouchInfo touchInfo, List<String> urls) {
        // With no touch data no click URL is sent, because the null result makes sendMonitors skip
        // the click monitors entirely.
        if (touchInfo == null || urls == null) {
            return null;
        }

        List<String> targetUrls = new ArrayList<String>();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // Empty entries are dropped rather than passed on, so the result can be shorter than
            // the input list.
            if (!TextUtils.isEmpty(url)) {
                url = replaceMacros(url, touchInfo);
                targetUrls.add(url);
            }
        }
        return targetUrls;
    }

    private String replaceMacros(@NonNull String sourceUrl, @NonNull TouchInfo touchInfo) {
        String sParam = null;
        try {
            // Parse failures are swallowed; a URL without a non-empty s parameter is returned
            // untouched.
            sParam = Uri.parse(sourceUrl).getQueryParameter("s");
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(sParam)) {
            return sourceUrl;
        }

        Map<String, String> dataInfo = null;
        try {
            // The s value must be a flat JSON object with string values, otherwise the URL is
            // returned unchanged; the LinkedHashMap keeps the key order when the object is written
            // back.
            dataInfo = new Gson().fromJson(sParam, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType());
        } catch (Exception ignore) {
        }
        if (dataInfo == null) {
            return sourceUrl;
        }

        Map<String, String> tagMap = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : dataInfo.entrySet()) {
            if (entry == null) {
                continue;
            }

            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty key or value are left out of the rewritten object.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            String dpValue;
            // The whole value is replaced, not just the placeholder, and the first macro found in
            // this order wins; for example s={"w":"{WIDTH}","k":"abc"} becomes {"w":"<width in
            // dp>","k":"-999"}.
            if (value.contains("{WIDTH}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.width));
            } else if (value.contains("{HEIGHT}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.height));
            } else if (value.contains("{ADX}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.adX));
            } else if (value.contains("{ADY}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.adY));
            } else if (value.contains("{DOWNX}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.downX));
            } else if (value.contains("{DOWNY}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.downY));
            } else if (value.contains("{UPX}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.upX));
            } else if (value.contains("{UPY}")) {
                dpValue = String.valueOf(SystemInfoUtils.pxToDp(context, touchInfo.upY));
            } else {
                // A value with no known macro is sent as -999 instead of its original text.
                dpValue = String.valueOf(-999);

            }
            tagMap.put(key, dpValue);
        }

        String sValue = "";
        try {
            // The rewritten object is serialized to JSON and URL-encoded as UTF-8 before it goes
            // back into the query.
            sValue = URLEncoder.encode(GsonHolder.getGson().toJson(tagMap), "UTF-8");
        } catch (Exception ignore) {
        }

        // UrlParamUtils.replaceParam receives the key with its leading ampersand and the encoded
        // JSON.
        return UrlParamUtils.replaceParam(sourceUrl, "&s", sValue);
    }

    public void trackEvent(AdEvent adEvent, T adInfo) {
        // With no touch data, a CLICK sends no click monitors.
        trackEvent(adEvent, adInfo, null);
    }

    public void trackEvent(AdEvent adEvent, T adInfo, TouchInfo touchInfo) {

        ExecutorHolder.trackingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The passback is null when adInfo is null; the action is still tracked, since
                // sendMonitors returns early for a null ad.
                AdAction adAction = newAdAction(slotId, adEvent, touchInfo, adInfo != null ? adInfo.getAdPassBack() : null);

                // Clicks, views, video play/pause/finish, download and install send their monitors.
                sendMonitors(adAction, adEvent, touchInfo, adInfo);

                // Monitors are added before this call, so the tracked action already carries them.
                trackAdAction(adAction);
            }
        });
    }

    /**
     * Maps nine event types to the ad's monitor lists, and any other event gets none; only CLICK
     * URLs go through buildMonitorUrls for macro filling.
     */
    public void sendMonitors(AdAction adAction, AdEvent adEvent, TouchInfo touchInfo, T adInfo) {

        if (adInfo == null) {
            return;
        }

        String monitorName = "";
        List<String> monitorUrls = null;
        if (adEvent == AdEvent.CLICK) {
            monitorName = "clickMonitorUrls";
            monitorUrls = buildMonitorUrls(touchInfo, adInfo.getClickMonitorUrls());
        } else if (adEvent == AdEvent.VIEW) {
            monitorName = "viewMonitorUrls";
            monitorUrls = adInfo.getViewMonitorUrls();
        } else if (adEvent == AdEvent.VIDEO_START) {
            monitorName = "playMonitorUrls";
            monitorUrls = adInfo.getPlayMonitorUrls();
        } else if (adEvent == AdEvent.VIDEO_PAUSE) {
            monitorName = "stopMonitorUrls";
            monitorUrls = adInfo.getStopMonitorUrls();
        } else if (adEvent == AdEvent.VIDEO_FINISH) {
            monitorName = "finishMonitorUrls";
            monitorUrls = adInfo.getFinishMonitorUrls();
        } else if (adEvent == AdEvent.APP_START_DOWNLOAD) {
            monitorName = "startDownloadMonitorUrls";
            monitorUrls = adInfo.getStartDownloadMonitorUrls();
        } else if (adEvent == AdEvent.APP_DOWNLOAD_SUCCESS) {
            monitorName = "finishDownloadMonitorUrls";
            monitorUrls = adInfo.getFinishDownloadMonitorUrls();
        } else if (adEvent == AdEvent.APP_INSTALL_START) {
            monitorName = "startInstallMonitorUrls";
            monitorUrls = adInfo.getStartInstallMonitorUrls();
        } else if (adEvent == AdEvent.APP_INSTALL_SUCCESS) {
            monitorName = "finishInstallMonitorUrls";
            monitorUrls = adInfo.getFinishInstallMonitorUrls();
        }

        // A null or empty list adds nothing to the action.
        if (monitorUrls != null && monitorUrls.size() > 0) {
            Logger.debug(TAG, "trackAdEvent " + monitorName + " : " + GsonHolder.getGson().toJson(monitorUrls));
            adAction.addAdMonitor(monitorUrls);
        }

    }
}
