/*
 * Template 1 of the rewarded ad. Its main page holds the video or picture, DSP label, volume
 * button, progress bar, five-elements info, icon, brand, summary, download button and the
 * countdown/skip strip; it also embeds an end page and an animation container. initViews looks all
 * of these up after inflation, passing click-area types for the tappable ones. The getters
 * override AdVideoCardBaseLayout members and return null for the mark, score and app-info views
 * this layout lacks.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.AdVideoCardBaseLayout;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class RewardTemplate1View extends AdVideoCardBaseLayout {
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ViewFlipper appIconFlipper;
    private TextView summaryView;
    private TextView brandView;
    private TextView downloadView;
    private ViewGroup bottomContentView;
    private ViewGroup mainPageView;
    private RewardTemplate123EndPageView endPageView;
    private RelativeLayout animView;
    private RewardSkipCountDownView skipCountDownView;

    public RewardTemplate1View(Context context) {
        super(context);
    }

    public RewardTemplate1View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate1View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout root must be RewardTemplate1View for the cast to succeed.
     */
    public static RewardTemplate1View inflate(ViewGroup parent) {
        return (RewardTemplate1View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_1"));
    }

    public static RewardTemplate1View inflate(Context context) {
        return (RewardTemplate1View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_1"));
    }

    @Override
    public void initViews() {
        // The media container, banner, main page and end page are all looked up with the generic
        // TYPE_OTHER click area.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_progress"));
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_five_elements"));
        appIconFlipper = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        // The skip strip is found without a click area here; its own countdown container gets the
        // countdown type when the strip finishes inflating.
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        // The end page is a nested RewardTemplate123EndPageView in the same layout. getEndPageView
        // returns it as TemplateViews, so that class must implement that type.
        endPageView = (RewardTemplate123EndPageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        animView = (RelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_anim_page"));
        // The five-elements text is white at alpha 0x4D, about 30% opacity.
        fiveElementsView.setTextColor(Color.parseColor("#4DFFFFFF"));
    }

    @Override
    public FrameLayout getImageVideoContainer() {
        return imageVideoContainer;
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return fiveElementsView;
    }

    @Override
    public ImageView getVolumeBtnView() {
        return volumeBtnView;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return videoProgressView;
    }

    @Override
    public RewardSkipCountDownView getSkipCountDownView() {
        return skipCountDownView;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return appIconFlipper;
    }

    @Override
    public TextView getBrandView() {
        return brandView;
    }

    @Override
    public TextView getSummaryView() {
        return summaryView;
    }

    /**
     * This template shows no mark, score or app-info block, so these three return null; the end
     * page supplies its own mark and score.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return null;
    }

    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return null;
    }

    @Override
    public TextView getDownloadView() {
        return downloadView;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return bottomContentView;
    }

    @Override
    public TemplateViews getEndPageView() {
        return endPageView;
    }

    /**
     * Returns the main page group, which is separate from the end page returned above.
     */
    @Override
    public ViewGroup getMainPageView() {
        return mainPageView;
    }

    @Override
    public RelativeLayout getAnimView() {
        return animView;
    }
}
