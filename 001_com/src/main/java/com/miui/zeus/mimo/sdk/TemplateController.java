/*
 * Fills an interstitial template's views from one ad record and moves the layout from a playing
 * state to an end-card state as the info panel reports progress. bindView pulls each child view
 * from the template view and keeps the ones later callbacks touch in fields. It sets their
 * visibility from isVideoAd and attaches click handlers, most of which forward to
 * AdInteractionListener.onAdExpose. Progress callbacks store currentPosition and duration, which
 * the skip check reads. Video end, picture end or a skip then go through handleSkipAction or
 * onVideoCompleted to either close the ad or show the end card. setMuted keeps the panel's mute
 * state and the volume button's selected state in step.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialTemplateType;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialSkipCountDownView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppIconView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

/**
 * Binds one BaseAdInfo into an InterstitialTemplateView and reacts to its video callbacks.
 * setTemplateView and setAdInfo must be called before bindView, or bindView does nothing.
 */
public class TemplateController implements VideoAdController.VideoAdListener, InterstitialInfoPanel.TemplateVideoListener {
    /**
     * Flip interval in milliseconds for the app icon flipper, applied only when setupAppIcons is
     * called with animate set to true.
     */
    private static final int FLIP_INTERVAL = 3000;
    /**
     * Reads the application context from SdkGlobals when the controller is constructed; within
     * this class it records only the SKIP event from onSkipClick.
     */
    private final AdEventTracker<BaseAdInfo> feedbackCache = new AdEventTracker<>(SdkGlobals.getAppContext(),
            "mimosdk_adfeedback");
    private ImageView volumeBtn;
    private ProgressBar progressBar;
    private InterstitialTemplateView templateView;
    private InterstitialInfoPanel videoView;
    private InterstitialSkipCountDownView skipCountDownView;
    private ImageView closeBtn;
    private MimoTemplateScoreView scoreView;
    private ImageView videoBackground;
    private ViewGroup bottomContent;
    private ViewFlipper appIconFlipper;
    private TextView downloadButton;
    private ViewGroup imageVideoContainer;
    private ViewGroup adContainer;
    private AdInteractionListener listener;
    private InterstitialTemplateType templateType;
    private boolean isVideoAd;
    /**
     * Both values come from onVideoProgress and are treated as milliseconds here: compared with
     * 1000 and 5 * 1000, and divided by 1000.0 to get seconds.
     */
    private long currentPosition;
    private long duration;
    /**
     * Set from outside through setCachedBitmap or lazily by loadBitmap; once it is non-null,
     * loadBitmap returns it without decoding again.
     */
    private Bitmap cachedBitmap;
    /**
     * Animates the download button; showEndCard cancels it and clears the field so a later
     * trackExposure builds a new one.
     */
    private ButtonAnimator exposureTracker;
    private BaseAdInfo adInfo;

    /**
     * Always false for non-video ads; otherwise adInfo decides, given 5 and a flag that turns true
     * once playback passes 5000 ms (position 4000 gives false, 6000 gives true).
     */
    private boolean canShowSkipButton() {
        if (!isVideoAd) {
            return false;
        }
        return adInfo != null
                && adInfo.isShowSkipButton(currentPosition, duration, 5,
                currentPosition > 5 * 1000);
    }

    /**
     * Any skip mode other than 0, or a non-video ad, goes to onVideoCompleted and the end card.
     * Both onSkipClick and onVideoEnd come here, so in mode 0 even a natural end closes the ad.
     */
    private void handleSkipAction() {
        // Skip mode 0 closes the ad directly instead of showing the end card.
        if (BaseAdInfo.getSkipMode(adInfo, 5) == 0 && isVideoAd) {
            if (videoView != null) {
                videoView.stop();
                videoView.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onAdClose();
            }
        } else {
            onVideoCompleted();
        }
    }

    /**
     * Does nothing for non-video ads, so a picture ad that completes keeps its current layout.
     */
    private void stopVideoAndShowEnd() {
        if (videoView != null && isVideoAd) {
            videoView.stop();
            showEndCard();
        }
    }

    /**
     * Needs templateView to be non-null for the rounding radius; it is reached only from callbacks
     * that bindView registers after checking it. It rebuilds the icons with flipping stopped and
     * detaches imageVideoContainer from adContainer, so the video area leaves the layout rather
     * than only being hidden.
     */
    private void showEndCard() {
        setupAppIcons(appIconFlipper, templateView.getAppIconRoundingRadius(), false, createClickListener());
        if (exposureTracker != null) {
            exposureTracker.cancel();
            exposureTracker = null;
        }
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        if (volumeBtn != null) {
            volumeBtn.setVisibility(View.GONE);
        }
        if (skipCountDownView != null) {
            skipCountDownView.setVisibility(View.GONE);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
        }
        if (scoreView != null) {
            scoreView.setVisibility(View.VISIBLE);
        }
        if (videoBackground != null) {
            videoBackground.setVisibility(View.VISIBLE);
        }
        if (adContainer != null && imageVideoContainer != null) {
            adContainer.removeView(imageVideoContainer);
        }
    }

