/*
 * Shows a video ad inside a scrolling feed and plays or pauses it depending on how much of it is
 * on screen. initViews inflates the layout, gives each ad region a tap handler, and registers the
 * view as both a scroll listener and the base controller's video ad listener. configByAdInfo
 * styles the button, title and image from the ad's video template, then hands the ad to the base
 * controller. On scroll changes and after attach, playback resumes when ViewUtils.isViewVisible
 * passes at VISIBLE_RATIO; on scroll it pauses otherwise. Video callbacks update the timer and
 * progress bar and are forwarded to the InteractionListener.
 */
package com.miui.zeus.mimo.sdk.video.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.TimeUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.VideoAdController;

import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class FeedVideoView extends VideoAdController implements ViewTreeObserver
        .OnScrollChangedListener, VideoAdController.VideoAdListener {

    /**
     * Host-side callbacks. onAdClick receives the view that was tapped, onCloseClick comes after
     * playback has been stopped, and onVideoResume is only reported once a start has been seen
     * since the last detach.
     */
    public interface InteractionListener {
        void onAdClick(View view);

        void onCloseClick();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();
    }

    private static final String TAG = FeedVideoView.class.getSimpleName();
    /**
     * Visibility threshold passed to ViewUtils.isViewVisible by both the scroll check and the
     * post-attach check.
     */
    private static final float VISIBLE_RATIO = 0.51f;

    private ImageView backgroundImage;
    private View adClickLayout;
    private TextView titleView;
    private TextureVideoView videoView;
    private TextView timerView;
    private TextView downloadButton;
    private ProgressBar progressBar;
    private ImageView volumeButton;
    private ImageView closeButton;
    private TextView adMarkView;
    private InteractionListener interactionListener;
    /**
     * Set in onVideoStart and cleared in onDetachedFromWindow; onVideoResume forwards only while
     * this is true.
     */
    private boolean started = false;
    /**
     * Wall-clock time of the last onVideoPause, read by restartIfStale. It starts at 0, so before
     * any pause the staleness test passes whenever the video is not playing.
     */
    private long pauseTime;

    public FeedVideoView(Context context) {
        this(context, null);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the video for non-video ads before checking the template, so that still happens when
     * the template is null. A malformed colour string makes Color.parseColor throw, and a null
     * margin or font-size Number throws on unboxing; configByAdInfo catches either.
     */
    private void applyTemplate(BaseAdInfo adInfo) {
        if (!adInfo.isVideoAd()) {
            videoView.setVisibility(GONE);
        }
        BaseAdInfo.VideoTemplate template = adInfo.getVideoTemplate();
        if (template == null) {
            Logger.e(TAG, "videoTemplate is null");
            return;
        }
        // A hasButton of 0 hides the button; any other value styles it with a rounded background
        // of 10 dp radius and the template colours.
        if (template.hasButton == 0) {
            downloadButton.setVisibility(GONE);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(SystemInfoUtils.dpToPx(getContext(), 10));
            if (!TextUtils.isEmpty(template.btnColor)) {
                drawable.setColor(Color.parseColor(template.btnColor));
            }
            downloadButton.setBackground(drawable);
            if (!TextUtils.isEmpty(template.btnTextColor)) {
                downloadButton.setTextColor(Color.parseColor(template.btnTextColor));
            }
            downloadButton.setText(adInfo.getButtonName());
            ViewUtils.truncateTextWhenLaidOut(downloadButton);
            // Template margins are passed straight to setMargins, which takes pixels, so no dp
            // conversion is applied to them.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadButton.getLayoutParams();
            layoutParams.setMargins(template.btnMarginLeft.intValue(), template.btnMarginTop.intValue(),
                    template.btnMarginRight.intValue(), template.btnMarginBottom.intValue());
            downloadButton.setLayoutParams(layoutParams);
        }
        if (template.hasCloseButton == 0) {
            closeButton.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(template.bgColor)) {
            adClickLayout.setBackgroundColor(Color.parseColor(template.bgColor));
        }
        if (!TextUtils.isEmpty(template.titleFontColor)) {
            titleView.setTextColor(Color.parseColor(template.titleFontColor));
        }
        // setTextSize(float) interprets the template size in sp.
        titleView.setTextSize(template.titleFontSize.floatValue());
        titleView.setText(adInfo.getTitle());
        RelativeLayout.LayoutParams tittleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        tittleLayoutParams.setMargins(template.titleMarginLeft.intValue(), template.titleMarginTop.intValue(),
                template.titleMarginRight.intValue(), template.titleMarginBottom.intValue());
        titleView.setLayoutParams(tittleLayoutParams);

        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
        imgLayoutParams.setMargins(template.imgMarginLeft.intValue(), template.imgMarginTop.intValue(),
                template.imgMarginRight.intValue(), template.imgMarginBottom.intValue());
        backgroundImage.setLayoutParams(imgLayoutParams);
    }

    // Rewinds the video if it has been paused for too long, then resumes playback.
    private void restartIfStale() {
        // Rewinds only when stopped and the last pause is older than one minute. Paused 90 000 ms
        // ago exceeds 60 000, so playback restarts at 0; paused 30 000 ms ago resumes where it
        // stopped. startPlayback runs in every case.
        if (!videoView.isPlaying() && (System.currentTimeMillis() - pauseTime > TimeUtils.MILLIS_PER_MINUTE)) {
            videoView.seekTo(0);
        }
        startPlayback();
    }

    @Override
    public void initViews(Context context) {
        View contentView = ViewUtils.inflateView(context, ResourceUtils.getLayoutId(
                "mimo_feed_video_ad"), this);
        progressBar = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_progressbar"));
        volumeButton = ViewUtils.findView(contentView, ResourceUtils.getViewId(
                "mimo_feed_volume_button"));
        closeButton = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_iv_close"));
        adClickLayout = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_erlayout"), ClickAreaType
                .TYPE_OTHER);
        backgroundImage = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_view_background_image"), ClickAreaType
                .TYPE_PICTURE);
        timerView = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_timer"), ClickAreaType.TYPE_COUNTDOWN);
        downloadButton = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_download_btn"), ClickAreaType.TYPE_BUTTON);
        titleView = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_title"), ClickAreaType.TYPE_SUMMARY);
        adMarkView = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_sdp"), ClickAreaType.TYPE_ADMARK);
        videoView = ViewUtils.findView(contentView, ResourceUtils.getViewId("mimo_feed_view_video"), ClickAreaType.TYPE_VIDEO);
        videoView.setLooping(true);
        // Flips the inherited muted flag. A selected button means sound is on, the same convention
        // setMuteState and setVideoMute use.
        bindTapListener(volumeButton, new OnClickListener() {
            @Override
            public void onClick(View view) {
                setMute(!muted);
                getVolumeButton(FeedVideoView.this).setSelected(!muted);
            }
        });
        // Playback stops before the host is told, so the host sees a stopped video in
        // onCloseClick.
        bindTapListener(closeButton, new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback();
                if (getInteractionListener(FeedVideoView.this) != null) {
                    getInteractionListener(FeedVideoView.this).onCloseClick();
                }
            }
        });
        // Every remaining region reports the same ad click, each through its own listener
        // instance.
        bindTapListener(adClickLayout, getAdClickListener());
        bindTapListener(videoView, getAdClickListener());
        bindTapListener(timerView, getAdClickListener());
        bindTapListener(downloadButton, getAdClickListener());
        bindTapListener(titleView, getAdClickListener());
        bindTapListener(adMarkView, getAdClickListener());
        bindTapListener(backgroundImage, getAdClickListener());
        // Registered here and again in onAttachedToWindow, which removes it first so it is never
        // added twice.
        getViewTreeObserver().addOnScrollChangedListener(this);
        setOnVideoAdListener(this);
    }

    // Delivers a click only for short taps that stay within the touch slop.
    public void bindTapListener(View view, final OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new OnTouchListener() {
            float downX, downY;
            long downTime;
            // -1 marks the slop as not yet read; it is resolved from the view's context on the
            // first touch event.
            int tapSlop = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (tapSlop < 0) {
                    tapSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                }
                // Only DOWN and UP are examined; MOVE and CANCEL events change nothing, so a
                // cancelled gesture never clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float upX = event.getRawX();
                    float upY = event.getRawY();
                    float elapsed = Math.abs(System.currentTimeMillis() - downTime);
                    // Both axes must move strictly less than the slop, and the press must end
                    // before the long-press timeout. With a slop of 24 px, a 10 px drift lifted
                    // after 200 ms clicks; a 30 px drift or a press longer than the timeout does
                    // not.
                    if (Math.abs(upX - downX) < tapSlop && Math.abs(upY - downY) < tapSlop &&
                            elapsed < ViewConfiguration.getLongPressTimeout()) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                }
                // Consuming every event keeps the view's own onTouchEvent, and any OnClickListener
                // set on it, from running.
                return true;
            }
        });
    }

    /**
     * The listener is read at click time, so a listener set after initViews still receives clicks.
     */
    public OnClickListener getAdClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getInteractionListener(FeedVideoView.this) != null) {
                    getInteractionListener(FeedVideoView.this).onAdClick(view);

                }
            }
        };
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return videoView;
    }

    @Override
    public ImageView getBackgroundImageView() {
        return backgroundImage;
    }

    /**
     * Selected means unmuted, matching the volume toggle.
     */
    @Override
    public void setMuteState(boolean mute) {
        volumeButton.setSelected(!mute);
    }

    /**
     * Reapplies the current muted flag to both the player and the button so the two agree.
     */
    @Override
    public void syncMute() {
        setMute(muted);
        setMuteState(muted);
    }

    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * The template is applied before the base controller gets the ad. An exception from either
     * step is logged and swallowed, so a failure in applyTemplate leaves setAdInfo uncalled.
     */
    public void configByAdInfo(BaseAdInfo adInfo) {
        try {
            applyTemplate(adInfo);
            setAdInfo(adInfo);
        } catch (Exception e) {
            Logger.e(TAG, "configByAdInfo e:", e);
        }
    }

    @Override
    public void onScrollChanged() {
        if (ViewUtils.isViewVisible(FeedVideoView.this, VISIBLE_RATIO)) {
            restartIfStale();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnScrollChangedListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
        // Posted so the restart runs on a later main-loop pass, not inside the attach callback. It
        // restarts only when enough of the view is visible.
        post(new Runnable() {
            @Override
            public void run() {
                if (ViewUtils.isViewVisible(FeedVideoView.this, VISIBLE_RATIO)) {
                    restartPlayback(FeedVideoView.this);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pausePlayback();
        started = false;
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onVideoProgress(int currentPosition, int currentDuration) {
        int progress = (int) (currentPosition * 100.0f / currentDuration);
        if (timerView != null) {
            double timelast = Math.round(currentPosition / 1000.0);
            String text = String.format(Locale.ENGLISH, "%02d", (long) Math.floor(timelast / 60))
                    + ":" + String.format(Locale.ENGLISH, "%02d", Math.round(timelast % 60));
            timerView.setText(text);
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * This view takes no action on the listener callbacks with empty bodies.
     */
    @Override
    public void onCreateViewSuccess() {

    }

    @Override
    public void onPicMode() {

    }

    /**
     * The host is notified first, then started is set so later resumes are forwarded.
     */
    @Override
    public void onVideoStart() {
        if (interactionListener != null) {
            interactionListener.onVideoStart();
        }
        started = true;
    }

    /**
     * The pause time is recorded before notifying so restartIfStale can judge staleness.
     */
    @Override
    public void onVideoPause() {
        pauseTime = System.currentTimeMillis();
        if (interactionListener != null) {
            interactionListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        if (interactionListener != null && started) {
            interactionListener.onVideoResume();

        }
    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onPicEnd() {

    }

    @Override
    public void onVideoEnd() {

    }

    /**
     * Volume changes update both the player mute and the button state through setVideoMute.
     */
    @Override
    public void onVolumeChanged(boolean mute) {
        setVideoMute(mute);
    }

    @Override
    public void onCreateViewFailed() {

    }

    public void setVideoMute(boolean isMuted) {
        setMute(isMuted);
        volumeButton.setSelected(!isMuted);
    }

    /**
     * Static accessors used by the anonymous listeners and the post-attach runnable to reach
     * private members.
     */
    public static ImageView getVolumeButton(FeedVideoView feedVideoView) {
        return feedVideoView.volumeButton;
    }

    public static InteractionListener getInteractionListener(FeedVideoView feedVideoView) {
        return feedVideoView.interactionListener;
    }

    public static void restartPlayback(FeedVideoView feedVideoView) {
        feedVideoView.restartIfStale();
    }
}
