/*
 * Public facade over a NativeAdLoader created in the constructor: load delivers NativeAdData
 * through NativeAdLoadListener, and registerAdView binds show and click callbacks to the caller's
 * view.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;

public class NativeAd {
    private NativeAdLoader mNativeAdImpl;

    public NativeAd() {
        mNativeAdImpl = new NativeAdLoader();
    }

    public void registerAdView(View adView, NativeAdInteractionListener listener) {
        if (mNativeAdImpl != null) {
            mNativeAdImpl.bindInteraction(adView, listener);
        }
    }

    public void load(String adUnitId, NativeAdLoadListener loadListener) {
        mNativeAdImpl.loadAd(adUnitId, loadListener);
    }

    public void destroy() {
        if (mNativeAdImpl != null) {
            mNativeAdImpl.destroy();
        }
    }


    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData nativeAdData);
        void onAdLoadFailed(int code, String reason);
    }

    public interface NativeAdInteractionListener {
        void onAdShow();
        void onAdClick();
    }
}
