/*
 * Loads a native ad for a placement id on request and attaches its view to a container only when
 * show is called, forwarding each ad event, including onStimulateSuccess, to the caller's
 * listener. load first recycles any previous ad, then creates a new native ad that asks for five
 * ads. show builds a view from the most recent ad, and recycle destroys that ad and empties the
 * container. There are no timers or fades here, and recycle keeps the container reference and its
 * visibility as they are.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.request.UpdateRequest;

public class StimulateAd implements IAdWorker {
    private static final String TAG = "StimulateAd";

    private ViewGroup mContainer;

    private MimoAdListener mListener;
    private IMimoNativeAd mMimoNativeAd;

    /**
     * Only the listener is checked; the context is not stored, and the container is kept as given
     * for show and recycle.
     */
    StimulateAd(Context context, ViewGroup container, final MimoAdListener listener)
            throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }

        mContainer = container;
        mListener = listener;
    }

    @Override
    public void loadAndShow(String upId) throws Exception {
        throw new UnsupportedOperationException("Don't support loadAndShow() operation");
    }

    /**
     * The preconditions match the splash loader's, but the load starts synchronously on the
     * calling thread rather than being posted.
     */
    @Override
    public void load(String upId) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }

        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }

        // Destroys the previous ad and clears the container before a new load, so one ad is held
        // at a time.
        recycle();

        // Exceptions while creating or loading the ad are logged and reported to the listener
        // through onAdFailed.
        try {
            IMimoNativeAdListener listener = new IMimoNativeAdListener() {
                @Override
                public void onAdLoadFailed(IMimoNativeAd ad) {
                    Logger.d(TAG, "onAdLoadFailed");
                    // Failures are always reported here, since no timeout can have reported first.
                    mListener.onAdFailed(AdError.ERROR_NO_AD.name());
                }

                @Override
                public void onAdLoadSucceeded(IMimoNativeAd ad, int size) {
                    Logger.d(TAG, "onAdLoadSucceeded");
                    // An empty result is reported as a failure.
                    if (size <= 0) {
                        Logger.e(TAG, "Load success with size 0 ??");
                        mListener.onAdFailed(AdError.ERROR_NO_AD.name());
                        return;
                    }
                    // The caller learns how many ads loaded and can call show afterwards.
                    mListener.onAdLoaded(size);
                }

                @Override
                public void onAdImpressed(IMimoNativeAd ad) {
                    mListener.onAdPresent();
                }

                @Override
                public void onAdClicked(IMimoNativeAd ad) {
                    mListener.onAdClick();
                }

                @Override
                public void onAdClosed(IMimoNativeAd ad) {
                    mListener.onAdDismissed();
                }

                @Override
                public void onOtherEvent(int code) {

                }

                @Override
                public void onStimulateSuccess(IMimoNativeAd ad) {
                    mListener.onStimulateSuccess();
                }
            };

            mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", listener);
            // Requests five ads in one request.
            mMimoNativeAd.load(buildRequest(upId, 5));
        } catch (Exception e) {
            Logger.e(TAG, "load exception:", e);
            mListener.onAdFailed(AdError.ERROR_NO_AD.name());
        }
    }

    @Override
    public void show() throws Exception {
        // Does nothing without a loaded ad; each call builds a view with getView and appends it to
        // the container.
        if (mMimoNativeAd != null) {
            View view = mMimoNativeAd.getView(null, 0);
            mContainer.addView(view);
        }
    }

    @Override
    public View updateAdView(View convertView, int uid) throws Exception {
        throw new UnsupportedOperationException("Don't support updateAdView() operation");
    }

    @Override
    public void show(int uid) throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    @Override
    public void load(String upId, int size) throws Exception {
        throw new UnsupportedOperationException("Don't support loadAndShow() operation");
    }

    @Override
    public boolean isReady() throws Exception {
        throw new UnsupportedOperationException("Don't support isReady() operation");
    }

    @Override
    public void recycle() throws Exception {
        // mContainer is kept, so the same instance can load and show again.
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }

        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    private UpdateRequest buildRequest(String upId, int adCount) {
        UpdateRequest request = new UpdateRequest();
        request.upId = upId;
        request.adCount = adCount;
        return request;
    }
}
