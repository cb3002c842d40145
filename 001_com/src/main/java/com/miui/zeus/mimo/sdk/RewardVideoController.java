package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * 播放控制完全交给View-只暴露出一些方法给View使用
 * The count-down doubles as the skip button once the ad's skip time has passed.
 */
public class RewardVideoController implements View.OnClickListener, VideoAdController.VideoAdListener {
    /**
     * Seconds before the skip shows when the ad names no skip time, as the activity's skip mode.
     */
    private static final int DEFAULT_SKIP_TIME = 30;
    private Context context;
    private View rootView;
    private TextView countDownText;
    private ImageView volumeButton;
    private VideoAdController videoAdView;
    private BaseAdInfo adInfo;
    private boolean skipButtonVisible;
    private boolean countDownFinished;

    public RewardVideoController(Context context, VideoAdController videoAdView) {
        this.context = context;
        this.videoAdView = videoAdView;
    }

    /**
     * The layout is inflated once. Later calls return the same view and do not register the
     * listener again.
     */
    public View initViews(ViewGroup container) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getLayoutId("mimo_reward_view_media_controller"), container);
            countDownText = rootView.findViewById(ResourceUtils.getViewId("mimo_reward_tv_count_down"));
            volumeButton = rootView.findViewById(ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
            volumeButton.setOnClickListener(this);
            videoAdView.setOnVideoAdListener(this);
        }
        return rootView;
    }

    public void setAdInfo(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setCountDownClickListener(View.OnClickListener listener) {
        countDownText.setOnClickListener(listener);
    }

    /**
     * True once the count-down has reached 0, so the video has been watched through.
     */
    public boolean canSkip() {
        return countDownFinished;
    }

    public boolean isSkipButtonVisible() {
        return skipButtonVisible;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getViewId("mimo_reward_iv_volume_button")) {
            // The toggle starts from the view's muted field, not from the system volume.
            setMute(!videoAdView.muted);
        }
    }

    public void setMute(boolean mute) {
        videoAdView.setMute(mute);
        // Selected means sound is on.
        volumeButton.setSelected(!mute);
    }

    @Override
    public void onVideoProgress(int currentPosition, int duration) {
        // The remaining milliseconds, clamped at 0, are rounded to whole seconds: 4500 ms left
        // shows "5秒" and 400 ms shows "0秒".
        int pastSeconds = (duration - currentPosition) > 0? (duration - currentPosition) : 0;
        double d = Math.round(((double)pastSeconds)/ 1000);
        countDownFinished = pastSeconds == 0;
        skipButtonVisible = adInfo != null
                && adInfo.isShowSkipButton(currentPosition, duration, DEFAULT_SKIP_TIME, false);
        countDownText.setText(Math.round(d) + "秒" + (skipButtonVisible ? " | "
                + context.getString(ResourceUtils.getStringId("mimo_reward_skip")) : ""));
    }

    @Override
    public void onVideoEnd() {
        countDownFinished = true;
        skipButtonVisible = false;
    }

    @Override
    public void onVideoStart() {}

    @Override
    public void onVideoPause() {}

    @Override
    public void onVideoResume() {}

    @Override
    public void onPicEnd() {}

    @Override
    public void onVideoError() {}

    @Override
    public void onCreateViewSuccess() {}

    @Override
    public void onCreateViewFailed() {}

    /**
     * If the view started at volume 0, setMute writes the system volume again and retriggers the
     * observer. By then muted already matches, so no second notification follows.
     */
    @Override
    public void onVolumeChanged(boolean mute) {
        //提供给外部- 用户点击了系统的静音键
        setMute(mute);
    }

    @Override
    public void onPicMode() {
        if (volumeButton != null) {
            volumeButton.setVisibility(View.GONE);
        }
    }
}
