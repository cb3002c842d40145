/*
 * Builds one BannerAdView2 per ad on the main looper and waits for it to report back.
 * onViewCreated swaps the view into the host container, scales it and arms an ExposureChecker that
 * tracks VIEW once the ExposureView reports attachment. onViewCreateFailed becomes a render
 * failure. mAdInfo, mBannerView and mExposureChecker are shared by the view callbacks, the click
 * path and destroy. showBanner must run before updateBannerView, which needs a shown banner.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

/**
 * Shows the banners of the new templates (BannerAdTemplateType) through BannerAdView2 in the host's
 * container, puts a refreshed ad in place of the shown one, and reports exposure, click and close.
 * Views are made on the main looper.
 */
public class NewStyleBannerPresenter implements BannerAdView2.ViewListener, ExposureView.OnShownListener {
    private static final String TAG = "NewStyleBannerPresenter";
    private Context mContext;
    private AdEventTracker<BaseAdInfo> mEventTracker;
    private AdClickHandler<BaseAdInfo> mClickHandler;
    private Handler mHandler;
    private Activity mActivity;
    private BaseAdInfo mAdInfo;
    private ViewGroup mContainer;
    private float mScale;
    private BannerAdView2 mBannerView;
    private ExposureChecker mExposureChecker;
    private BannerAd.BannerInteractionListener mListener;

    public NewStyleBannerPresenter(Context context, AdEventTracker<BaseAdInfo> eventTracker) {
        mContext = context.getApplicationContext();
        mEventTracker = eventTracker;
        // Main-looper handler, so view creation and the exposure checks run on the main thread
        // whichever thread calls showBanner or updateBannerView.
        mHandler = new Handler(Looper.getMainLooper());
        mClickHandler = new AdClickHandler<>(mContext, eventTracker);
    }

    /**
     * @param scale kept between 0.01 and 1, as the old-template presenter keeps it
     */
    public void showBanner(Activity activity, BaseAdInfo adInfo, ViewGroup container, float scale,
                           BannerAd.BannerInteractionListener listener) {
        Logger.debug(TAG, "showBanner");
        // Set before the null check so that a null ad is still reported to this listener as
        // ERROR_2001.
        mListener = listener;
        if (adInfo == null) {
            onRenderFailed(MimoAdError.ERROR_2001);
            return;
        }
        adInfo.setLaunchActivity(activity);
        mActivity = activity;
        mContainer = container;
        // Clamps the scale to [0.01, 1]: 0 becomes 0.01, 1.5 becomes 1, and 0.5 stays 0.5.
        mScale = scale < 0.01f ? 0.01f : Math.min(scale, 1f);
        createView(adInfo);
    }

    /**
     * Works only while a banner is shown; the new view takes the place of the old one once it is
     * made.
     */
    public void updateBannerView(BaseAdInfo adInfo) {
        Logger.debug(TAG, "updateBannerView");
        // mBannerView is null before the first onViewCreated and after destroy, so an update at
        // those times is ignored.
        if (adInfo == null || mContainer == null || mBannerView == null) {
            Logger.error(TAG, "no banner shown to update");
            return;
        }
        createView(adInfo);
    }

    private void createView(final BaseAdInfo adInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // mAdInfo switches to the new ad when building starts. From here on, clicks,
                    // closes and exposure use the new ad even while the old view is still shown.
                    mAdInfo = adInfo;
                    BannerAdView2 view = new BannerAdView2(mContext);
                    view.setViewListener(NewStyleBannerPresenter.this);
                    view.bindAd(mActivity, adInfo);
                } catch (Exception e) {
                    Logger.error(TAG, "Failed to create view", e);
                    // Failures in the constructor or in bindAd surface as ERROR_3000, through the
                    // same path the view itself uses.
                    onViewCreateFailed();
                }
            }
        });
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    @Override
    public void onViewCreated(BannerAdView2 bannerView) {
        Logger.debug(TAG, "onViewCreated");
        if (mContainer != null) {
            if (mBannerView != null) {
                mBannerView.destroy();
            }
            mBannerView = bannerView;
            // Must run before the field is reassigned, since removeCallbacks only matches the old
            // banner's own Runnable instance.
            mHandler.removeCallbacks(mExposureChecker);
            // The exposure view goes in beside the banner and starts the check when it is attached.
            mContainer.removeAllViews();
            mContainer.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (bannerView.getBannerRoot() != null) {
                // Only the banner root is scaled; the banner view itself fills the container.
                bannerView.getBannerRoot().setScaleX(mScale);
                bannerView.getBannerRoot().setScaleY(mScale);
            }
            mExposureChecker = new ExposureChecker(mHandler, mContainer, new ExposureChecker.AdShowListener() {
                @Override
                public void onAdShow() {
                    // Reads mAdInfo when the check fires, so the event names the ad shown at that
                    // moment.
                    mEventTracker.trackEvent(AdEvent.VIEW, mAdInfo);
                    if (mListener != null) {
                        mListener.onAdShow();
                    }
                }
            });
            ExposureView exposureView = new ExposureView(mContainer);
            exposureView.setOnShownListener(this);
            mContainer.addView(exposureView);
        }
        // Reported even when there is no container to add the view to.
        if (mListener != null) {
            mListener.onRenderSuccess();
        }
    }

    @Override
    public void onViewCreateFailed() {
        onRenderFailed(MimoAdError.ERROR_3000);
    }

    private void onRenderFailed(MimoAdError error) {
        Logger.error(TAG, "render failed " + error.ERROR_CODE);
        if (mListener != null) {
            mListener.onRenderFail(error.ERROR_CODE, error.ERROR_MSG);
        }
    }

    @Override
    public void onBannerClick(View clickView, TouchInfo touchInfo) {
        // The area comes from the tag on the tapped view. When checkClickable rejects it, nothing
        // is tracked or reported.
        ClickAreaType clickAreaType = ViewUtils.getClickAreaType(clickView);
        if (!mClickHandler.checkClickable(mAdInfo, clickAreaType)) {
            return;
        }
        Logger.debug(TAG, "onBannerClick");
        mEventTracker.trackEvent(AdEvent.CLICK, mAdInfo, touchInfo);
        mClickHandler.handleAreaClick(mAdInfo, clickAreaType);
        if (mListener != null) {
            mListener.onAdClick();
        }
    }

    /**
     * The listener hears nothing after the dismiss.
     */
    @Override
    public void onClose() {
        Logger.debug(TAG, "onClose");
        mEventTracker.trackEvent(AdEvent.CLOSE, mAdInfo, null);
        if (mListener != null) {
            mListener.onAdDismiss();
            mListener = null;
        }
        // destroy clears mBannerView but leaves mContainer and mAdInfo set, which makes later
        // updates do nothing.
        destroy();
    }

    @Override
    public void onViewAttached() {
        if (mExposureChecker != null) {
            mHandler.removeCallbacks(mExposureChecker);
            // Removing first keeps at most one check of this checker queued when attachment is
            // reported more than once.
            mHandler.post(mExposureChecker);
        }
    }

    @Override
    public void onViewDetached() {
        mHandler.removeCallbacks(mExposureChecker);
    }

    public void destroy() {
        Logger.debug(TAG, "destroy");
        mHandler.removeCallbacks(mExposureChecker);
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        mClickHandler.destroy();
    }
}
