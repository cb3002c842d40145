/*
 * Callbacks through which ad lifecycle events reach the host: load result, impression, click,
 * close, other events and stimulate success. Most of them carry the IMimoNativeAd involved.
 */
package com.miui.zeus.mimo.sdk.api;

/**
 * @Description: 联盟广告回调
 */
public interface IMimoNativeAdListener {

    void onAdLoadFailed(IMimoNativeAd ad);

    void onAdLoadSucceeded(IMimoNativeAd ad, int i);

    void onAdImpressed(IMimoNativeAd ad);

    void onAdClicked(IMimoNativeAd ad);

    void onAdClosed(IMimoNativeAd ad);

    void onOtherEvent(int event);

    void onStimulateSuccess(IMimoNativeAd ad);
}
