package com.miui.zeus.mimo.sdk;

import android.app.Activity;

/**
 * Public entry of the reward video format: loads one ad, then shows it in its own activity.
 */
public class RewardVideoAd {

    private RewardVideoAdController mAdImpl;

    public RewardVideoAd() {
        mAdImpl = new RewardVideoAdController();
    }

    public void loadAd(String adUnitId, RewardVideoLoadListener listener) {
        mAdImpl.loadAd(adUnitId, listener);
    }

    /**
     * Starts the reward activity over the given one; the listener hears the play, reward and close.
     */
    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        mAdImpl.showAd(activity, listener);
    }

    public void destroy() {
        if (mAdImpl != null) {
            mAdImpl.release();
        }
    }

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();
        void onAdLoadSuccess();
        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();
        void onAdClick();
        void onAdDismissed();
        void onAdFailed(String message);
        void onVideoStart();
        void onVideoPause();
        void onVideoComplete();
        void onVideoSkip();
        void onPicAdEnd();
        void onReward();
    }
}