    /**
     * adInfo is used without a null check here. With rewardAutoSkip, completion also reports
     * onAdExpose with a null view, so listeners must accept null.
     */
    private void onVideoCompleted() {
        if (listener != null) {
            listener.onVideoEnd();
        }
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
        stopVideoAndShowEnd();
        if (adInfo.rewardAutoSkip() && listener != null) {
            listener.onAdExpose(null);
        }
    }

    private void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Each call returns a new handler that reads the listener field at click time, so calling
     * setListener after bindView still takes effect.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdExpose(view);
                }
            }
        };
    }

    /**
     * Decodes the local image once. Video ads cache the decoded bitmap, and GH templates cache a
     * blurred copy in its place. Other picture-ad templates cache nothing and get null unless
     * setCachedBitmap supplied one. A decode exception is swallowed and leaves the cache
     * unchanged.
     */
    private Bitmap loadBitmap() {
        if (cachedBitmap == null) {
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeFile(adInfo.getImgLocalPath(),
                        BitmapOptionsFactory.create());
                if (isVideoAd) {
                    cachedBitmap = bitmap;
                }
                if (templateType == InterstitialTemplateType.TEMPLATE_GH
                        || templateType == InterstitialTemplateType.TEMPLATE_DEFAULT_GH) {
                    cachedBitmap = BitmapBlurHelper.blur(bitmap);
                }
            } catch (Exception e) {
            }
        }
        return cachedBitmap;
    }

    /**
     * Slides the view up from one full height of itself below its place over 330 ms. The view is
     * made visible first, because an animation on a GONE view is not drawn.
     */
    private void animateIn(View view) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(330);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Skipped for big-style buttons; templateType must already be set, which bindView does before
     * calling this. One ButtonAnimator is reused, and any run still in progress is canceled before
     * it is prepared again.
     */
    private void trackExposure(View button) {
        if (button == null || templateType.isButtonBigStyle()) {
            return;
        }

        if (exposureTracker != null && exposureTracker.isRunning()) {
            exposureTracker.cancel();
        }

        if (exposureTracker == null) {
            exposureTracker = new ButtonAnimator(false);
        }

        exposureTracker.prepare(button);
        exposureTracker.play();
    }

    public void setTemplateView(InterstitialTemplateView view) {
        this.templateView = view;
    }

    public void setAdInfo(BaseAdInfo info) {
        this.adInfo = info;
    }

    public void setCachedBitmap(Bitmap bitmap) {
        this.cachedBitmap = bitmap;
    }

    public void setListener(AdInteractionListener callback) {
        this.listener = callback;
    }

    /**
     * templateType and isVideoAd are computed first because loadBitmap, trackExposure and the
     * visibility choices below read them. The template stays hidden until the posted runnable runs
     * after the current pass of the container's message queue. That runnable applies the size for
     * the resource type and only then shows the template.
     */
    public void bindView() {
        if (adInfo == null || templateView == null) {
            return;
        }

        templateView.setVisible(false);

        templateType = InterstitialTemplateType.typeOf(adInfo);
        isVideoAd = AdTemplateChecker.isCdInterstitial(adInfo);
        imageVideoContainer = templateView.getImageVideoContainer();
        adContainer = templateView.getAdContainer();
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (templateView != null) {
                    templateView.applyResTypeSize(InterstitialResType.typeOf(adInfo));
                    templateView.setVisible(true);
                }
            }
        });

        volumeBtn = templateView.getVolumeBtnView();
        if (volumeBtn != null) {
            volumeBtn.setVisibility(View.VISIBLE);
        }

        progressBar = templateView.getVideoProgressView();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        videoView = templateView.getVideoView();
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setTemplateVideoListener(this);
            videoView.setOnVideoAdListener(this);
            // Loops only when isVideoAd is false; a video ad plays once and then reaches
            // onVideoEnd.
            videoView.setLooping(!isVideoAd);
            videoView.setAdInfo(adInfo);
        }

        skipCountDownView = templateView.getSkipCountDownView();
        if (skipCountDownView != null) {
            // Kept hidden until the first onVideoProgress makes it visible with a countdown.
            skipCountDownView.setVisibility(View.GONE);
            skipCountDownView.setOnItemClickListener(new InterstitialSkipCountDownView.OnItemClickListener() {
                @Override
                public void onCountDownClick(View view) {
                    createClickListener().onClick(view);
                }

                @Override
                public void onSkipClick(View view) {
                    // Before skipping is allowed, a tap on the skip area counts as an ad click
                    // instead.
                    if (canShowSkipButton()) {
                        handleSkipAction();
                        feedbackCache.trackEvent(AdEvent.SKIP, adInfo);
                        return;
                    }
                    if (listener != null) {
                        listener.onAdExpose(view);
                    }
                }
            });
        }

        closeBtn = templateView.getCloseBtnView();
        if (closeBtn != null) {
            // In dark mode the close button gets a different drawable resource decoded from the
            // app's resources.
            if (SystemInfoUtils.isDarkMode(closeBtn.getContext())) {
                closeBtn.setImageBitmap(BitmapFactory.decodeResource(closeBtn.getContext().getResources(),
                        ResourceUtils.getDrawableId("mimo_template_close")));
            }
            // The close button and score are hidden while a video plays; showEndCard makes them
            // visible.
            closeBtn.setVisibility(isVideoAd ? View.GONE : View.VISIBLE);
        }

        scoreView = templateView.getScoreView();
        if (scoreView != null) {
            scoreView.setScore(adInfo.getAppRatingScore(), adInfo.getAppCommentNum());
            scoreView.setVisibility(isVideoAd ? View.GONE : View.VISIBLE);
        }

        videoBackground = templateView.getVideoBackgroundView();
        if (videoBackground != null) {
            videoBackground.setImageBitmap(loadBitmap());
            // INVISIBLE keeps the background's layout space during video, so revealing it in
            // showEndCard does not shift other views.
            videoBackground.setVisibility(isVideoAd ? View.INVISIBLE : View.VISIBLE);
        }

        bottomContent = templateView.getBottomContentView();
        if (bottomContent != null) {
            // onVideoProgress slides this in with animateIn once playback reaches 1000 ms.
            bottomContent.setVisibility(View.GONE);
        }

        appIconFlipper = templateView.getAppIconView();
        if (appIconFlipper != null) {
            setupAppIcons(appIconFlipper, templateView.getAppIconRoundingRadius(), true, createClickListener());
        }

        downloadButton = templateView.getDownloadView();
        if (downloadButton != null) {
            downloadButton.setText(adInfo.getButtonName());
            trackExposure(downloadButton);
        }

        TextView brandView = templateView.getBrandView();
        if (brandView != null) {
            brandView.setVisibility(TextUtils.isEmpty(adInfo.getTemplateAppName()) ? View.GONE : View.VISIBLE);
            brandView.setText(adInfo.getTemplateAppName());
        }

        TextView summaryView = templateView.getSummaryView();
        if (summaryView != null) {
            summaryView.setVisibility(TextUtils.isEmpty(adInfo.getSummary()) ? View.GONE : View.VISIBLE);
            summaryView.setText(adInfo.getSummary());
        }

        MimoTemplateAppInfoView appInfoView = templateView.getAppInfoView();
        if (appInfoView != null) {
            appInfoView.setAppInfo(adInfo.getTotalDownloadNum(), adInfo.getApkSize());
        }

        MimoTemplateMarkView markView = templateView.getMarkView();
        if (markView != null) {
            markView.setMark(adInfo.getAppTags());
        }

        // Looks up the score view again and overwrites the score set above. TEMPLATE_8_HORIZONTAL
        // drops the comment count. This local variable shadows the scoreView field.
        MimoTemplateScoreView scoreView = templateView.getScoreView();
        if (scoreView != null) {
            if (templateType == InterstitialTemplateType.TEMPLATE_8_HORIZONTAL) {
                scoreView.setScore(adInfo.getAppRatingScore(), null);
            } else {
                scoreView.setScore(adInfo.getAppRatingScore(), adInfo.getAppCommentNum());
            }
        }

        TextView dspView = templateView.getDspView();
        if (dspView != null) {
            dspView.setText(adInfo.getAdMarkSpannable());
        }

        MimoTemplateFiveElementsView fiveElementsView = templateView.getFiveElementsView();
        if (fiveElementsView != null) {
            fiveElementsView.setVisibility(adInfo.isUseAppElements() ? View.VISIBLE : View.GONE);

            String appName = null;
            fiveElementsView.setAppElements(appName, adInfo.getAppDeveloper(), adInfo.getAppVersion(),
                    adInfo.getAppPrivacy(), adInfo.getAppPermission(), templateType == InterstitialTemplateType.TEMPLATE_GH,
                    templateType.isFiveElementsHasShadowLayer(!adInfo.isVerticalAd()));
            fiveElementsView.setOnItemClickListener(new MimoTemplateFiveElementsView.FiveElementsClickListener() {
                @Override
                public void onPrivacyClick(View view, String url) {
                    if (listener != null) {
                        listener.onAdClick(view, url);
                    }
                }

                @Override
                public void onPermissionClick(View view, String url) {
                    if (listener != null) {
                        listener.onAdReport(view, url);
                    }
                }
            });
        }

        // Stops playback before reporting the close, so the panel does not keep playing behind a
        // closed ad.
        setClickListener(closeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView != null) {
                    videoView.stop();
                }
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });

        setClickListener(volumeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView != null) {
                    // Toggles from the panel's current muted flag; setMuted then updates the panel
                    // and the button together.
                    setMuted(!videoView.muted);
                }
            }
        });

        // Every content area reports a tap as onAdExpose with the tapped view.
        setClickListener(videoBackground, createClickListener());
        setClickListener(imageVideoContainer, createClickListener());
        setClickListener(adContainer, createClickListener());
        setClickListener(templateView.getBottomContentView(), createClickListener());
        setClickListener(downloadButton, createClickListener());
        setClickListener(appIconFlipper, createClickListener());
        setClickListener(brandView, createClickListener());
        setClickListener(summaryView, createClickListener());
        setClickListener(dspView, createClickListener());
    }

    @Override
    public void onVideoClick(View view) {
        if (listener != null) {
            listener.onAdExpose(view);
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        setMuted(mute);
    }

    @Override
    public void onVideoProgress(int position, int total) {
        // The countdown is the remaining time rounded to whole seconds and clamped at zero: total
        // 15000 and position 4400 leave 10600 ms, which gives "11".
        currentPosition = position;
        duration = total;

        String countDown = String.valueOf(Math.round((double) Math.round(Math.max(total - position, 0) / 1000.0)));

        if (skipCountDownView != null) {
            // The skip button state is checked again on every tick, so it appears as soon as
            // canShowSkipButton turns true.
            if (canShowSkipButton()) {
                skipCountDownView.showSkip();
            } else {
                skipCountDownView.hideSkip();
            }
            skipCountDownView.setCountDown(countDown);
            skipCountDownView.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            // Integer percentage: position 4400 of 15000 gives 440000 / 15000 = 29.
            progressBar.setProgress(position * 100 / total);
        }

        // animateIn makes bottomContent VISIBLE, so the GONE check lets the slide-in run only
        // once.
        if (position >= 1000 && bottomContent != null
                && bottomContent.getVisibility() == View.GONE) {
            animateIn(bottomContent);
        }
    }

    @Override
    public void onVideoEnd() {
        // A natural end takes the same path as a skip, so skip mode decides between closing and
        // showing the end card.
        handleSkipAction();
    }

    @Override
    public void onVideoStart() {
        // Resetting the position makes the more-than-5000 ms skip condition start over if playback
        // restarts.
        currentPosition = 0;
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        if (listener != null) {
            listener.onVideoResume();
        }
    }

    @Override
    public void onPicEnd() {
        // For picture content this notifies the listener and fills the progress bar;
        // stopVideoAndShowEnd does nothing unless isVideoAd is true.
        onVideoCompleted();
    }

    @Override
    public void onCreateViewSuccess() {
    }

    @Override
    public void onVideoError() {
    }

    @Override
    public void onCreateViewFailed() {
    }

    @Override
    public void onVolumeChanged(boolean mute) {
        setMuted(mute);
    }

    @Override
    public void onPicMode() {
        // The volume button is hidden in picture mode.
        if (volumeBtn != null) {
            volumeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A selected volume button means sound is on, so the button is selected when mute is false.
     */
    public void setMuted(boolean mute) {
        if (videoView != null) {
            videoView.setMute(mute);
        }
        if (volumeBtn != null) {
            volumeBtn.setSelected(!mute);
        }
    }

    /**
     * Replaces any previous children with two icon views built from the same local icon path. When
     * animate is true it flips between them every FLIP_INTERVAL ms; otherwise flipping stops.
     * adInfo must be set before this is called.
     */
    public void setupAppIcons(ViewFlipper iconFlipper, int radius, boolean animate, View.OnClickListener clickListener) {
        if (iconFlipper != null) {
            iconFlipper.setOnClickListener(clickListener);
            iconFlipper.removeAllViews();

            for (int i = 0; i < 2; i++) {
                MimoTemplateAppIconView iconView = MimoTemplateAppIconView.fromParent(iconFlipper);
                iconView.setIcon(adInfo.getIconLocalPath(), radius);
                iconFlipper.addView(iconView);
            }

            if (animate) {
                iconFlipper.setFlipInterval(FLIP_INTERVAL);
                iconFlipper.startFlipping();
            } else {
                iconFlipper.stopFlipping();
            }
        }
    }
}
