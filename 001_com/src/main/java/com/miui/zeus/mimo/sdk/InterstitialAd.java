package com.miui.zeus.mimo.sdk;

import android.app.Activity;

/**
 * Interstitial ad: loadAd fetches the ad and caches its media, show puts it over the Activity
 * (on the main thread), destroy releases it.
 */
public class InterstitialAd {

    private InterstitialAdLoader mAdImpl;

    public InterstitialAd() {
        mAdImpl = new InterstitialAdLoader();
    }

    public void loadAd(String adUnitId, InterstitialAdLoadListener listener) {
        mAdImpl.loadAd(adUnitId, listener);
    }

    public void show(Activity activity, InterstitialAdInteractionListener listener) {
        mAdImpl.showAd(activity, listener);
    }

    public void destroy() {
        if (mAdImpl != null) {
            mAdImpl.releaseUiController();
        }
    }

    public interface InterstitialAdLoadListener {
        void onAdRequestSuccess();
        void onAdLoadSuccess();
        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface InterstitialAdInteractionListener {
        void onAdShow();
        void onAdClick();
        void onAdClosed();
        void onRenderFail(int code, String msg);
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
        void onVideoEnd();
    }
}
