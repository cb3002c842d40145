/*
 * Stand-in for the analytics library's Tracker (the library and its collector service are not to
 * be had here). Each tracked action is logged and, off the caller's thread, POSTed as
 * {appId, config, idType, params, extras} to the system property "mimo.analytics.url" when set;
 * every URL in its "_ad_monitor_" extra (split on '|') is requested with GET.
 */
package com.xiaomi.analytics;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Analytics makes one Tracker per config key, and every send runs on its single sender thread, so
 * actions go out in call order. A failed collector POST is only logged and does not stop the
 * monitor GETs, and each monitor URL fails on its own. Responses are drained before disconnecting,
 * and statuses of 400 or more are logged even with debug off.
 */
public class Tracker {
    private static final String TAG = "AnalyticsTracker";
    private static final String URL_PROPERTY = "mimo.analytics.url";
    private static final int TIMEOUT_MS = 10000;

    private final Analytics mAnalytics;
    private final String mConfigKey;

    Tracker(Analytics analytics, String configKey) {
        mAnalytics = analytics;
        mConfigKey = configKey;
    }

    public void track(String appId, Action action) {
        track(appId, action, LogEvent.IdType.TYPE_DEFAULT);
    }

    public void track(final String appId, final Action action, final LogEvent.IdType idType) {
        if (action == null) {
            return;
        }
        Log.d(TAG, "track " + mConfigKey + " " + appId + " " + action);
        mAnalytics.mSender.execute(() -> send(appId, action, idType));
    }

    private void send(String appId, Action action, LogEvent.IdType idType) {
        String collector = System.getProperty(URL_PROPERTY);
        if (!TextUtils.isEmpty(collector)) {
            try {
                JSONObject json = new JSONObject();
                json.put("appId", appId);
                json.put("config", mConfigKey);
                json.put("idType", idType == null ? null : idType.name());
                json.put("params", action.paramsJson());
                json.put("extras", action.extrasJson());
                request(collector, json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w(TAG, "send action failed", e);
            }
        }
        String monitors = action.getExtra(AdAction.AD_MONITOR);
        if (!TextUtils.isEmpty(monitors)) {
            for (String url : monitors.split("\\|")) {
                try {
                    request(url, null);
                } catch (Exception e) {
                    Log.w(TAG, "monitor failed: " + url, e);
                }
            }
        }
    }

    /**
     * POSTs body as JSON when given, otherwise GETs; returns the HTTP status.
     */
    private int request(String url, byte[] body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) {
                    byte[] buf = new byte[1024];
                    while (in.read(buf) != -1) {
                        // drain
                    }
                }
            }
            if (mAnalytics.mDebugOn || code >= 400) {
                Log.d(TAG, (body != null ? "POST " : "GET ") + url + " -> " + code);
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
