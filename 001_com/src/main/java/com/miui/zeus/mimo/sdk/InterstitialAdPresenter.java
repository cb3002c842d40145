/*
 * Presents an interstitial ad that plays a video and wraps it with a countdown, volume toggle,
 * close button and clickable brand, summary, icon and button views. The owner first calls
 * initTemplateView to inflate and wire the layout, then bindAdInfo and setMuted, and sets a
 * playback listener to receive clicks and lifecycle events. The presenter registers itself as the
 * video view's listener, so progress, end, picture and volume callbacks flow back here. Those
 * callbacks update the countdown and the skip state, and close or end the ad through
 * onCloseRequested and onVideoEnded.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.BitmapUtil;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

public class InterstitialAdPresenter implements VideoAdController.VideoAdListener {
    private ImageView closeButton;
    private Context context;
    private TextView countDownText;
    private ViewGroup countDownContainer;
    private ViewGroup imageContainer;
    /**
     * Last reported playback position; shouldShowSkipButton compares it with 5000, and
     * onVideoStart resets it to zero.
     */
    private long currentPosition;
    private TextView downloadButton;
    private TextView dspView;
    private AdEventTracker<BaseAdInfo> feedbackReporter;
    private ImageView iconView;
    private InterstitialVideoView.InterstitialListener playbackListener;
    private View rootView;
    private int screenWidth;
    private TextView summaryView;
    private TextView titleView;
    private long videoDuration;
    private InterstitialVideoView videoView;
    private ImageView volumeButton;
    private BaseAdInfo adInfo;

    public InterstitialAdPresenter(Context context, InterstitialVideoView videoView, BaseAdInfo adInfo) {
        this.context = context;
        this.videoView = videoView;
        this.adInfo = adInfo;
        // Skip events from the countdown button are reported through this tracker under the
        // "mimosdk_adfeedback" key.
        feedbackReporter = new AdEventTracker<>(this.context, "mimosdk_adfeedback");
    }

    /**
     * Optional views may be absent from some template layouts, so a null view is skipped and not
     * bound.
     */
    private void bindClickListener(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    /**
     * Each content view gets its own listener instance, and each one forwards the tapped view to
     * onAdClick.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playbackListener != null) playbackListener.onAdClick(view);
            }
        };
    }

    /**
     * Tells the listener the video ended, then switches to the end page. If the ad asks for an
     * automatic skip, it also fires a click with a null view, so the listener must accept null.
     */
    private void onVideoEnded() {
        if (playbackListener != null) playbackListener.onVideoEnd();
        stopVideo();
        if (adInfo.rewardAutoSkip()) {
            if (playbackListener != null) playbackListener.onAdClick(null);
        }
    }

    /**
     * Screen templates keep their current state; other templates pause, mark playback complete and
     * show the end page, in that order.
     */
    private void stopVideo() {
        if (videoView != null && !AdTemplateChecker.isScreenTemplate(adInfo)) {
            videoView.pausePlayback();
            videoView.completePlayback();
            videoView.showEndPage();
        }
    }

    /**
     * Screen templates never show the skip option. Otherwise the decision goes to BaseAdInfo,
     * which also gets a flag for whether more than 5000 has played; for example, position 6200
     * passes true and position 4000 passes false.
     */
    private boolean shouldShowSkipButton() {
        boolean pastFiveSeconds = false;
        if (AdTemplateChecker.isScreenTemplate(adInfo)) {
            return false;
        }
        BaseAdInfo baseAdInfo = adInfo;
        if (baseAdInfo != null) {
            long position = this.currentPosition;
            long duration = this.videoDuration;
            if (position > 5000) {
                pastFiveSeconds = true;
            }
            if (baseAdInfo.isShowSkipButton(position, duration, 5L, pastFiveSeconds)) return true;
        }
        return false;
    }

    /**
     * With skip mode 0 on a non-screen template, the video is paused and hidden and only a close
     * is reported. Any other mode, or a screen template, goes through onVideoEnded instead, which
     * shows the end page.
     */
    private void onCloseRequested() {
        if (BaseAdInfo.getSkipMode(adInfo, 5) == 0
                && !AdTemplateChecker.isScreenTemplate(adInfo)) {
            if (videoView != null) {
                videoView.pausePlayback();
                videoView.setVisibility(View.GONE);
            }
            if (playbackListener != null) playbackListener.onCloseClick();
        } else {
            onVideoEnded();
        }
    }

    // Accessors used by the anonymous listeners.
    public static InterstitialVideoView getVideoView(
            InterstitialAdPresenter interstitialAdPresenter) {
        return interstitialAdPresenter.videoView;
    }

    public static boolean isSkipButtonShown(InterstitialAdPresenter interstitialAdPresenter) {
        return interstitialAdPresenter.shouldShowSkipButton();
    }

    public static void requestClose(InterstitialAdPresenter interstitialAdPresenter) {
        interstitialAdPresenter.onCloseRequested();
    }

    public static BaseAdInfo getAdInfo(InterstitialAdPresenter interstitialAdPresenter) {
        return interstitialAdPresenter.adInfo;
    }

    public static AdEventTracker getFeedbackReporter(
            InterstitialAdPresenter interstitialAdPresenter) {
        return interstitialAdPresenter.feedbackReporter;
    }

    public static InterstitialVideoView.InterstitialListener getPlaybackListener(
            InterstitialAdPresenter interstitialAdPresenter) {
        return interstitialAdPresenter.playbackListener;
    }

    /**
     * The rootView check makes this run once; later calls keep the first layout and listeners. It
     * must run before bindAdInfo and setMuted, which use these views without null checks.
     */
    public void initTemplateView(ViewGroup viewContainer) {
        if (rootView == null) {
            rootView = ViewUtils.inflateView(context, TemplateTypeMapper.getLayoutId(adInfo.getTemplateType()), viewContainer);
            screenWidth = SystemInfoUtils.getStatusBarHeight(viewContainer.getContext());
            imageContainer = (ViewGroup) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_ad_image_layout"), ClickAreaType.TYPE_OTHER);
            countDownContainer = (ViewGroup) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_tv_count_down_container"), ClickAreaType.TYPE_COUNTDOWN);
            countDownText = (TextView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_tv_count_down"));
            volumeButton = (ImageView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
            titleView = (TextView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_title"), ClickAreaType.TYPE_BRAND);
            summaryView = (TextView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
            dspView = (TextView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
            downloadButton = (TextView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
            iconView = (ImageView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_icon"), ClickAreaType.TYPE_ICON);
            ImageView imageView = closeButton = (ImageView) ViewUtils.findView(rootView, ResourceUtils.getViewId("mimo_interstitial_close_img"));
            // In dark mode the close icon is replaced with the template close drawable, but only
            // when the layout has a close view.
            if (imageView != null && SystemInfoUtils.isDarkMode(closeButton.getContext()))
                closeButton.setImageBitmap(BitmapFactory.decodeResource(closeButton.getContext()
                        .getResources(), ResourceUtils.getDrawableId("mimo_template_close")));
            volumeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles mute from the video view's own muted flag, so the button
                            // follows the player's state.
                            setMuted(!videoView.muted);
                        }
                    });
            countDownContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The countdown area does two jobs: once skipping is allowed it closes
                            // the ad and records a SKIP event; before that, a tap counts as an ad
                            // click.
                            if (isSkipButtonShown(InterstitialAdPresenter.this)) {
                                requestClose(InterstitialAdPresenter.this);
                                AdEventTracker feedbackTracker = getFeedbackReporter(InterstitialAdPresenter.this);
                                feedbackTracker.trackEvent(AdEvent.SKIP, getAdInfo(InterstitialAdPresenter.this));
                            } else if (getPlaybackListener(InterstitialAdPresenter.this) != null)
                                getPlaybackListener(InterstitialAdPresenter.this).onAdClick(view);
                        }
                    });
            bindClickListener(closeButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button always pauses and hides the video and reports a close,
                    // whatever the skip mode.
                    getVideoView(InterstitialAdPresenter.this).pausePlayback();
                    getVideoView(InterstitialAdPresenter.this).setVisibility(View.GONE);
                    if (getPlaybackListener(InterstitialAdPresenter.this) != null)
                        getPlaybackListener(InterstitialAdPresenter.this).onCloseClick();
                }
            });
            // From here on, video callbacks arrive at this presenter's VideoAdListener methods.
            videoView.setOnVideoAdListener(this);
            bindClickListener(imageContainer, createClickListener());
            bindClickListener(titleView, createClickListener());
            bindClickListener(summaryView, createClickListener());
            bindClickListener(dspView, createClickListener());
            bindClickListener(downloadButton, createClickListener());
            bindClickListener(iconView, createClickListener());
        }
    }

    public void bindAdInfo(BaseAdInfo baseAdInfo) {
        titleView.setText(baseAdInfo.getBrand());
        summaryView.setText(baseAdInfo.getSummary());
        downloadButton.setText(baseAdInfo.getButtonName());
        dspView.setText(baseAdInfo.getAdMark());
        ViewUtils.truncateTextWhenLaidOut(downloadButton);
        String path;
        // The icon is loaded only from a local file; with an empty path the icon view keeps its
        // layout image. The bitmap is rounded and cropped with a 30 dp value.
        if (!TextUtils.isEmpty(path = baseAdInfo.getIconLocalPath())) {
            Bitmap bitmap = BitmapUtil.roundAndCrop(BitmapFactory.decodeFile(path, BitmapOptionsFactory.create()), SystemInfoUtils.dpToPx(context, 30), BitmapUtil.HalfType.ALL);
            iconView.setImageBitmap(bitmap);
        }
    }

    public void setMuted(boolean mute) {
        videoView.setMute(mute);
        // The selected state means sound is on, so the button is selected while unmuted.
        volumeButton.setSelected(!mute);
    }

    public void setPlaybackListener(InterstitialVideoView.InterstitialListener listener) {
        this.playbackListener = listener;
    }

    @Override
    public void onVideoProgress(int currentTime, int totalTime) {
        // Screen templates show no countdown and keep no progress state.
        if (AdTemplateChecker.isScreenTemplate(adInfo)) return;
        this.currentPosition = currentTime;
        this.videoDuration = totalTime;
        // Remaining time is clamped at zero and rounded to whole seconds: total 15000 and current
        // 9600 give 5400, then 5.4, then "5".
        String secondsRemaining = String.valueOf(Math.round((double) Math.round(Math.max(totalTime - currentTime, 0) / 1000.0)));
        // Once skipping is allowed, the close label is appended to the countdown text.
        if (shouldShowSkipButton())
            secondsRemaining = secondsRemaining + " | 关闭";
        countDownContainer.setVisibility(View.VISIBLE);
        countDownText.setText(secondsRemaining);
    }

    @Override
    public void onVideoEnd() {
        // Because the video's end goes through onCloseRequested, skip mode 0 closes the ad
        // directly, and other modes show the end page.
        onCloseRequested();
    }

    @Override
    public void onCreateViewFailed() {
    }

    @Override
    public void onVideoError() {
    }

    @Override
    public void onCreateViewSuccess() {
    }

    @Override
    public void onVideoStart() {
        // Reset so that a restarted video does not keep the earlier skip eligibility.
        this.currentPosition = 0;
        if (playbackListener != null) playbackListener.onVideoStart();
    }

    @Override
    public void onVideoPause() {
        if (playbackListener != null) playbackListener.onVideoPause();
    }

    @Override
    public void onVideoResume() {
        if (playbackListener != null) playbackListener.onVideoResume();
    }

    @Override
    public void onPicEnd() {
        // A finished picture ad always takes the end path, whatever the skip mode.
        onVideoEnded();
    }

    @Override
    public void onVolumeChanged(boolean mute) {
        // Keeps the button state in step with mute changes made by the player itself.
        setMuted(mute);
    }

    @Override
    public void onPicMode() {
        // Picture mode has no audio, so the volume toggle is hidden when it exists.
        if (volumeButton != null) {
            volumeButton.setVisibility(View.GONE);
        }
    }
}
