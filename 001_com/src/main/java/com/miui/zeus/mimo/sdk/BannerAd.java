package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The host's banner ad: load it, then show it in a container of the host's activity. The shown
 * banner is replaced by a newly loaded ad at the server's refresh interval.
 */
public class BannerAd {

    private BannerAdController mAdImpl;

    public BannerAd() {
        mAdImpl = new BannerAdController();
    }

    public void loadAd(String adUnitId, BannerLoadListener listener) {
        mAdImpl.loadBannerAd(adUnitId, listener);
    }

    /**
     * @param scale size of the banner against its layout, kept between 0.01 and 1
     */
    public void showAd(Activity activity, ViewGroup container, float scale, BannerInteractionListener listener) {
        mAdImpl.showBannerAd(activity, container, scale, listener);
    }

    public void destroy() {
        if (mAdImpl != null) {
            mAdImpl.destroy();
        }
    }

    public interface BannerLoadListener {
        void onBannerAdLoadSuccess();
        void onAdLoadFailed(int code, String message);
    }

    public interface BannerInteractionListener {
        void onAdShow();
        void onAdClick();
        void onAdDismiss();
        void onRenderSuccess();
        void onRenderFail(int code, String message);
    }
}
