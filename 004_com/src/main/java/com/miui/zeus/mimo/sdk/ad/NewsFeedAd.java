/*
 * Exposes a MimoNativeAd through MimoAdListener callbacks. load builds an AdRequest from upId and
 * the count, destroys any earlier native ad, and starts a new one. The new ad's listener turns
 * native events into onAdFailed, onAdLoaded, onAdPresent, onAdClick and onAdDismissed.
 * updateAdView and getVideoController forward to the current native ad, or return null when there
 * is none. recycle destroys that ad.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.pojo.AdError;

public class NewsFeedAd {
    private static final String TAG = "NewsFeedAd";

    private MimoAdListener mListener;
    private MimoNativeAd mMimoNativeAd;

    /**
     * The listener is required up front because every translated callback calls it without a null
     * check.
     */
    public NewsFeedAd(MimoAdListener mimoAdListener) throws IllegalArgumentException {
        if (mimoAdListener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }
        mListener = mimoAdListener;
    }

    public void load(String upId) throws Exception {
        // Asks for a single ad.
        load(upId, 1);
    }

    public void load(String upId, int adCount) throws Exception {
        // Plugin readiness and upId are checked outside the try, so these two errors are thrown to
        // the caller. Failures inside the try below are only logged.
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }

        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }

        try {
            IMimoNativeAdListener adListener =
                    new IMimoNativeAdListener() {
                        @Override
                        public void onAdLoadFailed(IMimoNativeAd ad) {
                            Logger.d(TAG, "onAdLoadFailed");
                            // Every load failure is reported with the same name, ERROR_NO_AD.
                            mListener.onAdFailed(AdError.ERROR_NO_AD.name());
                        }

                        @Override
                        public void onAdLoadSucceeded(IMimoNativeAd ad, int cnt, String tagId) {
                            Logger.d(TAG, "onAdLoadSucceeded");
                            // With a zero or negative count, no callback reaches mListener, so the
                            // caller hears of neither success nor failure.
                            if (cnt <= 0) {
                                Logger.e(TAG, "Load success with size 0 ??");
                                return;
                            }
                            mListener.onAdLoaded(cnt);
                        }

                        public void onAdImpressed(IMimoNativeAd ad) {
                            mListener.onAdPresent();
                        }

                        public void onAdClicked(IMimoNativeAd ad) {
                            mListener.onAdClick();
                        }

                        public void onAdClosed(IMimoNativeAd ad) {
                            mListener.onAdDismissed();
                        }

                        // Stimulate and other events are received and dropped; MimoAdListener has
                        // no counterpart for them.
                        @Override
                        public void onStimulateSuccess(IMimoNativeAd ad) {
                        }

                        @Override
                        public void onOtherEvent(int adEventType) {
                        }
                    };
            // Each call destroys the previous MimoNativeAd and replaces it with a new one.
            recycle();
            // The config key is the same fixed string for every feed ad.
            mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", adListener);
            // Loading runs in the background. If the plugin stops being ready between the check
            // above and this call, MimoNativeAd.load just logs and returns.
            mMimoNativeAd.load(buildRequest(upId, adCount));
        } catch (Exception ex) {
            Logger.e(TAG, "load exception:", ex);
        }
    }

    /**
     * Forwards to getView, which throws IllegalStateException if the current ad has not finished
     * loading its plugin proxy.
     */
    public View updateAdView(View view, int position) {
        if (mMimoNativeAd != null) {
            return mMimoNativeAd.getView(view, position);
        }
        return null;
    }

    public VideoController getVideoController() {
        if (mMimoNativeAd != null) {
            return mMimoNativeAd.getVideoController();
        }
        return null;
    }

    /**
     * Does nothing when no ad is held; after a call, updateAdView and getVideoController return
     * null until the next load.
     */
    public void recycle() {
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
    }

    private AdRequest buildRequest(String upId, int adCount) {
        AdRequest request = new AdRequest();
        request.upId = upId;
        request.adCount = adCount;
        return request;
    }
}
