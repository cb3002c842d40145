/*
 * Shows a banner ad inside a container the caller supplies. loadAndShow checks plugin readiness
 * and the upId, clears any previous ad, then creates a MimoNativeAd with a listener and starts a
 * load. When the load succeeds the listener asks the ad for its view and adds it to the container,
 * while impressions, clicks, closes and failures are relayed to the MimoAdListener. Only the
 * combined loadAndShow path works; load, show and isReady throw UnsupportedOperationException.
 * recycle releases the current view, destroys the ad and empties the container, running before
 * each new load and when the ad closes.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.nativead.NativeAdView;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

class BannerAd implements IAdWorker {
    private static final String TAG = "BannerAd";
    private ViewGroup mContainer;
    private IMimoNativeAd mMimoNativeAd;
    private View mCurrentView;
    private MimoAdListener mListener;

    /**
     * The context is accepted but not stored; only the container and listener are kept, and both
     * must be non-null.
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

    @Override
    public void loadAndShow(final String upId) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }

        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }

        try {
            // Clearing first means a second loadAndShow replaces the previous banner instead of
            // stacking another view in the container.
            recycle();
            IMimoNativeAdListener listener = new IMimoNativeAdListener() {
                @Override
                public void onAdLoadFailed(IMimoNativeAd ad) {
                    Logger.d(TAG, "onAdLoadFailed");
                    mListener.onAdFailed("Ad load failed");
                }

                @Override
                public void onAdLoadSucceeded(IMimoNativeAd ad) {
                    Logger.d(TAG, "onAdLoadSucceeded");
                    // A null view leaves the container empty and reports nothing to the listener
                    // for this load.
                    mCurrentView = mMimoNativeAd.getView(null, 0, null);
                    if (mCurrentView != null) {
                        mContainer.addView(mCurrentView);
                    }
                }

                @Override
                public void onAdImpressed(IMimoNativeAd ad) {
                    // Presentation is reported on impression, not on load success, so adding the
                    // view alone does not call onAdPresent.
                    mListener.onAdPresent();
                }

                @Override
                public void onAdClicked(IMimoNativeAd ad) {
                    mListener.onAdClick();
                }

                @Override
                public void onAdClosed(IMimoNativeAd ad) {
                    mListener.onAdDismissed();

                    try {
                        // Closing empties the container and destroys the ad; any failure during
                        // this cleanup is dropped.
                        recycle();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onOtherEvent(int errorCode) {
                }
            };

            mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", listener);
            mMimoNativeAd.load(buildRequest(upId));
        } catch (Exception e) {
                // Load errors are logged and rethrown to the caller.
                Logger.e(TAG, "show exception:", e);
                throw e;
        }
    }

    @Override
    public void show() throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    @Override
    public void load(String upId) throws Exception {
        throw new UnsupportedOperationException("Don't support load() operation");
    }

    @Override
    public boolean isReady() throws Exception {
        throw new UnsupportedOperationException("Don't support isReady() operation");
    }

    @Override
    public void recycle() throws Exception {
        // The view is cast to NativeAdView for release, so recycle expects the ad's view to be of
        // that type.
        if (mCurrentView != null) {
            ((NativeAdView) mCurrentView).release();
        }

        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }

        // removeAllViews also removes any other children the caller placed in the container.
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    /**
     * Only upId is set; every other request field keeps its AdRequest default.
     */
    private AdRequest buildRequest(String upId) {
        AdRequest request = new AdRequest();
        request.upId = upId;
        return request;
    }
}
