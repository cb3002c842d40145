/*
 * Adapts MimoNativeAd to the IAdWorker interface for feed ads whose views the caller places
 * itself. load builds a fresh MimoNativeAd with the fixed config key "mimosdk_adfeedback" and a
 * listener that turns its events into MimoAdListener calls, destroying any previous ad first.
 * updateAdView then asks that ad for a view at each index and remembers the latest one. recycle
 * destroys the ad and empties the container. show (both forms), loadAndShow and isReady always
 * throw UnsupportedOperationException.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.request.UpdateRequest;
import com.xiaomi.ad.common.pojo.AdError;

public class NewsFeedAd implements IAdWorker {
    private static final String TAG = "NewsFeedAd";
    /**
     * Required to be non-null by the constructor; every callback built in load reports through it.
     */
    private MimoAdListener mListener;
    private ViewGroup mContainer;
    private IMimoNativeAd mMimoNativeAd;
    /**
     * Holds the last view returned by updateAdView, either a SliderContainer or null; onAdClosed
     * uses it to cancel pending updates.
     */
    private View mCurrentView;

    NewsFeedAd(Context context, ViewGroup container, MimoAdListener listener) throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }
        mContainer = container;
        mListener = listener;

    }

    @Override
    public void loadAndShow(String pageTag) throws Exception {
        throw new UnsupportedOperationException("Don't support loadAndShow() operation");
    }

    /**
     * The plugin-not-ready and empty-upId checks sit outside the try, so those exceptions reach
     * the caller. Failures inside the try are logged and reported through onAdFailed.
     */
    @Override
    public void load(String upId, int count) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }
        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }
        try {

            // A new listener is built on each load. It captures this worker, so its callbacks read
            // the current mListener and mCurrentView rather than values copied at load time.
            IMimoNativeAdListener iMimoNativeAdListener = new IMimoNativeAdListener() {
                @Override
                public void onAdLoadFailed(IMimoNativeAd mimoNativeAd) {
                    Logger.debug(TAG, "onAdLoadFailed");
                    // Every kind of load failure reaches the caller as the ERROR_NO_AD name.
                    mListener.onAdFailed(AdError.ERROR_NO_AD.name());
                }

                @Override
                public void onAdLoadSucceeded(IMimoNativeAd mimoNativeAd, int size) {
                    Logger.debug(TAG, "onAdLoadSucceeded");
                    // A non-positive size is logged and reported as a failure.
                    if (size <= 0) {
                        Logger.error(TAG, "Load success with size 0 ??");
                        mListener.onAdFailed(AdError.ERROR_NO_AD.name());
                        return;
                    }
                    mListener.onAdLoaded(size);

                }

                @Override
                public void onAdImpressed(IMimoNativeAd mimoNativeAd) {
                    mListener.onAdPresent();
                }

                @Override
                public void onAdClicked(IMimoNativeAd mimoNativeAd) {
                    mListener.onAdClick();
                }

                @Override
                public void onAdClosed(IMimoNativeAd mimoNativeAd) {
                    mListener.onAdDismissed();
                    // The cast holds because mCurrentView only ever comes from
                    // MimoNativeAd.getView, which returns SliderContainer instances.
                    if (mCurrentView != null) {
                        ((SliderContainer) mCurrentView).cancelPendingUpdates();
                    }
                }

                @Override
                public void onOtherEvent(int event) {

                }

                @Override
                public void onStimulateSuccess(IMimoNativeAd mimoNativeAd) {

                }

            };
            // Only one native ad is kept. The old one is destroyed, which also recycles the views
            // it handed out, before its replacement is created.
            if (mMimoNativeAd != null) {
                mMimoNativeAd.destroy();
            }
            mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", iMimoNativeAdListener);
            // MimoNativeAd.load catches its own errors and reports them through the listener, so
            // the catch below mainly sees failures from the constructor.
            mMimoNativeAd.load(buildRequest(upId, count));
        } catch (Exception e) {
            Logger.error(TAG, "load exception:", e);
            mListener.onAdFailed(AdError.ERROR_NO_AD.name());
        }
    }


    @Override
    public void show(int index) throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");

    }

    @Override
    public View updateAdView(View oldView, int index) throws Exception {
        // Returns null before any load and after recycle. If the ad's background load has not yet
        // succeeded, getView throws IllegalStateException out of this method.
        if (mMimoNativeAd != null) {
            mCurrentView = mMimoNativeAd.getView(oldView, index);
            return mCurrentView;
        }
        return null;
    }

    @Override
    public void show() throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    @Override
    public void load(String upId) throws Exception {
        // Delegates with a count of 1, requesting a single ad.
        load(upId, 1);
    }

    @Override
    public boolean isReady() throws Exception {
        throw new UnsupportedOperationException("Don't support isReady() operation");
    }

    @Override
    public void recycle() throws Exception {
        // The field is cleared so that a later updateAdView returns null instead of asking a
        // destroyed ad for a view.
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    private UpdateRequest buildRequest(String upId, int count) {
        UpdateRequest request = new UpdateRequest();
        request.upId = upId;
        // count is copied into adCount unchanged; non-positive values are not rejected here.
        request.adCount = count;
        return request;
    }
}
