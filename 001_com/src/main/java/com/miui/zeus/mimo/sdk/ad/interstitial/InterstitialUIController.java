/*
 * Shows an interstitial ad in a full-screen popup over a host Activity's content view, filling a
 * template with either a video player or an image plus text fields. show stores the listener and
 * activity, registers application-wide lifecycle callbacks, builds the popup and template, then
 * shows the popup. The popup's attach and detach callbacks drive the show and close notifications
 * and event tracking. Video binding and image binding run through ThreadUtils.runOnMainThread, and
 * the image close button is revealed later through a main-looper Handler. Fields such as adInfo,
 * templateView, container and videoView are written by these tasks and read by the click, close,
 * lifecycle and destroy paths.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.AdEventTracker;
import com.miui.zeus.mimo.sdk.ThreadUtils;
import com.miui.zeus.mimo.sdk.AdClickHandler;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.AnalyticsReporter;
import com.miui.zeus.mimo.sdk.TemplateTypeMapper;
import com.miui.zeus.mimo.sdk.PopupContainerView;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.BitmapOptionsFactory;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.TapClickHelper;
import com.miui.zeus.mimo.sdk.OnTapClickListener;

import java.io.File;

public class InterstitialUIController {

    private static final String TAG = "InterstitialUIController";
    /**
     * Set by the video bridge callbacks and cleared in destroy; the lifecycle callbacks read it to
     * decide whether a resume should start playback or a pause should pause it.
     */
    private boolean isVideoPlaying = false;
    private Activity activity;

    private View rootView;
    private PopupContainerView popupWindow;
    private BaseAdInfo adInfo;
    private View templateView;
    private EventRecordRelativeLayout container;
    private InterstitialVideoView videoView;
    private InterstitialAd.InterstitialAdInteractionListener adListener;
    /**
     * True only when this controller added FLAG_FULLSCREEN to the host window, so destroy clears
     * the flag only then and leaves a host that was already fullscreen as it was.
     */
    private boolean fullScreenFlagSet = false;
    private final AdEventTracker<BaseAdInfo> feedbackReporter;
    private final AdClickHandler<BaseAdInfo> clickTracker;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Guards against registering callbacks twice; only unregisterLifecycleCallbacks sets it back
     * to false.
     */
    private boolean lifecycleRegistered = false;
    /**
     * Bound to the main looper so the delayed close-button reveal runs on the UI thread; destroy
     * removes every pending task posted to it.
     */
    private final Handler mainHandler;

    /**
     * The click handler is built on the same feedbackReporter, so clicks it handles and events
     * from trackAdEvent report through one tracker.
     */
    public InterstitialUIController() {
        Context context = SdkGlobals.getAppContext();
        this.feedbackReporter = new AdEventTracker<>(context, "mimosdk_adfeedback");
        this.clickTracker = new AdClickHandler<>(context, feedbackReporter);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private void registerLifecycleCallbacks() {
        if (lifecycleRegistered) {
            return;//registered
        }
        lifecycleRegistered = true;
        Application application = (Application) SdkGlobals.getAppContext();
        if (application == null) {
            Logger.error(TAG, "registerActivityLifecycleCallbacks application == null");
            return;
        }
        // Activities are matched by canonical class name captured here, so any instance of the
        // host's class, including a recreated one, triggers the resume, pause and destroy handling
        // below.
        final String activityClassName = activity.getClass().getCanonicalName();
        // The callbacks object is built only when none exists; unregister nulls it, so the next
        // registration builds a fresh one that captures the new host's class name.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Nothing to do until a video view is bound, and image ads have no playback to
                    // resume.
                    if (videoView == null || !adInfo.isVideoAd()) {
                        return;
                    }
                    // Restarts the video only if it is not already playing, so returning to the
                    // host continues the ad without a second start.
                    if (!isVideoPlaying && TextUtils.equals(activityClassName, activity.getClass().getCanonicalName())) {
                        videoView.startPlayback();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (videoView == null || !adInfo.isVideoAd()) {
                        return;
                    }
                    // Mirrors the resume case: pauses only a video that is playing, so a pause
                    // after the video ended does nothing.
                    if (isVideoPlaying && TextUtils.equals(activityClassName, activity.getClass().getCanonicalName())) {
                        videoView.pausePlayback();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Destroying any activity of the host's class tears the whole controller down,
                    // dismissing the popup and dropping delayed tasks.
                    if (TextUtils.equals(activityClassName, activity.getClass().getCanonicalName())) {
                        destroy();
                    }
                }
            };
        }

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * The popup is created before the template tasks run, because the video task and the close
     * paths call into popupWindow.
     */
    private void setupAdViews() {
        createPopupWindow();
        setupTemplate();
    }

    private void createPopupWindow() {
        // The popup is created once and reused on later shows; its listener ties window attach to
        // onAdShow and detach to unregistering and onAdDismiss, so show and close reports follow
        // the window rather than the calls that open or close it.
        if (popupWindow == null) {
            popupWindow = new PopupContainerView(SdkGlobals.getAppContext());
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideDismiss(false);//don't dismiss when click outside
            popupWindow.setOnWindowListener(new PopupContainerView.WindowListener() {
                @Override
                public void onWindowAttached(PopupContainerView popupContainerView) {
                    onAdShow();
                }

                @Override
                public void onWindowDetached(PopupContainerView popupContainerView) {
                    unregisterLifecycleCallbacks();
                    onAdDismiss();
                }
            });
        }
    }

    private void setupTemplate() {
        // The layout is chosen from the ad's template type; show later checks the inflated
        // templateView for null and sets it as the popup content.
        int templateViewId = TemplateTypeMapper.toTemplateId(adInfo.getTemplateType());
        templateView = ViewUtils.inflateView(SdkGlobals.getAppContext(), templateViewId);
        if (adInfo.isVideoAd()) {
            handleVideoAd();
        } else {
            handleImageAd();
        }
    }

    /**
     * Masks the window flags with FLAG_FULLSCREEN: with flags 0x400 the result equals 0x400 and
     * the window counts as fullscreen, with flags 0 it does not.
     */
    private boolean checkFullScreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Binds the video template and forwards playback events to the ad listener.
     */
    private class VideoAdRenderTask implements Runnable {

        /**
         * Binds the container and video view from the template, switches the host to fullscreen if
         * needed, then hands the ad and a playback bridge to the video view.
         */
        @Override
        public void run() {
            container = (EventRecordRelativeLayout) ViewUtils.findView(templateView, ResourceUtils.getViewId("mimo_interstitial_ad_container"));
            videoView = (InterstitialVideoView) ViewUtils.findView(templateView, ResourceUtils.getViewId("mimo_interstitial_videoview"));

            // The flag is recorded only when this task sets fullscreen, so destroy undoes its own
            // change and nothing else.
            if (!checkFullScreen()) {
                fullScreenFlagSet = true;
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            videoView.setAdInfo(adInfo);
            videoView.setInterstitialMediaController(new VideoPlaybackBridge(this));
            // A back-press listener stays on the popup while the video plays; onVideoEnd clears it
            // again.
            popupWindow.setBackPressListener();

        }

        /**
         * Routes the video view's clicks and close to the controller and mirrors play state into
         * isVideoPlaying before telling the ad listener, so the lifecycle callbacks see the
         * current state.
         */
        class VideoPlaybackBridge implements InterstitialVideoView.InterstitialListener {
            final VideoAdRenderTask renderTask;

            public VideoPlaybackBridge(VideoAdRenderTask task) {
                this.renderTask = task;
            }

            @Override
            public void onAdClick(View v) {
                InterstitialUIController.this.onAdClick(v);
            }

            @Override
            public void onCloseClick() {
                // Goes through closeAd, which cancels the popup only while it is showing; the
                // detach callback then reports the close.
                InterstitialUIController.this.closeAd();
            }

            @Override
            public void onVideoStart() {
                isVideoPlaying = true;
                if (adListener != null) {
                    adListener.onVideoStart();
                }
            }

            @Override
            public void onVideoPause() {
                isVideoPlaying = false;
                if (adListener != null) {
                    adListener.onVideoPause();
                }
            }

            @Override
            public void onVideoResume() {
                isVideoPlaying = true;
                if (adListener != null) {
                    adListener.onVideoResume();
                }
            }

            @Override
            public void onVideoEnd() {
                isVideoPlaying = false;
                // Once playback finishes the popup's back-press listener is removed.
                popupWindow.clearBackPressListener();
                if (adListener != null) {
                    adListener.onVideoEnd();
                }
            }
        }
    }

    /**
     * Shows the close button once the configured delay has passed.
     */
    private class CloseButtonRevealTask implements Runnable {

        /**
         * Reads the controller's templateView when the delay expires and returns if there is none;
         * otherwise it shows the close button, swaps in the mimo_template_close drawable in dark
         * mode, and makes a tap close the ad.
         */
        @Override
        public void run() {
            View templateView = InterstitialUIController.this.templateView;
            if (templateView == null) {
                return;
            }

            ImageView closeButton = (ImageView) ViewUtils.findView(templateView, ResourceUtils.getViewId("mimo_interstitial_close_img"));
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
                if (SystemInfoUtils.isDarkMode(closeButton.getContext())) {
                    closeButton.setImageBitmap(BitmapFactory.decodeResource(closeButton.getContext().getResources(), ResourceUtils.getDrawableId("mimo_template_close")));
                }
                TapClickHelper.setOnTapClickListener(closeButton, new CloseButtonClickListener());
            }
        }

        class CloseButtonClickListener implements OnTapClickListener {

            private static final String TAG = InterstitialUIController.TAG;

            @Override
            public void onClickSafe(View v) {
                // Closing goes through closeAd, so a second tap after the popup is gone does
                // nothing.
                Logger.info(TAG, "CloseButtonClickListener onClick");
                //click close button
                InterstitialUIController.this.closeAd();
            }
        }
    }

    private void handleVideoAd() {
        Logger.info(TAG, "handleVideoAd");
        // No close-button reveal is scheduled for video ads; closing comes from the video view
        // through onCloseClick.
        ThreadUtils.runOnMainThread(new VideoAdRenderTask());
    }

    private void handleImageAd() {
        Logger.info(TAG, "handleImageAd");
        final String imgLocalPath = adInfo.getImgLocalPath();
        // TextUtils.isEmpty treats both null and an empty path as missing, which leads to the
        // branch that sets templateView to null.
        if (!TextUtils.isEmpty(imgLocalPath)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Each lookup passes a click area type for the view; onAdClick later asks
                    // ViewUtils for the tapped view's area type to decide whether and how the
                    // click counts.
                    container = (EventRecordRelativeLayout) ViewUtils.findView(templateView, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
                    final ImageView pictureView = (ImageView) ViewUtils.findView(templateView,
                            ResourceUtils.getViewId("mimo_interstitial_ad_picture_view"), ClickAreaType.TYPE_PICTURE);
                    final TextView admarkTxtView = (TextView) ViewUtils.findView(templateView,
                            ResourceUtils.getViewId("mimo_interstitial_tv_adMark"), ClickAreaType.TYPE_ADMARK);

                    final TextView dnButtonTxtView = (TextView) ViewUtils.findView(templateView,
                            ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);

                    final TextView summaryTxtView = (TextView) ViewUtils.findView(templateView,
                            ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);

                    final TextView brandTxtView = (TextView) ViewUtils.findView(templateView,
                            ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);

                    if (pictureView != null) {
                        if (templateView != null) {
                            // The template stays invisible until the image loads or fails, so it
                            // is not shown with an empty picture.
                            templateView.setVisibility(View.INVISIBLE);
                        }

                        // Glide reads the file directly with memory and disk caching off, so each
                        // show decodes the current file; both callbacks return false so Glide
                        // keeps its default handling of the result.
                        Glide.with(activity)
                                .load(new File(imgLocalPath))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                        try {
                                            if (pictureView != null) {
                                                // On a Glide failure the file is decoded directly
                                                // with BitmapFactory, and the template is revealed
                                                // either way.
                                                pictureView.setImageBitmap(BitmapFactory.decodeFile(imgLocalPath, BitmapOptionsFactory.create()));
                                            }
                                            if (templateView != null) {
                                                templateView.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                        try {
                                            if (templateView != null) {
                                                templateView.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        return false;
                                    }
                                }).into(pictureView);
                    }

                    if (admarkTxtView != null) {
                        admarkTxtView.setText(adInfo.getAdMark());
                    }
                    if (dnButtonTxtView != null) {
                        dnButtonTxtView.setText(adInfo.getButtonName());
                        ViewUtils.truncateTextWhenLaidOut(dnButtonTxtView);
                    }
                    if (summaryTxtView != null) {
                        summaryTxtView.setText(adInfo.getSummary());
                    }
                    if (brandTxtView != null) {
                        brandTxtView.setText(adInfo.getBrand());
                    }
                    // Each view gets its own listener from createClickListener; all of them call
                    // onAdClick with the tapped view, whose area type then picks the click
                    // behaviour. Null views are skipped by setClickListener.
                    setClickListener(container, createClickListener());
                    setClickListener(pictureView, createClickListener());
                    setClickListener(admarkTxtView, createClickListener());
                    setClickListener(dnButtonTxtView, createClickListener());
                    setClickListener(summaryTxtView, createClickListener());
                    setClickListener(brandTxtView, createClickListener());

                }
            });
            // The close-button delay is multiplied by 1000 to get milliseconds, e.g. a delay of 3
            // posts the reveal 3000 ms later; posting on mainHandler lets destroy cancel it.
            mainHandler.postDelayed(new InterstitialUIController.CloseButtonRevealTask(), adInfo.getInterstitialAdCloseButtonDelay() * 1000);
        } else {
            // show reports the failure once it finds no template view.
            templateView = null;
        }
    }

    /**
     * Views missing from the template come back null and are skipped.
     */
    private void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void closeAd() {
        Logger.info(TAG, "closeAd");
        // Cancels only a showing popup, so repeated close requests after the first are no-ops.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.cancel();
        }
    }

    /**
     * Clicks also send the container's recorded view event info, so container must already be
     * bound by a render task; other events send only the ad info.
     */
    private void trackAdEvent(AdEvent event) {

        Logger.info(TAG, "trackAdEvent ", event.name(), ",", event.value());
        if (event == AdEvent.CLICK) {
            feedbackReporter.trackEvent(event, adInfo, container.getViewEventInfo());
        } else {
            feedbackReporter.trackEvent(event, adInfo);
        }

    }

    /**
     * Runs from the popup's attach callback: the listener hears first, then a VIEW event and a
     * LOAD diagnosis record stamped with the current time are sent.
     */
    private void onAdShow() {
        Logger.info(TAG, "onAdShow");
        if (adListener != null) {
            adListener.onAdShow();
        }
        trackAdEvent(AdEvent.VIEW);
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "load_success", System.currentTimeMillis(), "");
    }

    /**
     * Runs from the popup's detach callback, after the lifecycle callbacks are unregistered.
     */
    private void onAdDismiss() {
        Logger.info(TAG, "onAdDismiss");
        if (adListener != null) {
            adListener.onAdClosed();
        }
        trackAdEvent(AdEvent.CLOSE);
    }

    private void onAdClick(View view) {

        // The area type of the tapped view decides both whether the click is accepted and how
        // clickTracker handles it.
        ClickAreaType clickAreaType = ViewUtils.getClickAreaType(view);

        if (!clickTracker.checkClickable(adInfo, clickAreaType)) {
            // A click the tracker rejects is dropped entirely: no CLICK event, no popup change, no
            // listener call.
            return;
        }
        Logger.info(TAG, "onAdClicked");
        clickTracker.handleAreaClick(adInfo, clickAreaType);
        trackAdEvent(AdEvent.CLICK);

        // Image ads close once a click is accepted, while video ads stay open so playback can
        // continue.
        if (popupWindow.isShowing() && !adInfo.isVideoAd()) {
            popupWindow.cancel();
        }
        if (adListener != null) {
            adListener.onAdClick();
        }
    }

    /**
     * Reports MimoAdError.ERROR_3001's code and message to the listener; with no listener only the
     * log line remains.
     */
    private void notifyRenderFailed() {
        Logger.error(TAG, "onCreateFailed");
        if (adListener != null) {
            MimoAdError error = MimoAdError.ERROR_3001;
            adListener.onRenderFail(error.ERROR_CODE, error.ERROR_MSG);
        }
    }

    public void show(Activity activity, BaseAdInfo adInfo, InterstitialAd.InterstitialAdInteractionListener adListener) {
        // The listener is stored before the null checks so a render failure can still be reported
        // when adInfo or activity is null.
        this.adListener = adListener;
        if (adInfo == null || activity == null) {
            Logger.error(TAG, "adinfo is null = " + (adInfo == null) + ", activity is null = " + (activity == null));
            notifyRenderFailed();
            return;
        }

        Logger.info(TAG, "show adInfo.upId=", adInfo == null ? "" : adInfo.getUpId());
        // Reset for each new activity, so destroy clears fullscreen only if a show on it set it.
        if (this.activity != activity) {
            this.fullScreenFlagSet = false;
        }
        this.activity = activity;

        // Callbacks are registered before views are built; each failure path below unregisters
        // them so a failed show leaves none behind.
        registerLifecycleCallbacks();
        this.adInfo = adInfo;
        adInfo.setLaunchActivity(activity);
        try {
            setupAdViews();
            // The content root is looked up on each show, from the Activity passed in.
            rootView = activity.findViewById(android.R.id.content);
            // templateView is null when the image ad had no local path; rootView is null when the
            // activity has no content view.
            if (rootView == null || templateView == null) {
                unregisterLifecycleCallbacks();
                notifyRenderFailed();
                return;
            }
            popupWindow.setContent(templateView);
            // Showing attaches the window, which fires onAdShow through the popup listener.
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            unregisterLifecycleCallbacks();
            notifyRenderFailed();
            Logger.error(TAG, "onCreateFailed", e);
        }
    }

    /**
     * Does nothing if no callbacks object exists; otherwise it unregisters, drops the object and
     * clears the guard so the next show registers anew.
     */
    public void unregisterLifecycleCallbacks() {
        Application application = (Application) SdkGlobals.getAppContext();
        if (application == null) {
            Logger.error(TAG, "unRegisterActivityLifecycleCallbacks application == null");
            return;
        }
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
            lifecycleRegistered = false;
        }
    }

    /**
     * Returns a new listener on each call; every one forwards the clicked view to onAdClick.
     */
    public View.OnClickListener createClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        };
    }


    /**
     * Stops the video, dismisses the popup, releases click handling, drops pending delayed tasks
     * and clears fullscreen only if this controller set it.
     */
    public void destroy() {
        Logger.info(TAG, "destroy");
        isVideoPlaying = false;
        if (videoView != null) {
            videoView.notifyAdClosed();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (clickTracker != null) {
            clickTracker.destroy();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (fullScreenFlagSet && activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // With activity null, the next show always sees a different activity and resets
        // fullScreenFlagSet.
        this.activity = null;
    }

}
