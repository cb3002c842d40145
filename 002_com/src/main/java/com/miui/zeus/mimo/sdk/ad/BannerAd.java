/*
 * Shows a banner by loading one native ad and adding its view to a container supplied by the
 * caller. Only loadAndShow works; load, show, isReady and the size-based calls throw
 * UnsupportedOperationException. Each loadAndShow first recycles the previous ad, then creates a
 * MimoNativeAd whose listener forwards load, impression, click and close events to the
 * MimoAdListener. recycle cancels pending updates on the current view, destroys the native ad and
 * empties the container, and it also runs when the ad reports that it was closed.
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

class BannerAd implements IAdWorker {

    private static final String TAG = "BannerAd";
    private MimoAdListener mListener;
    private ViewGroup mContainer;
    /**
     * The view added to mContainer on the last successful load; recycle treats it as a
     * SliderContainer to cancel its pending updates.
     */
    private View mCurrentView;
    private IMimoNativeAd mMimoNativeAd;

    /**
     * Both arguments are required, and the context is accepted but not stored.
     */
    BannerAd(Context context, ViewGroup container, MimoAdListener listener) throws IllegalArgumentException {
        if (container == null) {
            throw new IllegalArgumentException("Illegal Argument : container is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }
        mContainer = container;
        mListener = listener;
    }

    public void load(String upId) throws Exception {
        throw new UnsupportedOperationException("Don't support load() operation");
    }

    public boolean isReady() throws Exception {
        throw new UnsupportedOperationException("Don't support isReady() operation");
    }

    public void show() throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    /**
     * Plugin state is checked before upId, so an empty upId with an unloaded plugin throws
     * InterruptedException. recycle() runs first, so at most one ad and its view live in the
     * container at a time. The request asks for one ad, and the outcome arrives later through the
     * listener below.
     */
    public void loadAndShow(String upId) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }
        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }
        try {
            recycle();
            IMimoNativeAdListener listener = new IMimoNativeAdListener() {
                @Override
                public void onAdLoadFailed(IMimoNativeAd ad) {
                    Logger.d(TAG, "onAdLoadFailed");
                    mListener.onAdFailed("Ad load failed");
                }

                @Override
                public void onAdLoadSucceeded(IMimoNativeAd ad, int size) {
                    Logger.d(TAG, "onAdLoadSucceeded");
                    // The listener hears of a load only when at least one ad came back. A zero
                    // size is logged and reported as a failure.
                    if (size > 0) {
                        // This reads the mMimoNativeAd field rather than the callback argument;
                        // the field is assigned below before load() starts. If the view is null,
                        // nothing is added, but onAdLoaded is still reported with the size.
                        mCurrentView = mMimoNativeAd.getView(null, 0);
                        if (mCurrentView != null) {
                            mContainer.addView(mCurrentView);
                        }
                        mListener.onAdLoaded(size);
                    } else {
                        Logger.e(TAG, "Load success with size 0 ??");
                        mListener.onAdFailed("Ad load failed");
                    }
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
                    // The dismissal is reported before cleanup, and any failure inside recycle()
                    // is swallowed, so this close callback does not throw.
                    mListener.onAdDismissed();
                    try {
                        recycle();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onStimulateSuccess(IMimoNativeAd ad) {
                }

                @Override
                public void onOtherEvent(int event) {
                }
            };
            mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", listener);
            mMimoNativeAd.load(buildRequest(upId, 1));
        } catch (Exception e) {
            // Errors while creating or starting the load are logged and rethrown to the caller.
            Logger.e(TAG, "show exception:", e);
            throw e;
        }
    }

    public void load(String upId, int size) throws Exception {
        throw new UnsupportedOperationException("Don't support load() operation");
    }

    public void show(int size) throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    public View updateAdView(View rootView, int size) throws Exception {
        throw new UnsupportedOperationException("Don't support updateAdView() operation");
    }

    /**
     * Each step checks for null first, so this can run before any load or several times in a row.
     */
    public void recycle() throws Exception {
        if (mCurrentView != null) {
            ((SliderContainer) mCurrentView).cancelPendingUpdates();
        }
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    /**
     * Fills an UpdateRequest with the slot id and the number of ads wanted; loadAndShow passes 1.
     */
    private UpdateRequest buildRequest(String upId, int size) {
        UpdateRequest request = new UpdateRequest();
        request.upId = upId;
        request.adCount = size;
        return request;
    }
}
