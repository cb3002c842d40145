/*
 * Hosts the reward video ad: initViews inflates the layout, keeps its video view, background image
 * and media container, and then builds the RewardVideoController that runs the skip countdown
 * inside that container. Outside callers reach the controller only through null-checked forwards,
 * so their calls have no effect before initViews and take effect after it. setAdInfo hands the ad
 * to the controller before the superclass. The getters supply the superclass with the video and
 * background views.
 */
package com.miui.zeus.mimo.sdk.video.reward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.RewardVideoController;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.VideoAdController;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

public class RewardVideoAdView extends VideoAdController {
    private TextureVideoView videoView;
    private ImageView backgroundImageView;
    private FrameLayout mediaContainer;
    private RewardVideoController presenter;

    public RewardVideoAdView(Context context) {
        super(context);
    }

    public RewardVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardVideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The controller receives this view and the media container, so this must run after the
     * container lookup, or it would get null.
     */
    private void initPresenter() {
        this.presenter = new RewardVideoController(this.getContext(), this);
        this.presenter.initViews(this.mediaContainer);
    }

    @Override
    public void initViews(Context context) {
        View v1 = ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_view_video_ad"), this);
        this.videoView = ((TextureVideoView)ViewUtils.findView(v1, ResourceUtils.getViewId("mimo_reward_view_video")));
        this.backgroundImageView = ((ImageView)ViewUtils.findView(v1, ResourceUtils.getViewId("mimo_reward_view_background_image")));
        this.mediaContainer = ((FrameLayout)ViewUtils.findView(v1, ResourceUtils.getViewId("mimo_reward_media_container")));
        // The presenter only exists from here on. Before initViews runs, the null-checked
        // methods below do nothing or return false.
        this.initPresenter();
    }

    /**
     * Only a forward. A listener set before initViews is dropped, not queued.
     */
    public void setCountDownViewClickListener(View.OnClickListener listener) {
        if(this.presenter != null) {
            this.presenter.setCountDownClickListener(listener);
        }
    }

    /**
     * The presenter gets the ad first, for its skip rule, before playback can report progress.
     */
    @Override
    public void setAdInfo(BaseAdInfo info) {
        if (this.presenter != null) {
            this.presenter.setAdInfo(info);
        }
        super.setAdInfo(info);
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return this.videoView;
    }

    @Override
    public ImageView getBackgroundImageView() {
        return this.backgroundImageView;
    }

    /**
     * Reports the controller's canSkip, so the countdown reads as finished as soon as skipping is
     * allowed.
     */
    public boolean isCountDownFinished() {
        return this.presenter != null && this.presenter.canSkip();
    }

    /**
     * Reads the skip button's visibility rather than a timer, so the countdown counts as running
     * for as long as that button shows.
     */
    public boolean isCountDownRunning() {
        return this.presenter != null && this.presenter.isSkipButtonVisible();
    }

    /**
     * The focused argument is not read. On every focus change the controller is given the
     * inherited muted flag instead.
     */
    @Override
    public void onVideoFocusChanged(boolean focused) {
        if(this.presenter != null) {
            this.presenter.setMute(this.muted);
        }
    }
}
