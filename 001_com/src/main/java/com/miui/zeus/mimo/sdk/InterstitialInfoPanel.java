package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;

/**
 * The video panel the template layouts (interstitial and reward) put into their media container:
 * the player and its still picture, built in code. A tap on either is reported to the
 * TemplateVideoListener as onVideoClick.
 */
public class InterstitialInfoPanel extends VideoAdController {
    private static final String TAG = "InterstitialInfoPanel";

    // Assigned by initViews, which the super constructor calls; no initializers, so they stay set.
    private TextureVideoView textureVideoView;
    private ImageView backgroundImageView;
    private TemplateVideoListener templateVideoListener;

    public InterstitialInfoPanel(Context context) {
        super(context);
    }

    public InterstitialInfoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialInfoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(Context context) {
        OnClickListener tapListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (templateVideoListener != null) {
                    templateVideoListener.onVideoClick(view);
                }
            }
        };
        textureVideoView = new TextureVideoView(context);
        ViewUtils.setClickAreaType(textureVideoView, ClickAreaType.TYPE_VIDEO);
        textureVideoView.setOnClickListener(tapListener);
        addView(textureVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backgroundImageView.setVisibility(GONE);
        ViewUtils.setClickAreaType(backgroundImageView, ClickAreaType.TYPE_PICTURE);
        backgroundImageView.setOnClickListener(tapListener);
        addView(backgroundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return textureVideoView;
    }

    @Override
    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    @Override
    public void setMuteState(boolean mute) {
        if (templateVideoListener != null) {
            templateVideoListener.onMuteChanged(mute);
        }
    }

    public void setTemplateVideoListener(TemplateVideoListener listener) {
        this.templateVideoListener = listener;
    }

    /**
     * The template's orientation, 1 portrait or 2 landscape, as the layout mode of the player.
     */
    public void setScreenOrientation(int orientation) {
        setOrientation(orientation);
    }

    /**
     * True plays the video over and over, so its end is never reported.
     */
    public void setLooping(boolean looping) {
        textureVideoView.setLooping(looping);
    }

    public void resumeVideo() {
        startPlayback();
    }

    public void pauseVideo() {
        pausePlayback();
    }

    /**
     * Stops the video for good, as on skip, close or the end card.
     */
    public void stop() {
        Logger.debug(TAG, "stop");
        stopPlayback();
    }

    public void release() {
        notifyAdClosed();
    }

    public interface TemplateVideoListener {
        void onVideoClick(View view);

        void onMuteChanged(boolean mute);
    }
}
