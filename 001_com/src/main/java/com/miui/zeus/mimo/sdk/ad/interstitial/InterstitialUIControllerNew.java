/*
 * Shows an interstitial ad as a full-window popup over a host activity. It reports show, click,
 * close, video and failure events to the caller's listener and to event tracking. showAd stores
 * the activity and ad, registers application lifecycle callbacks, builds the popup and a template
 * chosen from the ad, then shows the popup centred over the activity's content view. Video ads are
 * bound through a TemplateController. Image ads fill whichever template views exist and reveal the
 * close button after a delay. The lifecycle callbacks pause and resume video with the host
 * activity and call destroy when it goes away; popup detach unregisters them and reports the
 * dismissal.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.miui.zeus.mimo.sdk.AdClickHandler;
import com.miui.zeus.mimo.sdk.AdEventTracker;
import com.miui.zeus.mimo.sdk.AdInfoCache;
import com.miui.zeus.mimo.sdk.AdInteractionListener;
import com.miui.zeus.mimo.sdk.AnalyticsReporter;
import com.miui.zeus.mimo.sdk.BitmapBlurHelper;
import com.miui.zeus.mimo.sdk.BitmapOptionsFactory;
import com.miui.zeus.mimo.sdk.ButtonAnimator;
import com.miui.zeus.mimo.sdk.IdGenerator;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.InterstitialTemplateView;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.PopupContainerView;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.TemplateController;
import com.miui.zeus.mimo.sdk.ThreadUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppIconView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

/**
 * 插屏控制类
 * 视频插屏，控制视频播发、暂停、恢复、播发完成回调
 */
public class InterstitialUIControllerNew {
    private static final String TAG = "InterstitialUIControllerNew";
    /**
     * Time in milliseconds that each app icon stays in the flipper before it flips.
     */
    private static final int FLIP_INTERVAL_MS = 3000;

    /**
     * Created once by createDialog and reused on later showAd calls. Its window attach and detach
     * events drive onAdShow and onAdDismiss.
     */
    private PopupContainerView dialog;
    /**
     * Content view of the current activity, used as the anchor for the popup. It is reset to null
     * when showAd gets a different activity, so it is looked up again.
     */
    private View contentView;
    private Activity activity;
    private BaseAdInfo adInfo;
    /**
     * Set only on the video path. The lifecycle callbacks use it to pause and resume playback, and
     * destroy uses it to release playback.
     */
    private InterstitialInfoPanel videoPlayer;
    /**
     * True only when handleVideoAd added FLAG_FULLSCREEN to a window that lacked it. destroy uses
     * it so that it clears only a flag this class added. It is reset when the activity changes.
     */
    private boolean fullScreenFlagApplied = false;

    /**
     * Events are recorded under the config name "mimosdk_adfeedback", the same name that
     * startWebActivity passes to WebViewActivity.
     */
    private final AdEventTracker<BaseAdInfo> feedbackReporter;
    private final AdClickHandler<BaseAdInfo> clickTracker;
    /**
     * Bound to the main looper whatever thread builds the controller. It runs the delayed
     * close-button task, and destroy removes all of its pending callbacks.
     */
    private final Handler mainHandler;
    /**
     * Keeps registerLifecycleCallbacks from registering the callbacks twice.
     * unregisterLifecycleCallbacks clears it.
     */
    private boolean lifecycleRegistered = false;
    private ButtonAnimator buttonAnimator;
    private InterstitialTemplateView templateView;
    private InterstitialTemplateType templateType;
    private InterstitialAd.InterstitialAdInteractionListener interactionListener;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Canonical class name of the host activity. Each lifecycle event is compared against it to
     * tell the host apart from other activities.
     */
    private String hostActivityName;

    /**
     * Root ad container from the template. trackAdEvent reads its recorded view event info for
     * CLICK, so it must be set before any click is tracked.
     */
    private EventRecordRelativeLayout adContainer;
    /**
     * Bitmap given to the TemplateController on the video path.
     */
    private Bitmap background;
    /**
     * Driven by the video callbacks. It makes activity pause and resume act only when playback is
     * in the matching state.
     */
    private boolean isVideoPlaying = false;

