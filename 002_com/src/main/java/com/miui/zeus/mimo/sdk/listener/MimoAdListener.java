package com.miui.zeus.mimo.sdk.listener;

/**
 * The host's callbacks from a worker of AdWorkerFactory.getAdWorker.
 */
public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    /**
     * The reason is an AdError name.
     */
    void onAdFailed(String error);

    void onAdLoaded(int size);

    /**
     * The user earned the reward of a stimulate (download) ad.
     */
    void onStimulateSuccess();
}
