/*
 * Builds the ad worker for a requested ad type, after checking its arguments and that the plugin
 * has loaded. getAdWorker maps the display types to BannerAd, SplashAd, InterstitialAd, FloatAd,
 * NewsFeedAd or StimulateAd. getVideoAdWorker maps only AD_PLASTER_VIDEO, to PlasterVideoAd. Both
 * return null for any other type.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    private static final String TAG = "AdWorkerFactory";

    /**
     * The checks run in the order context, listener, type, then plugin state. A null argument
     * therefore raises IllegalArgumentException even before the plugin is ready, and the
     * not-loaded case throws InterruptedException. The container is not checked here: BannerAd and
     * InterstitialAd check it in their constructors, and FloatAd never receives it.
     */
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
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
            case AD_BANNER:
                return new BannerAd(context, container, listener);
            case AD_SPLASH:
                return new SplashAd(context, container, listener);
            case AD_INTERSTITIAL:
                return new InterstitialAd(context, container, listener);
            case AD_FLOAT_AD:
                return new FloatAd(context, listener);
            case AD_STANDARD_NEWSFEED:
                return new NewsFeedAd(context, container, listener);
            case AD_STIMULATE_DOWNLOAD:
                return new StimulateAd(context, container, listener);
            // An AdType with no worker in this switch, such as AD_PLASTER_VIDEO, is only logged,
            // and the caller gets null instead of an exception.
            default:
                Logger.d(TAG, "Unknown Ad type : " + adType);
                break;
        }
        return null;
    }

    /**
     * Unlike getAdWorker, there is no listener to check here, and upId is passed on without an
     * emptiness test.
     */
    public static IVideoAdWorker getVideoAdWorker(Context context, String upId, AdType adType) throws Exception {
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
                return new PlasterVideoAd(context, upId);
            default:
                Logger.d(TAG, "Unknown Ad type : " + adType);
                break;
        }
        return null;
    }
}
