package com.miui.zeus.mimo.sdk.listener;

/**
 * The host's callbacks from a worker of AdWorkerFactory.getVideoAdWorker.
 */
public interface MimoVideoListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    /**
     * The reason is an AdError name.
     */
    void onAdFailed(String error);

    void onAdLoaded(int size);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();
}
