/*
 * Stand-in for the ad plugin's native ad (the maker's plugin, not to be had). load asks the ad
 * server the SDK uses (AdServerConfig) for the number of ads the request names for its upId, as the
 * SDK's own requests do (clientInfo: Base64 of {"impRequests": [{tagId, adsCount}]}); an answer
 * without ads, or with a failed status, is a failed load. Results reach the listener on the main
 * thread. Each ad's view is a plain panel with the ad's title and a Close button: attached to a
 * window it is impressed (once), a tap on the title is a click, which opens the ad's landing page
 * in the host's ProxyActivity (the plugin's screen) or, for a download ad (targetType 2 with an
 * actionUrl), downloads the APK and, once it is saved, reports the stimulate success; Close closes.
 * The refresh interval and carousel limit are those of the server's extraInfo.
 */
package com.miui.mimo.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.AdServerConfig;
import com.miui.zeus.mimo.sdk.IoUtils;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PluginMimoNativeAd implements IPluginMimoNativeAd {
    static final String PROXY_ACTIVITY = "com.miui.zeus.mimo.sdk.activityProxy.ProxyActivity";
    static final String KEY_DATA = "data";
    static final int EVENT_VIDEO_START = 3;
    static final int EVENT_VIDEO_PAUSE = 4;
    private static final int TIMEOUT_MS = 10000;

    private String mTagId;
    private IPluginMimoNativeAdListener mListener;
    private final List<JSONObject> mAds = new ArrayList<>();
    private JSONObject mExtraInfo = new JSONObject();
    private volatile boolean mDestroyed;

    @Override
    public void init(String tagId, String configKey, IPluginMimoNativeAdListener listener) {
        mTagId = tagId;
        mListener = listener;
        Plugin.ADS.put(tagId, this);
    }

    @Override
    public void load(String request) throws Exception {
        JSONObject json = new JSONObject(request);
        final String upId = json.optString("upId");
        final int count = json.optInt("adCount", 1);
        Plugin.WORKER.execute(() -> {
            int loaded = requestAds(upId, count);
            if (loaded > 0) {
                report(l -> l.onAdLoadSucceeded(loaded));
            } else {
                report(l -> l.onAdLoadFailed());
            }
        });
    }

    @Override
    public View getView(View convertView, int position, Object bitmapCreator) {
        JSONObject ad;
        synchronized (mAds) {
            if (position < 0 || position >= mAds.size()) {
                return null;
            }
            ad = mAds.get(position);
        }
        return createAdView(SdkGlobals.getAppContext(), ad);
    }

    @Override
    public int getCirculationMaxTime(String tagId) {
        return mExtraInfo.optInt("carouselLimit");
    }

    @Override
    public long getGlobalRefreshInterval() {
        return mExtraInfo.optLong("refreshInterval");
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        Plugin.ADS.remove(mTagId, this);
        synchronized (mAds) {
            mAds.clear();
        }
    }

    boolean hasVideo() {
        synchronized (mAds) {
            return !mAds.isEmpty() && mAds.get(0).has("videoUrl");
        }
    }

    /**
     * Video events of this ad's video, for the media manager.
     */
    void reportVideoEvent(int event) {
        report(l -> l.onOtherEvent(event));
    }

    /**
     * The number of ads the server gave; 0 on any failure.
     */
    private int requestAds(String upId, int count) {
        try {
            JSONObject imp = new JSONObject().put("tagId", upId).put("adsCount", count);
            String clientInfo = new JSONObject().put("impRequests", new JSONArray().put(imp)).toString();
            String form = "upId=" + URLEncoder.encode(upId, "UTF-8") + "&clientInfo=" + URLEncoder.encode(
                    Base64.encodeToString(clientInfo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
            HttpURLConnection connection = open(AdServerConfig.getAdUrl());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer = new JSONObject(new String(IoUtils.readStreamToBytes(connection.getInputStream()), StandardCharsets.UTF_8));
            PluginMimoPluginConfig.log("ads of " + upId + ": " + answer);
            JSONArray ads = answer.optJSONArray("adInfos");
            if (answer.optInt("status", -1) != 0 || ads == null) {
                return 0;
            }
            synchronized (mAds) {
                mAds.clear();
                for (int i = 0; i < ads.length() && i < count; i++) {
                    mAds.add(ads.getJSONObject(i));
                }
                if (answer.optJSONObject("extraInfo") != null) {
                    mExtraInfo = answer.optJSONObject("extraInfo");
                }
                return mAds.size();
            }
        } catch (Exception e) {
            PluginMimoPluginConfig.log("load failed: " + e);
            return 0;
        }
    }

    private View createAdView(final Context context, final JSONObject ad) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.rgb(255, 243, 205));
        TextView title = new TextView(context);
        title.setText(ad.optString("title"));
        title.setTextColor(Color.BLACK);
        title.setPadding(24, 24, 24, 24);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(l -> l.onAdClicked());
                act(context, ad);
            }
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(l -> l.onAdClosed());
            }
        });
        panel.addView(title);
        panel.addView(close);
        panel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean mImpressed;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!mImpressed) {
                    mImpressed = true;
                    report(l -> l.onAdImpressed());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return panel;
    }

    /**
     * What a click does: a download ad's APK is downloaded, any other ad's landing page opens.
     */
    private void act(final Context context, final JSONObject ad) {
        final String actionUrl = ad.optString("actionUrl");
        if (ad.optInt("targetType") == 2 && !actionUrl.isEmpty()) {
            Plugin.WORKER.execute(() -> {
                if (download(context, actionUrl, ad.optString("packageName", "app"))) {
                    report(l -> l.onnStimulateSuccess());
                }
            });
            return;
        }
        Bundle data = new Bundle();
        data.putString("title", ad.optString("title"));
        data.putString("url", ad.optString("landingPageUrl"));
        Intent intent = new Intent().setClassName(context, PROXY_ACTIVITY)
                .putExtra(KEY_DATA, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean download(Context context, String url, String name) {
        try {
            byte[] apk = IoUtils.readStreamToBytes(open(url).getInputStream());
            File file = new File(context.getCacheDir(), name + ".apk");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(apk);
            }
            PluginMimoPluginConfig.log("downloaded " + file + " (" + apk.length + " bytes)");
            return true;
        } catch (Exception e) {
            PluginMimoPluginConfig.log("download failed: " + e);
            return false;
        }
    }

    /**
     * Calls the listener on the main thread, unless the ad was destroyed first.
     */
    private void report(final Callback callback) {
        final IPluginMimoNativeAdListener listener = mListener;
        Plugin.MAIN.post(() -> {
            if (mDestroyed || listener == null) {
                return;
            }
            try {
                callback.call(listener);
            } catch (Exception e) {
                PluginMimoPluginConfig.log("callback failed: " + e);
            }
        });
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private interface Callback {
        void call(IPluginMimoNativeAdListener listener) throws Exception;
    }
}
