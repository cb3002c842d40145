package com.miui.zeus.mimo.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import java.math.BigDecimal;

/**
 * Banner display controller.
 * <p>
 * Shows the banner's view in a container, replaces it with a slide animation when a new ad arrives,
 * and reports the exposure, click and close events to the listener.
 */
public class BannerAdPresenter implements BannerAdView.BannerViewListener, ExposureView.OnShownListener {
    /**
     * This class is bound to the main looper; view creation and exposure checks are posted there
     * and the view fields are then set from that thread.
     */
    private static final String logTag = "l";
    private BaseAdInfo adInfo;
    private BannerAdView bannerView;
    private Context context;
    private ViewGroup container;
    private AdClickHandler<BaseAdInfo> clickTracker;
    private AdEventTracker<BaseAdInfo> eventReporter;
    private BannerAd.BannerInteractionListener interactionListener;
    private ExposureChecker exposureTask;
    private Handler handler;
    /**
     * The exposure check view added to the container.
     */
    private ExposureView exposureView;
    private boolean needSwitchAnimation;
    private float scale;

    private long startTime = 0;

    /**
     * Constructor with specified argument.
     *
     * @param context      context
     * @param eventReporter  the {@link AdEventTracker}
     */
    public BannerAdPresenter(Context context, AdEventTracker<BaseAdInfo> eventReporter) {
        // Only the application context is kept, so the presenter never holds on to the Activity
        // passed to showBanner.
        this.context = context.getApplicationContext();
        this.eventReporter = eventReporter;
        handler = new Handler(Looper.getMainLooper());
        clickTracker = new AdClickHandler<>(this.context, eventReporter);
    }

