/*
 * Renders a splash ad into a caller's container. showSplashAd inflates a template, fills it from
 * BaseAdInfo, wires the click handlers, starts a one-second countdown ticker and a five-second
 * timeout, then fades the container in and reports the view. A click on a content area records a
 * click, hands it to AdClickHandler and dismisses the splash; the skip view records a close and
 * dismisses; the timeout dismisses on its own. Dismissal fades the container out and only then
 * clears its views and stops the ticker. release tears down the click handler, the views and both
 * timers without calling the listener.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashSkipCountDownView;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

public class SplashAdController implements SplashAdRenderer {
    private static final String TAG = "k0";

    /**
     * Five seconds, matching the initial countdown of 5, so the splash closes about when the
     * countdown shows its last value.
     */
    private final static int timeoutDuration = 5 * TimeUtils.MILLIS_PER_SECOND;
    /**
     * A quarter second, used for both the fade-in and the fade-out.
     */
    private final static int fadeDuration = TimeUtils.MILLIS_PER_SECOND / 4;

    private BaseAdInfo mAdInfo;
    private ViewGroup mContainer;
    private EventRecordRelativeLayout mSplashView;
    private SplashAd.SplashAdListener mAdListener;
    private ButtonAnimator mClickGuide;
    private long mShowStartTime;
    private AdEventTracker<BaseAdInfo> feedbackReporter;
    private AdClickHandler<BaseAdInfo> feedbackManager;
    /**
     * Seconds shown on the skip view; the ticker in showSplashAd decrements it once per tick.
     */
    private int mCountDown = 5;
    /**
     * Runs the once-per-second countdown. It is cancelled when the fade-out ends and in release.
     */
    private DelayedTaskScheduler mHandler = new DelayedTaskScheduler();
    // Dismisses the splash if it is still shown when the timeout elapses.
    private Runnable mTimeoutGuard = new SafeRunnable(TAG, "Splash time guard exception:") {
        @Override
        public void execute() throws Exception {
            notifyAdDismissed();
        }
    };

    /**
     * Both helpers use the app context and the "mimosdk_adfeedback" config name, and the click
     * handler is given the same tracker that records the events.
     */
    public SplashAdController() {
        Context context = SdkGlobals.getAppContext();
        feedbackReporter = new AdEventTracker<>(context, "mimosdk_adfeedback");
        feedbackManager = new AdClickHandler<>(context, feedbackReporter);
    }

    /**
     * Each view gets a fresh listener that reads the view's ClickAreaType at click time, so one
     * implementation serves every area. If AdClickHandler rejects the area, the click is neither
     * tracked nor allowed to dismiss the splash.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAreaType clickAreaType = ViewUtils.getClickAreaType(v);
                if (!feedbackManager.checkClickable(mAdInfo, clickAreaType)) {
                    return;
                }
                Logger.info(TAG, "onClick");
                // Tracked before the hand-off and the dismissal, so the event carries
                // mSplashView's recorded event info while the splash is still showing.
                trackAdEvent(AdEvent.CLICK);
                feedbackManager.handleAreaClick(mAdInfo, clickAreaType);
                notifyAdClicked();
            }
        };

    }

    /**
     * Opens a permission or privacy link from the five-elements view in WebViewActivity. It
     * returns silently if the URL, the container or a usable host activity is missing, and any
     * exception is only logged.
     */
    private void startWebActivity(String adMarkUrl) {
        try {
            if (TextUtils.isEmpty(adMarkUrl)) {
                return;
            }
            if (mContainer == null) {
                return;
            }
            Activity activity = ActivityUtils.getActivity(mContainer);
            if (activity == null) {
                return;
            }
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }
            // The ad is passed through AdInfoCache under a fresh id rather than in the Intent; the
            // activity receives only the id, the URL and the config name.
            String identifyId = IdGenerator.generateId();
            AdInfoCache.addEntry(identifyId, mAdInfo);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify_id", identifyId);
            intent.putExtra("load_url", adMarkUrl);
            intent.putExtra("config", "mimosdk_adfeedback");
            activity.startActivity(intent);
            Logger.debug(TAG, "startWebActivity");
        } catch (Exception e) {
            Logger.error(TAG, "showWebActivity", e);
        }
    }

    private int getSplashLayoutId() {
        return ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal");
    }

    private void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * The timeout starts when the splash becomes visible, so the five seconds count from display,
     * not from load.
     */
    private void showSplash(View view) {
        Logger.info(TAG, "showSplash");
        scheduleTimeout();
        mContainer.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(fadeDuration);
        // The fade-in runs on the view passed in, which showSplashAd gives as the container
        // itself.
        view.startAnimation(alphaAnimation);
    }

    /**
     * The timeout is cancelled first, so a dismissal from a click or skip is not followed by a
     * second one from the guard.
     */
    private void dismissSplash() {
        Logger.info(TAG, "dismissSplash");
        cancelTimeout();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(fadeDuration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are removed only after the 250 ms fade-out ends.
                mContainer.removeAllViews();
                mContainer.setVisibility(View.GONE);
                mHandler.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContainer.startAnimation(alphaAnimation);
    }

    private void cancelTimeout() {
        SdkGlobals.getMainHandler().removeCallbacks(mTimeoutGuard);
    }

    private void scheduleTimeout() {
        SdkGlobals.getMainHandler().postDelayed(mTimeoutGuard, timeoutDuration);
    }

    /**
     * Only CLICK events carry the view's recorded event info; VIEW and CLOSE send just the ad.
     */
    private void trackAdEvent(AdEvent adEvent) {
        Logger.info(TAG, "trackAdEvent ", adEvent.name(), ",", adEvent.value());
        if (adEvent == AdEvent.CLICK) {
            feedbackReporter.trackEvent(adEvent, mAdInfo, mSplashView.getViewEventInfo());
        } else {
            feedbackReporter.trackEvent(adEvent, mAdInfo);
        }
    }

    /**
     * A click always ends the splash: the listener gets onAdClick and then onAdDismissed.
     */
    private void notifyAdClicked() {
        Logger.info(TAG, "notifyAdClicked");
        if (mAdListener != null) {
            mAdListener.onAdClick();
        }
        notifyAdDismissed();
    }

    /**
     * Reached from a click, the skip view and the timeout. The fade-out starts before the listener
     * is told.
     */
    private void notifyAdDismissed() {
        Logger.info(TAG, "notifyAdViewDismiss");
        dismissSplash();
        if (mAdListener != null) {
            mAdListener.onAdDismissed();
        }
    }

    /**
     * Records a load_success diagnosis with the time since showSplashAd began, then notifies the
     * listener.
     */
    private void notifyAdShown() {
        Logger.info(TAG, "notifyCreateViewSuccess");
        AnalyticsReporter.trackAdDiagnosis(mAdInfo.getUpId(), mAdInfo, "LOAD",
                "load_success", mShowStartTime, "");
        if (mAdListener != null) {
            mAdListener.onAdShow();
        }
    }

    /**
     * When the early checks in showSplashAd fail on a first call, mAdInfo is still null because it
     * is assigned only after them, so no diagnosis is recorded.
     */
    private void notifyLoadFailed(MimoAdError error) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + error.ERROR_CODE + ",error.msg=" + error.ERROR_MSG);
        if (mAdInfo != null) {
            AnalyticsReporter.trackAdDiagnosis(mAdInfo.getUpId(), mAdInfo, "LOAD",
                    "create_view_fail", mShowStartTime, "createViewFailed");
        }
        if (mAdListener != null) {
            mAdListener.onAdLoadFailed(error.ERROR_CODE, error.ERROR_MSG);
        }
    }

    /**
     * One ButtonAnimator is reused across shows. A running animation is cancelled before the new
     * button is prepared and played.
     */
    private void bindClickGuide(View button) {
        if (button == null) {
            return;
        }
        if (mClickGuide != null && mClickGuide.isRunning()) {
            mClickGuide.cancel();
        }
        if (mClickGuide == null) {
            mClickGuide = new ButtonAnimator(false);
        }
        mClickGuide.prepare(button);
        mClickGuide.play();
    }

    @Override
    public void showSplashAd(BaseAdInfo adInfo, ViewGroup container, SplashAd.SplashAdListener adListener) {
        try {
            Logger.info(TAG, "showAd");
            // Set before validation so that the failure callbacks can reach the listener. It is
            // reassigned with the same value below.
            mAdListener = adListener;
            if (adInfo == null || container == null) {
                Logger.error(TAG, "adinfo is null = " + (adInfo == null) + ", container is null = " + (container == null));
                notifyLoadFailed(MimoAdError.ERROR_3001);
                return;
            }
            String imgLocalPath = adInfo.getImgLocalPath();
            if (TextUtils.isEmpty(imgLocalPath)) {
                notifyLoadFailed(MimoAdError.ERROR_3000);
                return;
            }
            mShowStartTime = System.currentTimeMillis();
            mAdListener = adListener;
            mAdInfo = adInfo;
            mAdInfo.setLaunchActivity(ActivityTracker.getInstance().getActivity());
            mContainer = container;
            // The inflated root is cast to EventRecordRelativeLayout, whose recorded event info
            // trackAdEvent sends with clicks.
            mSplashView = (EventRecordRelativeLayout) ViewUtils.inflateView(mContainer.getContext(), getSplashLayoutId());
            mContainer.addView(mSplashView);
            // Each lookup passes the area's ClickAreaType, which the click listener later reads
            // back through ViewUtils.getClickAreaType. Every view found here is optional and
            // null-checked before use.
            ImageView ivPicture = (ImageView) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_background"), ClickAreaType.TYPE_PICTURE);
            TextView tvDspName = (TextView) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_dsp"), ClickAreaType.TYPE_ADMARK);
            TextView tvTitle = (TextView) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_brand"), ClickAreaType.TYPE_BRAND);
            TextView tvSummary = (TextView) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_summary"), ClickAreaType.TYPE_SUMMARY);
            ViewGroup bannerContainer = (ViewGroup) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_banner_layout"), ClickAreaType.TYPE_OTHER);
            TextView tvButton = (TextView) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_download_btn"), ClickAreaType.TYPE_BUTTON);
            MimoTemplateFiveElementsView fiveElementsLayout = (MimoTemplateFiveElementsView) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_five_elements"));
            SplashSkipCountDownView tvSplashSkipCountDownView = (SplashSkipCountDownView) ViewUtils.findView(mSplashView, ResourceUtils.getViewId("mimo_splash_skip_count_down"), ClickAreaType.TYPE_COUNTDOWN);
            if (ivPicture != null) {
                // Loaded from the local image path checked above.
                Glide.with(mContainer.getContext()).load(imgLocalPath).into(ivPicture);
            }
            if (tvDspName != null) {
                tvDspName.setText(mAdInfo.getAdMarkSpannable());
            }
            if (tvTitle != null) {
                tvTitle.setText(mAdInfo.getTemplateAppName());
            }
            if (tvSummary != null) {
                tvSummary.setText(mAdInfo.getSummary());
            }
            if (tvButton != null) {
                tvButton.setText(mAdInfo.getButtonName());
                bindClickGuide(tvButton);
            }
            if (tvSplashSkipCountDownView != null) {
                tvSplashSkipCountDownView.setCountDown(String.valueOf(mCountDown));
            }
            if (fiveElementsLayout != null) {
                // #4DFFFFFF is white with an alpha of 0x4D, which is 77 of 255, about 30% opacity.
                fiveElementsLayout.setTextColor(Color.parseColor("#4DFFFFFF"));
                fiveElementsLayout.setAppElements(null, mAdInfo.getAppDeveloper(), mAdInfo.getAppVersion(), mAdInfo.getAppPrivacy(), mAdInfo.getAppPermission(), true, true);
                // The view is filled either way but shown only when the ad uses app elements.
                fiveElementsLayout.setVisibility(mAdInfo.isUseAppElements() ? View.VISIBLE : View.GONE);
                fiveElementsLayout.setOnItemClickListener(new MimoTemplateFiveElementsView.FiveElementsClickListener() {
                    @Override
                    public void onPermissionClick(View v, String url) {
                        startWebActivity(url);
                    }

                    @Override
                    public void onPrivacyClick(View v, String url) {
                        startWebActivity(url);
                    }
                });
            }
            // Every content area, the whole banner container included, counts as an ad click. The
            // skip view instead records a close with no click.
            setClickListener(ivPicture, createClickListener());
            setClickListener(tvDspName, createClickListener());
            setClickListener(tvTitle, createClickListener());
            setClickListener(tvSummary, createClickListener());
            setClickListener(bannerContainer, createClickListener());
            setClickListener(tvButton, createClickListener());
            setClickListener(tvSplashSkipCountDownView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAdEvent(AdEvent.CLOSE);
                    notifyAdDismissed();
                }
            });
            // The first tick comes after one second, then one every second. Trace: the view starts
            // at 5; the ticks at 1, 2, 3, 4 and 5 s display 5, 4, 3, 2 and 1 while mCountDown
            // falls to 0, and the 5 s timeout dismisses around the last tick. The clamp resets a
            // count below zero to 0 before display, so the view never shows a negative number.
            mHandler.schedule(1000L, 1000L, new Runnable() {
                @Override
                public void run() {
                    if (mCountDown <= 0) {
                        mCountDown = 0;
                    }
                    if (tvSplashSkipCountDownView != null) {
                        tvSplashSkipCountDownView.setCountDown(String.valueOf(mCountDown));
                    }
                    mCountDown--;
                }
            });
            // The splash is made visible and starts fading in before VIEW is tracked and onAdShow
            // fires.
            showSplash(mContainer);
            trackAdEvent(AdEvent.VIEW);
            notifyAdShown();
        } catch (Exception e) {
            Logger.error(TAG, "showAd Exception:", e);
            notifyLoadFailed(MimoAdError.ERROR_3001);
            if (mAdListener != null) {
                mAdListener.onAdRenderFailed();
            }
        }
    }

    @Override
    public void release() {
        if (feedbackManager != null) {
            feedbackManager.destroy();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        cancelTimeout();
        mHandler.cancel();
    }
}
