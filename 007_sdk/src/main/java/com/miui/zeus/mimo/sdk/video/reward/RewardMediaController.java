package com.miui.zeus.mimo.sdk.video.reward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.video.VideoAdView;

/**
 * 播放控制完全交给View-只暴露出一些方法给View使用
 */
public class RewardMediaController implements View.OnClickListener, VideoAdView.VideoAdListener {
    private Context context;
    private View rootView;
    private TextView countDownText;
    private ImageView volumeButton;
    private VideoAdView videoAdView;

    public RewardMediaController(Context context, VideoAdView videoAdView) {
        this.context = context;
        this.videoAdView = videoAdView;
    }

    /**
     * The layout is inflated once. Later calls return the same view and do not register the
     * listener again.
     */
    public View createView(ViewGroup container) {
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

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getViewId("mimo_reward_iv_volume_button")) {
            // The toggle starts from the view's muted field, not from the system volume.
            setMuted(!videoAdView.muted);
        }
    }

    public void setMuted(boolean mute) {
        videoAdView.setMute(mute);
        // Selected means sound is on.
        volumeButton.setSelected(!mute);
    }

    @Override
    public void onProgress(int currentPosition, int duration) {
        // The remaining milliseconds, clamped at 0, are rounded to whole seconds: 4500 ms left
        // shows "5秒" and 400 ms shows "0秒".
        int pastSeconds = (duration - currentPosition) > 0? (duration - currentPosition) : 0;
        double d = Math.round(((double)pastSeconds)/ 1000);
        countDownText.setText(Math.round(d) + "秒");
    }

    @Override
    public void onVideoCompleted() {}

    @Override
    public void onVideoStarted() {}

    @Override
    public void onVideoPaused() {}

    @Override
    public void onPictureFinished() {}

    @Override
    public void onPlayError() {}

    @Override
    public void onVideoIdle() {}

    @Override
    public void onLoadError() {}

    /**
     * If the view started at volume 0, setMuted writes the system volume again and retriggers the
     * observer. By then muted already matches, so no second notification follows.
     */
    @Override
    public void onMuteChanged(boolean mute) {
        //提供给外部- 用户点击了系统的静音键
        setMuted(mute);
    }

    @Override
    public void onPictureStart() {
        if (volumeButton != null) {
            volumeButton.setVisibility(View.GONE);
        }
    }
}
