package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;

/**
 * A template (H5) ad: load fetches one ad, show renders its h5Template page in the container.
 * Create it after the SDK's init has succeeded.
 */
public class TemplateAd {

    private TemplateAdLoader mAdImpl;

    public TemplateAd() {
        mAdImpl = new TemplateAdLoader();
    }

    public void load(String adUnitId, TemplateAdLoadListener listener) {
        mAdImpl.load(adUnitId, listener);
    }

    public void show(ViewGroup container, TemplateAdInteractionListener listener) {
        mAdImpl.show(container, listener);
    }

    public void destroy() {
        if (mAdImpl != null) {
            mAdImpl.destroy();
        }
    }

    public interface TemplateAdLoadListener {
        void onAdLoaded();
        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface TemplateAdInteractionListener {
        void onAdShow();
        void onAdClick();
        void onAdDismissed();
        void onAdRenderFailed(int errorCode, String errorMsg);
    }
}
