/*
 * Stand-in for the ad plugin's native ad listener (the maker's plugin contract, not to be had),
 * with the callbacks the SDK implements. onOtherEvent carries the video events 3 (start),
 * 4 (pause) and 5 (complete).
 */
package com.xiaomi.ad.api;

public interface IPluginMimoNativeAdListener {
    void onAdLoadFailed() throws Exception;

    void onAdLoadSucceeded() throws Exception;

    void onAdLoadSucceeded(int count) throws Exception;

    void onAdImpressed() throws Exception;

    void onAdClicked() throws Exception;

    void onAdClosed() throws Exception;

    void onOtherEvent(int event) throws Exception;

    void onnStimulateSuccess() throws Exception;
}
