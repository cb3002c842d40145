/*
 * Checks arguments and plugin readiness, then maps an AdType to the matching ad worker: view-based
 * types through getAdWorker, and the plaster video type through getVideoAdWorker. Each method
 * validates its arguments first, then the plugin state, and returns null for a type it does not
 * map.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    private static final String TAG = "AdWorkerFactory";

    /**
     * The container is required even for AD_FLOAT_AD, whose worker never receives it; an unready
     * plugin surfaces as InterruptedException rather than as a null result.
     */
    public static IAdWorker getAdWorker(Context context, ViewGroup view, MimoAdListener listener,
                                        AdType adType) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }

        if (view == null) {
            throw new IllegalArgumentException("Illegal Argument : view is null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }

        if (adType == null) {
            throw new IllegalArgumentException("Illegal Argument : type is null");
        }

        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been loaded, please wait");
        }

        switch (adType) {
            case AD_INTERSTITIAL:
                return new InterstitialAd(context, (View) view, listener);
            case AD_SPLASH:
                return new SplashAd(context, view, listener);
            case AD_BANNER:
                return new BannerAd(context, view, listener);
            case AD_FLOAT_AD:
                return new FloatAd(context, listener);
            case AD_STANDARD_NEWSFEED:
                return new NewsFeedAd(context, view, listener);
            default:
                Logger.d(TAG, "Unknown Ad type : " + adType);
                return null;
        }
    }

    /**
     * name is passed through unchecked, unlike context and adType; any type other than
     * AD_PLASTER_VIDEO, including the view-based ones, yields null.
     */
    public static IVideoAdWorker getVideoAdWorker(Context context, String name, AdType adType) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }

        if (adType == null) {
            throw new IllegalArgumentException("Illegal Argument : type is null");
        }


        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been loaded, please wait");
        }

        switch (adType) {
            case AD_PLASTER_VIDEO:
                return new PlasterVideoAd(context, name);
            default:
                Logger.d(TAG, "Unknown Ad type : " + adType);
                return null;
        }
    }
}
