/*
 * Renders a splash ad from a locally cached image into a caller's container and runs it until a
 * click, a skip or a timed guard dismisses it. showSplashAd builds a template view picked from the
 * ad info, fills each subview the template provides, wires click listeners, starts a per-second
 * skip countdown and a one-shot layout listener, then fades the container in and reports the view
 * event. Ad-area clicks report a click and dismiss; the skip view reports a close and dismisses;
 * the guard runnable dismisses if neither happens first. dismissSplash fades out and clears the
 * container, while release tears down without notifying the listener.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.miui.zeus.mimo.sdk.ad.splash.SplashAdTemplateType;
import com.miui.zeus.mimo.sdk.ad.splash.SplashResType;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashSkipCountDownView;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

public class SplashAdPresenter implements SplashAdRenderer {

    private static final String logTag = "l0";

    /**
     * A quarter-second fade length, shared by the fade-in in showSplash and the fade-out in
     * dismissSplash.
     */
    private static final int fadeDuration = TimeUtils.MILLIS_PER_SECOND / 4;
    /**
     * Five-second auto-dismiss delay; posted when the splash is shown and removed by dismissSplash
     * and release.
     */
    private static final int timeGuardDelay = TimeUtils.MILLIS_PER_SECOND * 5;

    private SplashAd.SplashAdListener listener;
    private ViewGroup container;
    private BaseAdInfo adInfo;
    /**
     * Seconds shown on the skip view; it starts at 5 to match the five-second guard and is
     * decremented by the countdown ticks.
     */
    private int countDown = 5;
    private ButtonAnimator viewHelper;
    private AdTemplateViews templateView;
    /**
     * Guard posted on the SDK main handler; when it fires it dismisses the splash and tells the
     * listener, as if the user had skipped. SafeRunnable is given the log tag and message used for
     * exceptions thrown by execute.
     */
    private Runnable timeoutTask = new SafeRunnable(logTag, "Splash time guard exception:") {
        @Override
        public void execute() throws Exception {
            notifyAdViewDismiss();
        }
    };
    private AdClickHandler<BaseAdInfo> clickTracker;
    private AdEventTracker<BaseAdInfo> adEventReporter;

    private long startTime;
    private Bitmap backgroundBitmap;
    /**
     * Drives the per-second countdown; cancelled at the end of the fade-out and in release.
     */
    private DelayedTaskScheduler countDownTimer = new DelayedTaskScheduler();
    /**
     * Root view of the template, kept so click events can carry its recorded event info and so
     * layout can size images against it.
     */
    private EventRecordRelativeLayout adLayout;

    /**
     * The feedback config name used for the event reporter is the same one passed to the web view
     * activity. A null background bitmap is allowed and hides the background view.
     */
    public SplashAdPresenter(Bitmap backgroundBitmap) {
        Context context = SdkGlobals.getAppContext();
        adEventReporter = new AdEventTracker<>(context, "mimosdk_adfeedback");
        clickTracker = new AdClickHandler<>(context, adEventReporter);
        this.backgroundBitmap = backgroundBitmap;
    }

    /**
     * Set the click listener on the specified view if it's not null.
     */
    private void setClickListener(View view, View.OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * A new listener is made for each clickable view. Clicks the click handler rejects for this ad
     * info and area are ignored entirely; accepted ones are reported before the click is handled,
     * and then the splash is dismissed.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickAreaType clickAreaType = ViewUtils.getClickAreaType(view);
                if (!clickTracker.checkClickable(adInfo, clickAreaType)) {
                    return;
                }
                Logger.debug(logTag, "onClick");
                trackAdEvent(AdEvent.CLICK);
                clickTracker.handleAreaClick(adInfo, clickAreaType);
                notifyAdClicked();
            }
        };
    }

    /**
     * Show the splash view with transitions and trigger a timeout for dismissing if user didn't click on dismiss.
     */
    private void showSplash() {
        Logger.debug(logTag, "showSplash");
        // The guard is scheduled before the fade starts, so the five seconds count from when the
        // splash begins to appear.
        scheduleTimeout();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation alphaAnim = alphaAnimation;
        alphaAnimation.setDuration(fadeDuration);
        container.startAnimation(alphaAnim);
        // The container was set INVISIBLE while the views were built; it only becomes visible
        // here, under the fade-in.
        container.setVisibility(View.VISIBLE);
    }

    private void dismissSplash() {
        Logger.debug(logTag, "dismissSplash");
        // Removing the guard first means a splash dismissed by a click or skip is not dismissed
        // again, with a second onAdDismissed, when the guard would have fired.
        cancelTimeout();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation alphaAnim = alphaAnimation;
        alphaAnimation.setDuration(fadeDuration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are cleared only after the fade-out ends, so the ad stays visible while it
                // fades; the countdown stops at the same time.
                container.removeAllViews();
                container.setVisibility(View.GONE);
                countDownTimer.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(alphaAnim);
    }

    private void cancelTimeout() {
        SdkGlobals.getMainHandler().removeCallbacks(timeoutTask);
    }

    private void scheduleTimeout() {
        SdkGlobals.getMainHandler().postDelayed(timeoutTask, timeGuardDelay);
    }

    private void trackAdEvent(AdEvent adEvent) {
        Logger.debug(logTag, "trackAdEvent ", adEvent.name(), ",", adEvent.value());
        // Click events carry the layout's recorded event info when the layout exists; all other
        // events, or a click without a layout, use the two-argument form.
        if (adEvent == AdEvent.CLICK && adLayout != null) {
            adEventReporter.trackEvent(adEvent, adInfo, adLayout.getViewEventInfo());
            return;
        }
        adEventReporter.trackEvent(adEvent, adInfo);
    }

    private void notifyAdClicked() {
        Logger.debug(logTag, "notifyAdClicked");
        if (listener != null) {
            listener.onAdClick();
        }
        // A click ends the splash: the listener gets onAdClick followed by onAdDismissed.
        notifyAdViewDismiss();
    }

    /**
     * Hide the splash and notify the listener that it was dismissed.
     */
    private void notifyAdViewDismiss() {
        Logger.debug(logTag, "notifyAdViewDismiss");
        dismissSplash();
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    private void notifyCreateViewSuccess() {
        Logger.debug(logTag, "notifyCreateViewSuccess");
        // Relies on adInfo being set, which holds because this runs only at the end of a
        // successful showSplashAd.
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "load_success", startTime, "");
        if (listener != null) {
            listener.onAdShow();
        }
    }

    private void notifyLoadFailed(MimoAdError error) {
        Logger.error(logTag, "notifyLoadFailed error.code=" + error.ERROR_CODE + ",error.msg=" + error.ERROR_MSG);
        // The adInfo field is assigned only after the image path check, so early failures may have
        // no ad info to report and skip the diagnosis.
        if (adInfo != null) {
            AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "create_view_fail", startTime, "createViewFailed");
        }
        if (listener != null) {
            listener.onAdLoadFailed(error.ERROR_CODE, error.ERROR_MSG);
        }
    }

    private void attachInteractionView(View view) {
        if (view != null) {
            // One ButtonAnimator is reused: a running animation is cancelled before the animator
            // is prepared on the new view and played.
            if (viewHelper != null && viewHelper.isRunning()) {
                viewHelper.cancel();
            }
            if (viewHelper == null) {
                viewHelper = new ButtonAnimator(false);
            }
            viewHelper.prepare(view);
            viewHelper.play();
        }
    }

    private void startWebActivity(String url) {
        try {
            // Returns silently on an empty URL, no container, no resolvable activity or an invalid
            // activity; any exception while launching is logged, not thrown.
            if (TextUtils.isEmpty(url) || container == null) {
                return;
            }
            Activity activity = ActivityUtils.getActivity(container);
            if (activity == null) {
                return;
            }
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }
            // The ad info is stored in AdInfoCache under a generated key and only that key goes
            // into the intent, next to the URL and config name.
            String adKey = IdGenerator.generateId();
            AdInfoCache.addEntry(adKey, adInfo);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify_id", adKey);
            intent.putExtra("load_url", url);
            intent.putExtra("config", "mimosdk_adfeedback");
            activity.startActivity(intent);
            Logger.info(logTag, "startWebActivity");
        } catch (Exception e) {
            Logger.error(logTag, "showWebActivity", e);
        }
    }

    @Override
    public void showSplashAd(BaseAdInfo adInfo, final ViewGroup container, SplashAd.SplashAdListener listener) {
        try {
            Logger.debug(logTag, "showAd");
            this.listener = listener;
            // Both the ad info and the container are required; missing either gives ERROR_3001. A
            // missing local image path gives ERROR_3000 before any other state is set.
            if (adInfo != null && container != null) {
                String localImageFilePath = adInfo.getImgLocalPath();
                if (TextUtils.isEmpty(localImageFilePath)) {
                    notifyLoadFailed(MimoAdError.ERROR_3000);
                    return;
                }
                startTime = System.currentTimeMillis();
                this.listener = listener;
                this.adInfo = adInfo;
                // The launch activity is the one ActivityTracker currently reports, not one passed
                // by the caller.
                adInfo.setLaunchActivity(ActivityTracker.getInstance().getActivity());
                this.container = container;
                // Kept INVISIBLE until showSplash fades it in.
                container.setVisibility(View.INVISIBLE);
                // The template is chosen by the ad info's template type; its getters may return
                // null for subviews a template lacks, which is why each one below is checked.
                templateView = SplashAdTemplateType.typeOf(adInfo).newTemplateView(container);
                adLayout = templateView.getAdContainer();
                this.container.addView(adLayout);

                final ImageView image = templateView.getImageView();
                if (image != null) {
                    // The image is decoded from the local file on the calling thread, using
                    // options from BitmapOptionsFactory.
                    Bitmap bitmap = BitmapFactory.decodeFile(localImageFilePath, BitmapOptionsFactory.create());
                    image.setImageBitmap(bitmap);
                }

                final ImageView appIcon = templateView.getAppIconView();
                if (appIcon != null) {
                    String appIconFilePath = this.adInfo.getIconLocalPath();
                    if (TextUtils.isEmpty(appIconFilePath)) {
                        appIcon.setVisibility(View.GONE);
                    }else {
                        // The icon is loaded with Glide and given corners of 10.9 dp, converted to
                        // pixels for the current display.
                        Glide.with(SdkGlobals.getAppContext()).load(appIconFilePath).transform(new RoundedCorners(SystemInfoUtils.dpToPx(SdkGlobals.getAppContext(), 10.9f))).into(appIcon);
                        appIcon.setVisibility(View.VISIBLE);
                    }
                }

                final ImageView background = templateView.getAdBg();
                if (background != null) {
                    if (backgroundBitmap != null) {
                        background.setVisibility(View.VISIBLE);
                        background.setImageBitmap(backgroundBitmap);
                    }else {
                        background.setVisibility(View.GONE);
                    }
                }

                final MimoTemplateScoreView scoreView = templateView.getScoreView();
                if (scoreView != null) {
                    // The score is set in all cases, but the view is shown only for app download
                    // ads.
                    scoreView.setVisibility(this.adInfo.isAppDownloadAd() ? View.VISIBLE : View.GONE);
                    scoreView.setScore(this.adInfo.getAppRatingScore(), null);
                }

                final TextView mDsp = templateView.getDspView();
                if (mDsp != null) {
                    mDsp.setText(this.adInfo.getAdMarkSpannable());
                }

                final TextView appName = templateView.getBrandView();
                if (appName != null) {
                    // Brand and summary views are hidden when their text is empty, so an absent
                    // field leaves no blank gap.
                    appName.setVisibility(TextUtils.isEmpty(this.adInfo.getTemplateAppName()) ? View.GONE : View.VISIBLE);
                    appName.setText(this.adInfo.getTemplateAppName());
                }

                final TextView appDesc = templateView.getSummaryView();
                if (appDesc != null) {
                    appDesc.setVisibility(TextUtils.isEmpty(this.adInfo.getSummary()) ? View.GONE : View.VISIBLE);
                    appDesc.setText(this.adInfo.getSummary());
                }

                final TextView appBtn = templateView.getDownloadView();
                if (appBtn != null) {
                    appBtn.setText(this.adInfo.getButtonName());
                    // The download button gets its text and a looping emphasis animation through
                    // attachInteractionView.
                    attachInteractionView(appBtn);
                }

                final SplashSkipCountDownView skip = templateView.getSkipCountDownView();
                if (skip != null) {
                    // Shows the starting value before the first tick, which comes one second
                    // later.
                    skip.setCountDown(String.valueOf(countDown));
                }

                final MimoTemplateFiveElementsView appInfo = templateView.getFiveElementsView();
                if (appInfo != null) {
                    // The text colour is ARGB white with alpha 0x4D, roughly 30 percent opaque.
                    appInfo.setTextColor(Color.parseColor("#4DFFFFFF"));
                    appInfo.setAppElements(null, this.adInfo.getAppDeveloper(), this.adInfo.getAppVersion(), this.adInfo.getAppPrivacy(), this.adInfo.getAppPermission(), true, true);
                    appInfo.setVisibility(this.adInfo.isUseAppElements() ? View.VISIBLE : View.GONE);
                    // Set appInfo click listener.
                    appInfo.setOnItemClickListener(new MimoTemplateFiveElementsView.FiveElementsClickListener() {
                        @Override
                        public void onPrivacyClick(View v, String url) {
                            startWebActivity(url);
                        }

                        @Override
                        public void onPermissionClick(View v, String url) {
                            startWebActivity(url);
                        }
                    });
                }
                // Every ad area, including the background and the whole container, gets its own
                // click listener; the clicked view decides the click area type.
                setClickListener(templateView.getAdBg(), createClickListener());
                setClickListener(templateView.getAppInfoLayout(), createClickListener());
                setClickListener(templateView.getAdContainer(), createClickListener());
                setClickListener(appIcon, createClickListener());
                setClickListener(image, createClickListener());
                setClickListener(mDsp, createClickListener());
                setClickListener(appName, createClickListener());
                setClickListener(appDesc, createClickListener());
                setClickListener(appBtn, createClickListener());
                // The skip view reports CLOSE rather than CLICK and dismisses without calling
                // onAdClick.
                setClickListener(skip, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackAdEvent(AdEvent.CLOSE);
                        notifyAdViewDismiss();
                    }
                });

                // Ticks start after one second and repeat each second, showing the value and then
                // decrementing. Trace: 5 is shown at start, the tick at 1 s shows 5 and sets 4,
                // and the tick at 5 s shows 1 and sets 0. A tick after that finds 0 or -1, resets
                // it to 0 and shows 0, so a negative number never appears.
                this.countDownTimer.schedule(1000L, 1000L, new Runnable() {
                    @Override
                    public void run() {
                        if (countDown <= 0) {
                            countDown = 0;
                        }
                        if (skip != null) {
                            skip.setCountDown(String.valueOf(countDown));
                        }
                        countDown--;
                    }
                });

                ViewTreeObserver viewTreeObserver = adLayout.getViewTreeObserver();
                // Layout passes before the container has a nonzero size are ignored; the first
                // sized pass resizes the template images to fit its width and height for the ad's
                // resource type, then removes the listener so this runs once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (adLayout == null) {
                            return;
                        }
                        int width = adLayout.getWidth();
                        int height = adLayout.getHeight();
                        if (width <= 0 || height <= 0) {
                            return;
                        }
                        if (templateView != null) {
                            templateView.resizeImagesByRatio(width, height, SplashResType.typeOf(SplashAdPresenter.this.adInfo));
                        }
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                });

                // The fade-in starts before the VIEW event is reported and before the listener
                // gets onAdShow.
                showSplash();
                trackAdEvent(AdEvent.VIEW);
                notifyCreateViewSuccess();
            } else {
                Logger.error(logTag, "adinfo is null = " + (adInfo == null) + ", container is null = " + (container == null));
                notifyLoadFailed(MimoAdError.ERROR_3001);
            }
        } catch (Exception e) {
            Logger.error(logTag, "showAd Exception:", e);
            notifyLoadFailed(MimoAdError.ERROR_3001);
            if (this.listener != null) {
                this.listener.onAdRenderFailed();
            }
        }
    }

    /**
     * Tears down without a fade and without calling the listener: the click handler is destroyed,
     * views removed, and both the guard and the countdown stopped.
     */
    @Override
    public void release() {
        if (clickTracker != null) {
            clickTracker.destroy();
        }
        if (container != null) {
            container.removeAllViews();
        }
        cancelTimeout();
        countDownTimer.cancel();
    }
}
