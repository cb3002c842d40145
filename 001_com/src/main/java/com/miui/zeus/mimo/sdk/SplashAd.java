/*
 * Thin wrapper that forwards loading, showing and destruction of a splash ad to a SplashAdLoader
 * created in the constructor. SplashAdListener is the callback type handed to it for load, show,
 * click, dismiss and failure events.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;

public class SplashAd {

    private SplashAdLoader mAdImpl;

    public SplashAd() {
        mAdImpl = new SplashAdLoader();
    }

    public void loadAndShow(ViewGroup container, String adUnitId, SplashAdListener listener) {
        mAdImpl.loadAndShow(container, adUnitId, listener);
    }

    public void destroy() {
        if (mAdImpl != null) {
            mAdImpl.destroy();
        }
    }


    public interface SplashAdListener {
        void onAdLoaded();
        void onAdShow();
        void onAdClick();
        void onAdDismissed();
        void onAdRenderFailed();
        void onAdLoadFailed(int code, String reason);
    }
}