    /**
     * Slides the current banner off to the left while the new one comes in from the right, both
     * over the shorter screen side. It needs a current banner, otherwise nothing moves and
     * bannerView is not replaced.
     */
    private void performSwitchAnimation(final BannerAdView newView) {
        Logger.debug(logTag, "performSwitchAnimation");
        if (bannerView == null) {
            Logger.error(logTag, "mCurrentAdView == null");
            return;
        }
        // On a 1080 x 2340 screen this is 1080, so the old view ends at -1080 and the new one
        // starts at +1080.
        int screenWidth = SystemInfoUtils.getMinScreenSize(context);
        ObjectAnimator animatorLeftOut = ObjectAnimator.ofFloat(bannerView, "translationX",
                bannerView.getTranslationX(), -screenWidth);
        ObjectAnimator animatorRightIn = ObjectAnimator.ofFloat(newView, "translationX",
                screenWidth, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorLeftOut, animatorRightIn);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The old view is destroyed only when the animation ends normally. On cancel the
                // reference is swapped without destroy().
                if (bannerView != null) {
                    container.removeView(bannerView);
                    bannerView.destroy();
                }
                bannerView = newView;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                bannerView = newView;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private void addBannerView(BannerAdView adView) {
        Logger.debug(logTag, "addView");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // needSwitchAnimation is only set in updateBannerView and never reset, so the first banner
        // appears directly and every later one slides in.
        if (!needSwitchAnimation) {
            // First show the banner's view.
            container.removeAllViews();
            container.addView(adView, layoutParams);
        } else {
            // View replaced animation.
            adView.setTranslationX(SystemInfoUtils.getMinScreenSize(context));
            // Add the new banner's view; the current one is removed when the animation ends.
            container.addView(adView, layoutParams);
            performSwitchAnimation(adView);
        }
        // Clamp the scale: -0.5, 0 and 0.005 become 0.01 and 1.5 becomes 1. Values from 0.01 to 1
        // are kept.
        if (BigDecimal.valueOf(scale).compareTo(BigDecimal.valueOf(0.01f)) < 0) {
            scale = 0.01f;
        }
        if (BigDecimal.valueOf(scale).compareTo(BigDecimal.valueOf(1)) > 0) {
            scale = 1f;
        }
        // Scaling is applied to the banner root rather than the view, so a view without a root
        // stays unscaled.
        if (adView.getBannerRoot() != null) {
            adView.getBannerRoot().setScaleX(scale);
            adView.getBannerRoot().setScaleY(scale);
        }
    }

    private void notifyViewShown() {
        Logger.debug(logTag, "notifyViewShown");
        eventReporter.trackEvent(AdEvent.VIEW, adInfo);
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    private void notifyViewClicked() {
        Logger.debug(logTag, "notifyViewClicked");
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    /**
     * The listener is cleared after onAdDismiss, so it gets at most one dismiss and no callbacks
     * after it.
     */
    private void notifyViewDismissed() {
        Logger.debug(logTag, "notifyViewDismissed");
        if (interactionListener != null) {
            interactionListener.onAdDismiss();
            interactionListener = null;
        }
    }

    /**
     * The listener is cleared the same way after a render failure.
     */
    private void notifyViewShowFailed(int errorCode, String msg) {
        Logger.error(logTag, "notifyViewShowFailed errorCode=" + errorCode + ",msg=" + msg);
        if (interactionListener != null) {
            interactionListener.onRenderFail(errorCode, msg);
            interactionListener = null;
        }
    }

    /**
     * Banner's show function.
     * @param activity      {@link Activity}
     * @param adInfo        {@link BaseAdInfo}
     * @param container     {@link ViewGroup}
     * @param scale         the banner's scale, kept between 0.01 and 1
     * @param interactionListener {@link BannerAd.BannerInteractionListener}
     */
    public void showBanner(final Activity activity, final BaseAdInfo adInfo, final ViewGroup container, float scale, BannerAd.BannerInteractionListener interactionListener) {
        Logger.debug(logTag, "showBanner");
        // The diagnosis reports in the view callbacks use this start time.
        startTime = System.currentTimeMillis();
        this.adInfo = adInfo;
        this.interactionListener = interactionListener;
        // With no ad info, scale and container are not stored. The failure goes to the listener,
        // which is then dropped.
        if (adInfo == null) {
            notifyViewShowFailed(MimoAdError.ERROR_2001.ERROR_CODE, MimoAdError.ERROR_2001.ERROR_MSG);
            Logger.error(logTag, "Empty splash ad info view arguments");
            return;
        }
        adInfo.setLaunchActivity(activity);
        this.scale = scale;
        this.container = container;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(logTag, "create and config bannerView");
                    bannerView = new BannerAdView(context);
                    // The presenter is registered as listener before setAdInfo, so callbacks
                    // raised while the ad info is applied reach it.
                    bannerView.setViewListener(BannerAdPresenter.this);
                    bannerView.setAdInfo(adInfo);
                } catch (Exception e) {
                    Logger.error(logTag, "Failed to create view", e);
                    onViewCreateFailed();
                }
            }
        });
    }

    /**
     * Replace banner's view.
     * @param adInfo {@link BaseAdInfo}
     */
    public void updateBannerView(final BaseAdInfo adInfo) {
        Logger.debug(logTag, "updateBannerView");
        // Only works after a successful showBanner: it needs both the container and a current
        // banner view. After destroy() bannerView is null, so updates are ignored.
        if (adInfo == null) {
            Logger.error(logTag, "adInfo is null");
            return;
        }
        if (container == null) {
            Logger.error(logTag, "mContainer is null");
            return;
        }
        if (bannerView == null) {
            Logger.error(logTag, "mCurrentAdView == null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BannerAdView adView = new BannerAdView(context);
                    adView.setViewListener(BannerAdPresenter.this);
                    // The presenter's adInfo and animation flag are set before the new view takes
                    // the ad info, so callbacks raised during setAdInfo see the new ad.
                    BannerAdPresenter.this.adInfo = adInfo;
                    BannerAdPresenter.this.needSwitchAnimation = true;
                    adView.setAdInfo(adInfo);
                } catch (Exception e) {
                    Logger.error(logTag, "Failed to create view", e);
                    onViewCreateFailed();
                }
            }
        });
    }

    /**
     * Find out the {@link ExposureView} from view tree.
     * Before add the new {@link ExposureView} to the banner view, should remove the original {@link ExposureView}
     * if has.
     * @param container the container for the banner's.
     * @return {@link ExposureView}
     */
    public ExposureView findExposureView(ViewGroup container) {
        // Only direct children are searched. The result is the first ExposureView found, or null
        // if there is none.
        int childSize = container.getChildCount();
        ExposureView view = null;
        for (int i = 0; i < childSize; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ExposureView) {
                view = (ExposureView) child;
                break;
            }
        }

        return view;
    }


    /**
     * The implements of BannerViewListener.
     * Create failed callback.
     */
    @Override
    public void onViewCreateFailed() {
        Logger.error(logTag, "onViewCreateFailed");
        // Dereferences adInfo, so this must only run after adInfo is set. Unlike
        // notifyViewShowFailed, it keeps the listener.
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "create_view_fail", startTime, "create_view_fail");
        if (interactionListener != null) {
            interactionListener.onRenderFail(MimoAdError.ERROR_3000.ERROR_CODE, MimoAdError.ERROR_3000.ERROR_MSG);
        }
    }

    @Override
    public void onViewCreated(BannerAdView adView) {
        Logger.debug(logTag, "onViewCreateSuccess");
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "load_success", startTime, "");
        // Without a container the view is not attached, but onRenderSuccess below is still
        // reported.
        if (container != null) {
            addBannerView(adView);

            ExposureView tmpExposureView = findExposureView(container);
            exposureView = tmpExposureView;
            // Keep a single exposure view in the container by removing any previous one.
            if (tmpExposureView != null) {
                container.removeView(exposureView);
            }
            exposureView = new ExposureView(container);
            // A new checker is created for each view. When it reports exposure, the VIEW event is
            // tracked and onAdShow is called.
            exposureTask = new ExposureChecker(handler, container, new ExposureChecker.AdShowListener() {

                @Override
                public void onAdShow() {
                    notifyViewShown();
                }
            });
            // Register the exposure view listener.
            exposureView.setOnShownListener(this);
            // Adding the banner's view clears the container, so the exposure view is added again each time.
            container.addView(exposureView);

        }
        if (interactionListener != null) {
            interactionListener.onRenderSuccess();
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * The implements of BannerViewListener.
     * Click callback.
     * @param clickView {@link View}
     * @param touchInfo {@link TouchInfo}
     */
    @Override
    public void onBannerClick(View clickView, TouchInfo touchInfo) {
        ClickAreaType clickAreaType = ViewUtils.getClickAreaType(clickView);
        // Clicks the tracker rejects for this area are dropped without any event or callback.
        if (!clickTracker.checkClickable(adInfo, clickAreaType)) {
            return;
        }
        Logger.debug(logTag, "onClicked");
        // The click is tracked before it is handled, so the CLICK event is recorded even if
        // handling leaves the app.
        eventReporter.trackEvent(AdEvent.CLICK, adInfo, touchInfo);
        clickTracker.handleAreaClick(adInfo, clickAreaType);
        notifyViewClicked();
    }

    /**
     * The implements of BannerViewListener.
     * Close callback.
     */
    @Override
    public void onBannerClose() {
        Logger.debug(logTag, "onClosed");
        // Order matters here: CLOSE is tracked, then the listener is told and dropped, and only
        // then are the views torn down.
        eventReporter.trackEvent(AdEvent.CLOSE, adInfo, null);
        notifyViewDismissed();
        destroy();
    }

    /**
     * The exposure view was attached.
     * Restarts the exposure check.
     */
    @Override
    public void onViewAttached() {
        Logger.debug(logTag, "onViewAttached");
        if (exposureTask != null) {
            // Removing before posting keeps at most one pending exposure check when the view is
            // attached again.
            handler.removeCallbacks(exposureTask);
            handler.post(exposureTask);
        }
    }

    /**
     * The exposure view was detached.
     * Stops the exposure check.
     */
    @Override
    public void onViewDetached() {
        Logger.debug(logTag, "onViewDetached");
        if (exposureTask != null) {
            handler.removeCallbacks(exposureTask);
        }
    }

    /**
     * destroy the banner's view and some resource.
     */
    public void destroy() {
        Logger.debug(logTag, "destroy");
        if (exposureTask != null) {
            handler.removeCallbacks(exposureTask);
        }
        // container and adInfo are kept. bannerView is cleared, which makes later updateBannerView
        // calls return early.
        if (container != null) {
            container.removeAllViews();
        }
        clickTracker.destroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = null;
    }

}
