/*
 * Public facade for a feed ad that forwards every call to a FeedAdLoader made in the constructor.
 * The calls are load with a FeedLoadListener, getAdView, registerInteraction, which hands the
 * activity and container to renderAd, and destroy. The two listener interfaces carry the loader's
 * callbacks for loading and for display, click and video playback.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class FeedAd {

    private FeedAdLoader mFeedAd;

    public FeedAd() {
        mFeedAd = new FeedAdLoader();
    }

    public void load(String adUnitId, FeedLoadListener listener) {
        mFeedAd.loadAd(adUnitId, listener);
    }

    public void setMutePlay(boolean isMute) {
        mFeedAd.setMute(isMute);
    }

    public View getAdView() {
        return mFeedAd.getAdView();
    }

    public void registerInteraction(Activity activity, ViewGroup adContainer, FeedInteractionListener listener) {
        mFeedAd.renderAd(activity, adContainer, listener);
    }

    public void destroy() {
        if (mFeedAd != null) {
            mFeedAd.destroy();
        }
    }

    public interface FeedLoadListener {
        void onAdRequestSuccess();
        void onAdResourceCached();
        void onAdLoadFailed(int code, String reason);
    }

    public interface FeedInteractionListener {
        void onAdShow();
        void onAdClick();
        void onAdClosed();
        void onRenderFail(int code, String reason);
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
    }
}