    /**
     * Built from the application context rather than an activity, so the trackers outlive any
     * single host activity.
     */
    public InterstitialUIControllerNew() {
        Context context = SdkGlobals.getAppContext();
        feedbackReporter = new AdEventTracker<>(context, "mimosdk_adfeedback");
        clickTracker = new AdClickHandler<>(context, feedbackReporter);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setBackground(Bitmap background) {
        this.background = background;
    }

    /**
     * Entry point for showing an ad. On a null ad or activity, a missing view or template, or any
     * exception while building or showing, the listener gets onRenderFail and no popup is shown.
     */
    public void showAd(Activity activity, BaseAdInfo ad, InterstitialAd.InterstitialAdInteractionListener listener) {
        // The listener is assigned first so a failure here reaches this call's listener.
        interactionListener = listener;
        if (ad == null || activity == null) {
            onCreateFailed();
            return;
        }
        // A new activity invalidates the cached content view and the full-screen marker, since
        // both belong to the old window.
        if (this.activity != activity) {
            fullScreenFlagApplied = false;
            contentView = null;
        }
        this.activity = activity;
        adInfo = ad;
        // Registered before building, which is why each failure path below unregisters again.
        registerLifecycleCallbacks();

        adInfo.setLaunchActivity(activity);
        interactionListener = listener;
        // The template type selects the view that newTemplateView builds and some layout choices
        // in handleImageAd.
        templateType = InterstitialTemplateType.typeOf(adInfo);

        try {
            // The lines below read templateView and dialog right after this call, so they depend
            // on the posted work having set them by then.
            initAdAsync();

            if (contentView == null) {
                // Cached per activity and reused on later calls from the same activity.
                contentView = activity.findViewById(android.R.id.content);
            }
            // templateView is null here when the template could not be built or when handleImageAd
            // found no local image path.
            if (contentView == null || templateView == null || templateView.getRootView() == null) {
                unregisterLifecycleCallbacks();
                onCreateFailed();
                return;
            }
            dialog.setContent(templateView.getRootView());
            // Showing attaches the popup window, which fires onWindowAttached and so onAdShow.
            dialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            unregisterLifecycleCallbacks();
            onCreateFailed();
            Logger.error(TAG, "onCreateFailed", e);
        }
    }

    /**
     * Runs on every showAd so the host name stays current. The lifecycleRegistered flag makes
     * repeated calls skip the actual registration until unregisterLifecycleCallbacks clears it.
     */
    private void registerLifecycleCallbacks() {
        hostActivityName = activity.getClass().getCanonicalName();
        if (lifecycleRegistered) {
            return;
        }
        lifecycleRegistered = true;

        Application application = (Application) SdkGlobals.getAppContext();
        if (application == null) {
            Logger.error(TAG, "registerActivityLifecycleCallbacks application == null");
            return;
        }
        // The host name is updated on every call, because the callbacks object is reused.
        // Matching is by canonical class name, so any instance of that Activity class matches.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only video ads with a player react, so image ads ignore pause and resume
                    // events.
                    if (videoPlayer == null || !adInfo.isVideoAd()) {
                        return;
                    }
                    // Resumes only when playback is not already running and the event comes from
                    // the host activity class.
                    if (!isVideoPlaying && TextUtils.equals(hostActivityName, activity.getClass().getCanonicalName())) {
                        videoPlayer.resumeVideo();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (videoPlayer == null || !adInfo.isVideoAd()) {
                        return;
                    }
                    // Pauses only while playback is running and only for the host activity class.
                    if (isVideoPlaying && TextUtils.equals(hostActivityName, activity.getClass().getCanonicalName())) {
                        videoPlayer.pauseVideo();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Destroying any activity of the host class tears the whole ad down through
                    // destroy.
                    if (TextUtils.equals(hostActivityName, activity.getClass().getCanonicalName())) {
                        destroy();
                    }
                }
            };
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Called when the popup detaches and on each failure path in showAd. The flag is cleared only
     * when a callbacks object exists to unregister.
     */
    public void unregisterLifecycleCallbacks() {
        Application application = (Application) SdkGlobals.getAppContext();
        if (application == null) {
            Logger.error(TAG, "unRegisterActivityLifecycleCallbacks application == null");
            return;
        }
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleRegistered = false;
        }
    }

    /**
     * Hands popup creation and template rendering to ThreadUtils.runOnMainThread, since Android
     * views must be created and changed on the main thread.
     */
    private void initAdAsync() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                createDialog();
                renderTemplate();
            }
        });
    }

    /**
     * Creates the popup only once, so later calls reuse it together with its window listener.
     */
    private void createDialog() {
        if (dialog == null) {
            dialog = new PopupContainerView(SdkGlobals.getAppContext());
            // Both sizes are -1, the value Android uses for MATCH_PARENT.
            dialog.setHeight(-1);
            dialog.setWidth(-1);
            // Touches outside the popup do not dismiss it. It closes through closeAd, a click on
            // an image ad, or destroy.
            dialog.setOutsideDismiss(false);
            dialog.setOnWindowListener(new PopupContainerView.WindowListener() {
                @Override
                public void onWindowAttached(PopupContainerView popup) {
                    onAdShow();
                }

                @Override
                public void onWindowDetached(PopupContainerView popup) {
                    // After detach, activity events no longer pause, resume or destroy this ad.
                    unregisterLifecycleCallbacks();
                    onAdDismiss();
                }
            });
        }
    }

    /**
     * Builds a new template view on each call and sets orientation code 1 for vertical ads and 2
     * otherwise, together with the ad's resource type. It then fills the template by ad kind.
     */
    private void renderTemplate() {
        templateView = templateType.newTemplateView(SdkGlobals.getAppContext());
        if (templateView == null) {
            // templateView stays null here, and showAd checks for that before showing anything.
            onCreateFailed();
            return;
        }
        if (adInfo.isVerticalAd()) {
            templateView.setOrientation(1, InterstitialResType.typeOf(adInfo));
        } else {
            templateView.setOrientation(2, InterstitialResType.typeOf(adInfo));
        }
        if (adInfo.isVideoAd()) {
            handleVideoAd();
        } else {
            handleImageAd();
        }
    }

    /**
     * Bit test for FLAG_FULLSCREEN in the window's current attributes. For example, flags that
     * hold other bits but not this one give false.
     */
    private boolean isFullScreenFlagSet() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Video path. It binds the ad through TemplateController, maps video state into isVideoPlaying
     * and the caller's listener, and may switch the window to full screen.
     */
    private void handleVideoAd() {
        Logger.debug(TAG, "handleVideoAd");
        adContainer = templateView.getAdContainer();
        videoPlayer = templateView.getVideoView();

        // Sets full screen only when the window lacks it, and records that it did, so destroy
        // later undoes only its own change.
        if (!isFullScreenFlagSet()) {
            fullScreenFlagApplied = true;
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The listener routes onAdExpose into onAdClicked, onAdClose into closeAd, and both link
        // callbacks into WebViewActivity.
        TemplateController alias = new TemplateController();
        alias.setCachedBitmap(background);
        alias.setTemplateView(templateView);
        alias.setAdInfo(adInfo);
        alias.setListener(new AdInteractionListener() {
            @Override
            public void onAdExpose(View adChargeBtn) {
                onAdClicked(adChargeBtn);
            }

            @Override
            public void onAdClose() {
                closeAd();
            }

            @Override
            public void onVideoStart() {
                isVideoPlaying = true;
                if (interactionListener != null) {
                    interactionListener.onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                isVideoPlaying = false;
                if (interactionListener != null) {
                    interactionListener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                isVideoPlaying = true;
                if (interactionListener != null) {
                    interactionListener.onVideoResume();
                }
            }

            @Override
            public void onVideoEnd() {
                isVideoPlaying = false;
                // Undoes the setBackPressListener call made when the video was bound.
                dialog.clearBackPressListener();
                if (interactionListener != null) {
                    interactionListener.onVideoEnd();
                }
            }

            @Override
            public void onAdClick(View view, String md5) {
                onLinkTapped(view, md5);
            }

            @Override
            public void onAdReport(View view, String md5) {
                onLinkSelected(view, md5);
            }
        });
        alias.bindView();

        // Set after binding. onVideoEnd clears it again.
        dialog.setBackPressListener();

    }

    /**
     * Image path. It keeps the template hidden until both the container's posted task and the
     * Glide load have finished. It fills each template view that exists, sends clicks to
     * onAdClicked and schedules the close button.
     */
    private void handleImageAd() {
        Logger.debug(TAG, "handleImageAd");

        String imgPath = adInfo.getImgLocalPath();
        if (TextUtils.isEmpty(imgPath)) {
            // showAd reports the failure once it finds no template view.
            templateView = null;
            return;
        }
        // flags[0] marks the posted container task as run, and flags[1] marks the image load as
        // finished. Each side shows the template only if the other side is done. Example: if the
        // load finishes first, it calls setVisible(false), and the posted task later calls
        // setVisible(true).
        final boolean[] flags = new boolean[]{false, false};
        templateView.setVisible(false);

        adContainer = templateView.getAdContainer();
        // Runs later on the UI thread and sizes the template for the ad's resource type before it
        // may become visible.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                flags[0] = true;
                if (templateView != null) {
                    templateView.applyResTypeSize(InterstitialResType.typeOf(adInfo));
                    templateView.setVisible(flags[1]);
                }

            }
        });

        FrameLayout imageContainer = templateView.getImageVideoContainer();
        ImageView imageView = templateView.getImageView();

        ViewFlipper appIconView = templateView.getAppIconView();
        TextView dspView = templateView.getDspView();
        TextView downloadView = templateView.getDownloadView();
        TextView summaryView = templateView.getSummaryView();
        TextView brandView = templateView.getBrandView();
        MimoTemplateMarkView markView = templateView.getMarkView();
        MimoTemplateScoreView scoreView = templateView.getScoreView();
        MimoTemplateAppInfoView appInfoView = templateView.getAppInfoView();
        MimoTemplateFiveElementsView fiveElementsView = templateView.getFiveElementsView();

        ImageView volumeBtn = templateView.getVolumeBtnView();
        ProgressBar videoProgress = templateView.getVideoProgressView();

        ImageView templateBgImg = templateView.getVideoBackgroundView();
        ImageView closeBtn = templateView.getCloseBtnView();
        LinearLayout skipCountDown = templateView.getSkipCountDownView();


        if (templateBgImg != null) {
            // The background is a blurred copy of the same local image, decoded with options from
            // BitmapOptionsFactory.
            templateBgImg.setImageBitmap(BitmapBlurHelper.blur(BitmapFactory.decodeFile(imgPath, BitmapOptionsFactory.create())));
        }

        if (imageView != null) {
            // Memory and disk caches are skipped, so the local file is read each time. Both
            // listener methods return false, so Glide still applies the result or the failure to
            // the target itself.
            Glide.with(activity).load(imgPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load still counts as finished, so the template can still
                            // become visible without its image.
                            flags[1] = true;
                            if (templateView != null) {
                                templateView.setVisible(flags[0]);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            flags[1] = true;
                            if (templateView != null) {
                                templateView.setVisible(flags[0]);
                            }
                            return false;
                        }
                    }).into(imageView);
        }

        if (skipCountDown != null) {
            skipCountDown.setVisibility(View.GONE);
        }

        // The flipper gets its own listener that routes to onAdClicked, like the other clickable
        // views.
        if (appIconView != null) {
            setupAppIconFlipper(appIconView,
                    templateView.getAppIconRoundingRadius(),
                    createClickListener());
        }

        if (dspView != null) {
            dspView.setText(adInfo.getAdMarkSpannable());
        }

        if (downloadView != null) {
            downloadView.setText(adInfo.getButtonName());
            startButtonAnimation(downloadView);
        }

        if (summaryView != null) {
            // Summary and brand are hidden when their text is empty rather than left as blank
            // space.
            summaryView.setVisibility(TextUtils.isEmpty(adInfo.getSummary()) ? View.GONE : View.VISIBLE);
            summaryView.setText(adInfo.getSummary());
        }

        if (brandView != null) {
            brandView.setVisibility(TextUtils.isEmpty(adInfo.getTemplateAppName()) ? View.GONE : View.VISIBLE);
            brandView.setText(adInfo.getTemplateAppName());
        }

        if (appInfoView != null) {
            appInfoView.setAppInfo(adInfo.getTotalDownloadNum(), adInfo.getApkSize());
        }

        if (markView != null) {
            // getAppTags must not return null, because isEmpty is called on it directly.
            markView.setVisibility(adInfo.getAppTags().isEmpty() ? View.GONE : View.VISIBLE);
            markView.setMark(adInfo.getAppTags());
        }
        if (scoreView != null) {
            // TEMPLATE_8_HORIZONTAL passes null as the comment count, while other templates pass
            // both the rating and the comment count.
            if (templateType == InterstitialTemplateType.TEMPLATE_8_HORIZONTAL) {
                // 只显示 score
                scoreView.setScore(adInfo.getAppRatingScore(), null);
            } else {
                scoreView.setScore(adInfo.getAppRatingScore(), adInfo.getAppCommentNum());
            }
        }

        if (fiveElementsView != null) {
            fiveElementsView.setVisibility(adInfo.isUseAppElements() ? View.VISIBLE : View.GONE);

            // No reason text is passed. The other four strings come directly from the ad.
            String reason = null;

            String developer = adInfo.getAppDeveloper();
            String version = adInfo.getAppVersion();
            String privacyAgreement = adInfo.getAppPrivacy();
            String permission = adInfo.getAppPermission();
            // Colours are reversed only for TEMPLATE_GH. The shadow depends on the template type
            // and on whether the ad is horizontal.
            boolean reverseColor = templateType == InterstitialTemplateType.TEMPLATE_GH;
            boolean showShadow = templateType.isFiveElementsHasShadowLayer(!adInfo.isVerticalAd());
            fiveElementsView.setAppElements(
                    reason,
                    developer,
                    version,
                    privacyAgreement,
                    permission,
                    reverseColor,
                    showShadow
            );
            // The privacy and permission links both open the given url in WebViewActivity.
            fiveElementsView.setOnItemClickListener(new MimoTemplateFiveElementsView.FiveElementsClickListener() {

                @Override
                public void onPrivacyClick(View view, String url) {
                    onLinkTapped(view, url);
                }

                @Override
                public void onPermissionClick(View view, String url) {
                    onLinkSelected(view, url);
                }
            });
        }

        if (volumeBtn != null) {
            // The volume and progress views are hidden on the image path.
            volumeBtn.setVisibility(View.GONE);
        }
        if (videoProgress != null) {
            videoProgress.setVisibility(View.GONE);
        }
        if (closeBtn != null) {
            // In dark mode the close icon is replaced with the mimo_template_close drawable. The
            // button starts hidden either way and is shown later by CloseButtonRunnable.
            if (SystemInfoUtils.isDarkMode(closeBtn.getContext())) {
                closeBtn.setImageBitmap(BitmapFactory.decodeResource(closeBtn.getContext().getResources(), ResourceUtils.getDrawableId("mimo_template_close")));
            }
            closeBtn.setVisibility(View.GONE);

        }

        // Each view gets its own listener instance, and all of them route to onAdClicked. Null
        // views are skipped.
        setClickListenerIfNotNull(adContainer, createClickListener());
        setClickListenerIfNotNull(imageContainer, createClickListener());
        setClickListenerIfNotNull(imageView, createClickListener());
        setClickListenerIfNotNull(dspView, createClickListener());
        setClickListenerIfNotNull(downloadView, createClickListener());
        setClickListenerIfNotNull(summaryView, createClickListener());
        setClickListenerIfNotNull(brandView, createClickListener());
        setClickListenerIfNotNull(templateBgImg, createClickListener());

        final CloseButtonRunnable closeBtnClickRunnable = new CloseButtonRunnable(this);
        // The ad's delay is in seconds and is converted to milliseconds. For example, a delay of 3
        // posts the task 3000 ms later. destroy cancels the task if it is still pending.
        mainHandler.postDelayed(closeBtnClickRunnable, adInfo.getInterstitialAdCloseButtonDelay() * 1000);
    }

    private void setClickListenerIfNotNull(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Cancels only a popup that is currently showing. Otherwise the call does nothing.
     */
    private void closeAd() {
        Logger.debug(TAG, "closeAd");
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * CLICK events also carry the container's recorded view event info, so adContainer must be
     * non-null for them. Other events send only the ad.
     */
    private void trackAdEvent(AdEvent event) {
        Logger.debug(TAG, "trackAdEvent ", event.name(), ",", event.value());
        if (event == AdEvent.CLICK) {
            feedbackReporter.trackEvent(event, adInfo, adContainer.getViewEventInfo());
        } else {
            feedbackReporter.trackEvent(event, adInfo);
        }
    }

    /**
     * Runs when the popup window attaches. It notifies the listener, records a VIEW event and logs
     * a load_success diagnosis stamped with the current time.
     */
    private void onAdShow() {
        Logger.debug(TAG, "onAdShow");
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        trackAdEvent(AdEvent.VIEW);

        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "load_success", System.currentTimeMillis(), "");
    }

    /**
     * Runs when the popup window detaches. It notifies onAdClosed and records a CLOSE event.
     */
    private void onAdDismiss() {
        Logger.debug(TAG, "onAdDismiss");
        if (interactionListener != null) {
            interactionListener.onAdClosed();
        }
        trackAdEvent(AdEvent.CLOSE);
    }

    /**
     * Shared click path. The area type comes from the clicked view, and if clickTracker rejects
     * the click, nothing is handled, tracked or reported. An accepted click on an image ad also
     * closes the popup; a video ad keeps it open.
     */
    private void onAdClicked(View view) {
        ClickAreaType clickAreaType = ViewUtils.getClickAreaType(view);

        if (!clickTracker.checkClickable(adInfo, clickAreaType)) {
            return;
        }

        Logger.debug(TAG, "onAdClicked");

        clickTracker.handleAreaClick(adInfo, clickAreaType);
        trackAdEvent(AdEvent.CLICK);
        if (dialog.isShowing() && !adInfo.isVideoAd()) { // 视频广告点击透传
            dialog.cancel();
        }
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    /**
     * Every build failure reports ERROR_3001 with its fixed code and message.
     */
    private void onCreateFailed() {
        Logger.error(TAG, "onCreateFailed");
        if (interactionListener != null) {
            interactionListener.onRenderFail(MimoAdError.ERROR_3001.ERROR_CODE, MimoAdError.ERROR_3001.ERROR_MSG);
        }
    }

    private void onLinkSelected(View view, String url) {
        startWebActivity(activity, url);
    }

    private void onLinkTapped(View view, String url) {
        startWebActivity(activity, url);
    }

    /**
     * Empty strings open nothing. Otherwise the ad is cached under a new id, so WebViewActivity
     * can find it through identify_id, and md5 is passed as load_url. FLAG_ACTIVITY_NEW_TASK lets
     * the start work from any Context. Exceptions are logged, not thrown.
     */
    private void startWebActivity(Context activity, String md5) {
        try {
            if (TextUtils.isEmpty(md5)) {
                return;
            }

            String identifyId = IdGenerator.generateId();
            AdInfoCache.addEntry(identifyId, adInfo);

            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify_id", identifyId);
            intent.putExtra("load_url", md5);
            intent.putExtra("config", "mimosdk_adfeedback");
            activity.startActivity(intent);
            Logger.info(TAG, "startWebActivity");
        } catch (Exception e) {
            Logger.error(TAG, "showWebActivity", e);
        }
    }

    /**
     * Reuses one animator. A running animation is cancelled first, then the animator is prepared
     * on the new view and started. Big-style templates skip the animation.
     */
    private void startButtonAnimation(View buttonView) {
        if (buttonView == null) {
            return;
        }

        // big-style buttons are not animated
        if (templateType.isButtonBigStyle()) {
            return;
        }
        if (buttonAnimator != null && buttonAnimator.isRunning()) {
            buttonAnimator.cancel();
        }
        if (buttonAnimator == null) {
            buttonAnimator = new ButtonAnimator(false);
        }
        buttonAnimator.prepare(buttonView);
        buttonAnimator.start();
    }

    // accessors for CloseButtonRunnable and CloseButtonClickListener
    public static InterstitialTemplateView getTemplateView(InterstitialUIControllerNew controller) {
        // Used by CloseButtonRunnable, which returns early when this is null.
        return controller.templateView;
    }

    public static void runCloseAd(InterstitialUIControllerNew controller) {
        controller.closeAd();
    }

    /**
     * Returns a new listener on each call, and each one forwards its view to onAdClicked.
     */
    public View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClicked(view);
            }
        };
    }

    /**
     * Teardown, called from the lifecycle callback when the host activity is destroyed. It
     * releases the video, dismisses a showing popup, stops click handling and cancels the delayed
     * close-button task. It clears full screen only if this class set it, then drops the activity.
     */
    public void destroy() {
        Logger.debug(TAG, "destroy");

        isVideoPlaying = false;
        if (videoPlayer != null) {
            videoPlayer.release();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (clickTracker != null) {
            clickTracker.destroy();
        }

        if (mainHandler != null) {
            // Passing null removes every pending callback and message, including the close-button
            // task.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (fullScreenFlagApplied && activity != null) {

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // After this the controller holds no activity, so a later showAd must supply one again.
        this.activity = null;
    }

    /**
     * Fills the flipper with two icon views of the same local icon and flips between them every
     * FLIP_INTERVAL_MS. Existing children are removed first, so repeated calls do not pile up
     * views.
     */
    public void setupAppIconFlipper(ViewFlipper appIconFlipper, int radius, View.OnClickListener clickListener) {
        if (appIconFlipper != null) {
            appIconFlipper.setOnClickListener(clickListener);

            appIconFlipper.removeAllViews();
            for (int i = 0; i < 2; i++) {
                MimoTemplateAppIconView view = MimoTemplateAppIconView.fromParent(appIconFlipper);
                view.setIcon(adInfo.getIconLocalPath(), radius);
                appIconFlipper.addView(view);
            }

            final int ICON_FLIPPER_INTERVAL = FLIP_INTERVAL_MS;
            appIconFlipper.setFlipInterval(ICON_FLIPPER_INTERVAL);
            appIconFlipper.startFlipping();
        }
    }
}
