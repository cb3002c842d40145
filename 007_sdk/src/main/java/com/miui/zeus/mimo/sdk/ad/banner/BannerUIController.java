/*
 * Runs the banner's lifecycle inside a caller-supplied container. showBanner creates and binds a
 * BannerAdView on the main thread, and that view's load callback attaches it. On a first show the
 * container is emptied; on a replacement the new banner slides in over the old one. Each
 * successful load installs a fresh ExposureView and an ImpressionMonitor, which report
 * impressions. Clicks and closes are tracked through AdTracker and then forwarded to
 * BannerInteractionListener, and a close releases the views. The shared fields bannerView,
 * container, adInfo and isReplacing link these steps, and replaceBanner does nothing until a
 * showBanner run has set container and bannerView.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.tracker.TouchInfo;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.utils.analytics.DiagnosisTracker;
import com.miui.zeus.mimo.sdk.utils.android.ApkInstaller;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;
import com.miui.zeus.mimo.sdk.view.ExposureView;
import com.miui.zeus.mimo.sdk.view.ImpressionMonitor;

/**
 * Implements both listeners so it receives load, click and close events from the banner and
 * visibility events from the exposure view.
 */
public class BannerUIController implements BannerAdView.Listener, ExposureView.ExposureListener {

    private static final String TAG = "BannerUIController";

    private Context context;
    private BannerAdView bannerView;
    private BannerAd.BannerInteractionListener interactionListener;
    private Handler mainHandler;
    private ExposureView exposureView;
    private AdInfo adInfo;
    private AdTracker<AdInfo> adTracker;
    private ImpressionMonitor exposureHandler;
    private ViewGroup container;
    private CommonActionHandler clickAction;
    /**
     * Start time of the latest showBanner call. Diagnosis tracking receives it together with each
     * load outcome.
     */
    private long showStartTime = 0;
    /**
     * Set to false by showBanner's runnable and true by replaceBanner's. attachView reads it only
     * after the asynchronous image decode, so it holds the value from the most recently run
     * runnable.
     */
    private boolean isReplacing;

    public BannerUIController(@NonNull Context context, AdTracker<AdInfo> tracker) {
        this.context = context.getApplicationContext();
        this.adTracker = tracker;
        // Main-looper handler. View creation, impression checks and the work that leads to
        // animations run on the UI thread whatever thread the caller uses.
        mainHandler = new Handler(Looper.getMainLooper());
        clickAction = new CommonActionHandler<>(this.context, adTracker);
    }

