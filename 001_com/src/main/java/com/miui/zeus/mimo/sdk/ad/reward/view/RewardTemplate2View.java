/*
 * Binds the views of the reward layout inflated from the mimo_reward_template_2 resource and hands
 * them to the video card base layout through its overridden getters. The static inflate helpers
 * build the view from a parent or a context. initViews then looks up each child by resource id,
 * passing a click-area type for the clickable parts, and tints the five-elements text. Every
 * getter just returns a field, so each yields null until initViews has run. getMarkView and
 * getAppInfoView return null in every case because this layout binds neither view.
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

import com.miui.zeus.mimo.sdk.AdVideoCardBaseLayout;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.ResourceUtils;

public class RewardTemplate2View extends AdVideoCardBaseLayout {

    public RewardTemplate2View(Context context) {
        super(context);
    }

    public RewardTemplate2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the template-2 layout into the given parent through ViewUtils. The cast throws
     * ClassCastException if the inflated view is not a RewardTemplate2View.
     */
    public static RewardTemplate2View inflate(ViewGroup parent) {
        return (RewardTemplate2View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_2"));
    }

    /**
     * Context-only form of the same inflation, using the same layout resource and the same cast.
     */
    public static RewardTemplate2View inflate(Context context) {
        return (RewardTemplate2View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_2"));
    }

    /**
     * Child views cached by initViews. Each stays null until that method runs, and the getters
     * below return them unchanged.
     */
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private TextView summaryView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView downloadView;
    private MimoTemplateScoreView scoreView;
    private RewardSkipCountDownView skipCountDownView;
    private RelativeLayout animView;
    private ViewGroup bottomContentView;
    private ViewGroup mainPageView;
    private RewardTemplate123EndPageView endPageView;

    @Override
    public void initViews() {
        // The three-argument lookup passes a click-area type with the id; the media container gets
        // TYPE_OTHER. Views looked up without one, such as the volume button and progress bar, use
        // the two-argument overload.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        // The DSP label is looked up with TYPE_ADMARK, which keeps it apart from the TYPE_OTHER
        // container around it.
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_progress"));
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_score"));
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_five_elements"));
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        // In this template the summary is looked up without a click-area type, unlike the brand
        // and download views below.
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"));
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        // The cast requires a RewardTemplate123EndPageView at this id; any other class throws
        // ClassCastException here.
        endPageView = (RewardTemplate123EndPageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        animView = (RelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_anim_page"));
        // Color.parseColor reads #AARRGGBB, so this is white with alpha 0x4D (77 of 255, about 30%
        // opacity). It dereferences fiveElementsView, so it throws NullPointerException if that
        // lookup yielded null.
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

    /**
     * This template binds no mark view, so the result is always null.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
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
        return appIconView;
    }

    @Override
    public TextView getBrandView() {
        return brandView;
    }

    @Override
    public TextView getSummaryView() {
        return summaryView;
    }

    @Override
    public TextView getDownloadView() {
        return downloadView;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return bottomContentView;
    }

    /**
     * Exposes the end page as a TemplateViews, not as its concrete class.
     */
    @Override
    public TemplateViews getEndPageView() {
        return endPageView;
    }

    @Override
    public ViewGroup getMainPageView() {
        return mainPageView;
    }

    @Override
    public RelativeLayout getAnimView() {
        return animView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    /**
     * This template binds no app-info view, so the result is always null.
     */
    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return null;
    }
}
