/*
 * Checks the arguments and whether the plugin has loaded, then turns an AdType into a concrete ad
 * worker. There are two static entry points: one for view-based workers and one for rewarded
 * video. Both read PluginHelper's load status before constructing anything, so callers must wait
 * until the plugin has loaded. When the plugin is not ready, both throw instead of returning a
 * worker.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdType;

// Class to create a ad worker.
public class AdWorkerFactory {
    private static final String TAG = "AdWorkerFactory";

    // Create an ad worker; throws an exception if the plugin hasn't been loaded successfully.
    public static IAdWorker getAdWorker(Context context, ViewGroup viewGroup, MimoAdListener listener, AdType type)
        throws Exception {
        // Null checks come before the plugin check, so a null argument gives
        // IllegalArgumentException even while the plugin is still loading. viewGroup is never
        // checked, because some workers do not take it.
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Illegal Argument : type is null");
        }

        // InterruptedException is used here only to report that the plugin is not ready yet; its
        // message asks the caller to wait.
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been loaded, please wait");
        }

        switch (type) {
            case AD_BANNER:
                return new BannerAd(context, viewGroup, listener);
            case AD_INTERSTITIAL:
                return new InterstitialAd(context, viewGroup, listener);
            case AD_SPLASH:
                return new SplashAd(context, viewGroup, listener);
            // FloatAd and StimulateAd are built without viewGroup, and TemplateAd is built without
            // context.
            case AD_FLOAT_AD:
                return new FloatAd(context, listener);
            case AD_STIMULATE_DOWNLOAD:
                return new StimulateAd(context, listener);
            case AD_TEMPLATE:
                return new TemplateAd(viewGroup, listener);
            // Any type not listed above lands here and gets null, so callers must check the
            // result. That includes AD_REWARDED_VIDEO, which has its own factory method below.
            default:
                Logger.d(TAG, "Unknown Ad type : " + type);
                return null;
        }
    }

    // Create a rewarded video ad worker; throws an exception if the plugin hasn't been loaded successfully.
    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String tagId, AdType type)
        throws Exception {
        // tagId is not checked and is passed through to RewardedVideoAd unchanged.
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Illegal Argument : type is null");
        }

        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been loaded, please wait");
        }

        // Only AD_REWARDED_VIDEO produces a worker; every other type is logged and gives null.
        switch (type) {
            case AD_REWARDED_VIDEO:
                return new RewardedVideoAd(context, tagId);
            default:
                Logger.d(TAG, "Unknown Ad type : " + type);
                return null;
        }
    }
}
