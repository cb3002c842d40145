package com.miui.zeus.mimo.sdk.listener;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

/**
 * Hands the plugin's callbacks for one ad on to the SDK's listener, together with that ad.
 */
public class MimoNativeAdListenerWrapper implements IPluginMimoNativeAdListener {
    private IMimoNativeAdListener mListener;
    private IMimoNativeAd mAd;

    public MimoNativeAdListenerWrapper(IMimoNativeAdListener listener, IMimoNativeAd ad) {
        mListener = listener;
        mAd = ad;
    }

    @Override
    public void onAdLoadFailed() throws Exception {
        mListener.onAdLoadFailed(mAd);
    }

    /**
     * The count of ads comes with onAdLoadSucceeded(int), which is what the SDK reports.
     */
    @Override
    public void onAdLoadSucceeded() throws Exception {
    }

    @Override
    public void onAdLoadSucceeded(int count) throws Exception {
        mListener.onAdLoadSucceeded(mAd, count);
    }

    @Override
    public void onAdImpressed() throws Exception {
        mListener.onAdImpressed(mAd);
    }

    @Override
    public void onAdClicked() throws Exception {
        mListener.onAdClicked(mAd);
    }

    @Override
    public void onAdClosed() throws Exception {
        mListener.onAdClosed(mAd);
    }

    @Override
    public void onOtherEvent(int event) throws Exception {
        mListener.onOtherEvent(event);
    }

    @Override
    public void onnStimulateSuccess() throws Exception {
        mListener.onStimulateSuccess(mAd);
    }
}