    void showBanner(@Nullable final AdInfo adInfo, @NonNull ViewGroup container,
            BannerAd.BannerInteractionListener interactionListener) {
        showStartTime = System.currentTimeMillis();
        Logger.debug(TAG, "showBanner");
        this.adInfo = adInfo;
        this.interactionListener = interactionListener;
        // A null ad reports error 2001 through notifyRenderFail, which clears interactionListener,
        // and container is never stored.
        if (this.adInfo == null) {
            // Illegal params, notify error
            notifyRenderFail(ErrorCode.ERROR_2001.code, ErrorCode.ERROR_2001.message);
            Logger.error(TAG, "Empty splash ad info view arguments");
            return;
        }
        this.container = container;
        // Exceptions while creating or binding the view, and an empty image path reported
        // synchronously by bindAd, both end in onLoadFailed, which reports error 3000.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    isReplacing = false;
                    // bannerView is assigned before binding, so replaceBanner can proceed even
                    // while this banner's image is still loading.
                    bannerView = new BannerAdView(context);
                    bannerView.setListener(BannerUIController.this);
                    bannerView.bindAd(adInfo);
                } catch (Exception e) {
                    Logger.error(TAG, "Failed to create view", e);
                    onLoadFailed();
                }
            }
        });
    }

    void replaceBanner(final AdInfo adInfo) {
        // Needs a prior showBanner run, because that run stores container and creates bannerView.
        if (container == null || adInfo == null || bannerView == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    isReplacing = true;
                    // The new banner is kept out of bannerView; animateSwitch swaps it in when the
                    // slide ends.
                    BannerAdView newBanner = new BannerAdView(context);
                    newBanner.setListener(BannerUIController.this);
                    newBanner.bindAd(adInfo);
                    // adInfo is assigned after bindAd, so an empty-path failure reported
                    // synchronously inside bindAd is tracked with the previous ad, while
                    // asynchronous load results see the new one.
                    BannerUIController.this.adInfo = adInfo;
                } catch (Exception e) {
                    Logger.error(TAG, "Failed to create view", e);
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * Slides both banners together with the default animator duration. With a screen width of
     * 1080, the old banner moves from its current translationX (normally 0) to -1080, and the new
     * one moves from 1080 to 0.
     */
    private void animateSwitch(final BannerAdView newBanner) {
        if (bannerView == null) {
            return;
        }

        final BannerAdView oldBanner = bannerView;
        // Uses the screen width, not the container width, so both banners start or end fully
        // off-screen.
        int screenWidth = ApkInstaller.getScreenWidth(context);
        ObjectAnimator animatorOld = ObjectAnimator.ofFloat(bannerView, "translationX",
                bannerView.getTranslationX(), -screenWidth);
        ObjectAnimator animatorNew = ObjectAnimator.ofFloat(newBanner, "translationX",
                screenWidth,
                0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorOld, animatorNew);
        set.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    oldBanner.stopFlipping();
                }
                // The old banner is removed whether the animation finished or was cancelled,
                // because Android calls onAnimationEnd after onAnimationCancel.
                container.removeView(oldBanner);
                // Unless released, bannerView switches to the new banner on end or cancel. Only a
                // finished run stops the old banner's flipping.
                if (bannerView != null) {
                    bannerView = newBanner;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Checks only the direct children and returns the first ExposureView, or null if there is
     * none.
     */
    public ExposureView findExposureView(ViewGroup root) {
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ExposureView) {
                return (ExposureView) child;
            }
        }
        return null;
    }

    @Override
    public void onLoadFailed() {
        // Records the failure and reports error 3000 but keeps interactionListener, unlike
        // notifyRenderFail, so later events still reach the caller.
        DiagnosisTracker.trackDiagnosis(adInfo.getPositionId(), adInfo, "LOAD", "create_view_fail", showStartTime, "create_view_fail");
        // Notify
        if (interactionListener != null) {
            interactionListener.onRenderFail(ErrorCode.ERROR_3000.code, ErrorCode.ERROR_3000.message);
        }
    }

    @Override
    public void onLoadSuccess(BannerAdView bannerAdView) {
        DiagnosisTracker.trackDiagnosis(adInfo.getPositionId(), adInfo, "LOAD", "load_success", showStartTime, "");
        // Attach the banner and a fresh exposure view to the container
        if (container != null) {
            attachView(bannerAdView);
            // Removes the ExposureView left by an earlier load, so each container holds only one
            // exposure view.
            exposureView = findExposureView(container);
            if (exposureView != null) {
                container.removeView(exposureView);
            }
            exposureView = new ExposureView(container);
            // Exposure check to send exposure event
            exposureHandler = new ImpressionMonitor(mainHandler, container, new ImpressionMonitor.Callback() {
                @Override
                public void onImpression() {
                    notifyAdShow();
                }
            });
            // The exposure view reports visibility changes to onExposed and onHidden, which start
            // and stop the impression check.
            exposureView.setOnShownListener(this);
            container.addView(exposureView);
        }
        // Notify ui render success
        if (interactionListener != null) {
            // Runs on every successful load, so a replacement also reports render success.
            interactionListener.onRenderSuccess();
        }
    }

    private void attachView(BannerAdView bannerAdView) {
        // A first show clears the container, including any earlier exposure view, before adding
        // the banner.
        if (!isReplacing) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.removeAllViews();
            container.addView(bannerAdView, params);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The new banner is placed off-screen at the animator's start value before it is
            // added, so it never appears at position 0 before the slide.
            bannerAdView.setTranslationX(ApkInstaller.getScreenWidth(context));
            container.addView(bannerAdView, params);
            // At this point bannerView still refers to the old banner, which animateSwitch needs
            // to slide it out.
            animateSwitch(bannerAdView);
        }
    }

    /**
     * Tracks the click with the gesture's TouchInfo, runs the ad's click action, then notifies the
     * caller. All three use the current adInfo, which a replacement updates.
     */
    @Override
    public void onAdClick(TouchInfo touchInfo) {
        // Tracking click event
        adTracker.track(AnalyticsEvent.CLICK, adInfo, touchInfo);
        // Handle click action
        clickAction.onClick(adInfo, null);
        // Notify click event
        notifyAdClick();
    }

    /**
     * Tracks the close first, then notifyAdDismiss clears interactionListener, and release removes
     * the views, so events after a close reach no caller.
     */
    @Override
    public void onAdClose() {
        // Tracking close event
        adTracker.track(AnalyticsEvent.CLOSE, adInfo, null);
        // Notify close
        notifyAdDismiss();
        // Release the view
        release();
    }

    /**
     * Runs each time ImpressionMonitor invokes its callback. It records a VIEW event before
     * informing the caller.
     */
    private void notifyAdShow() {
        // Tracking view event
        adTracker.track(AnalyticsEvent.VIEW, adInfo);
        // Notify show
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    private void notifyAdClick() {
        // Notify click
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    private void notifyAdDismiss() {
        // Notify ad closed
        if (interactionListener != null) {
            interactionListener.onAdDismiss();
            // Cleared after the dismiss, so callbacks from loads still in progress are not
            // delivered afterwards.
            interactionListener = null;
        }
    }

    private void notifyRenderFail(int code, String message) {
        // Notify ui render fail
        if (interactionListener != null) {
            interactionListener.onRenderFail(code, message);
            interactionListener = null; // Notify only once
        }
    }

    @Override
    public void onExposed() {
        // Start to check exposure
        if (exposureHandler != null) {
            // Removing before posting keeps at most one impression check pending when the banner
            // is reported as shown repeatedly.
            mainHandler.removeCallbacks(exposureHandler);
            mainHandler.post(exposureHandler);
        }
    }

    @Override
    public void onHidden() {
        // Stop checking exposure
        if (exposureHandler != null) {
            mainHandler.removeCallbacks(exposureHandler);
        }
    }

    // Release references
    public void release() {
        // Remove exposure check runnable
        if (exposureHandler != null) {
            mainHandler.removeCallbacks(exposureHandler);
        }
        // Remove ui views
        if (container != null) {
            // Removes the banner, any banner still sliding in and the exposure view.
            container.removeAllViews();
        }
        clickAction.destroy();
        if (bannerView != null) {
            bannerView.stopFlipping();
        }
        // Clearing bannerView makes replaceBanner a no-op and keeps a running slide's end handler
        // from restoring a banner.
        bannerView = null;
    }
}
