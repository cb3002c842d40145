/*
 * Inflates the mimo_reward_template_4 layout into a video reward card and exposes its child views
 * through the getters that AdVideoCardBaseLayout declares. initViews looks up each child once by
 * resource id and stores it in a field, and each getter then returns that field. This template has
 * a summary and a score view but no mark, app info, anim or hand guide view, so those four getters
 * return null. Every field stays null until initViews has run, so the getters give nothing useful
 * before that call.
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
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class RewardTemplate4View extends AdVideoCardBaseLayout {
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private MimoTemplateScoreView scoreView;
    private TextView summaryView;
    private TextView downloadView;
    private RewardSkipCountDownView skipCountDownView;

    /**
     * Container lookups: the bottom banner, the main page, and the end page, which is stored as
     * RewardTemplate45EndPageView but handed out as TemplateViews.
     */
    private ViewGroup bottomContentView;
    private RewardTemplate45EndPageView endPageView;
    private ViewGroup mainPageView;

    /**
     * These are the standard View constructors. LayoutInflater uses the two-argument one when this
     * class is the root tag of an XML layout.
     */
    public RewardTemplate4View(Context context) {
        super(context);
    }

    public RewardTemplate4View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate4View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast only succeeds if the root element of mimo_reward_template_4 is this class. Any
     * other root throws ClassCastException here.
     */
    public static RewardTemplate4View inflate(ViewGroup parent) {
        return (RewardTemplate4View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_4"));
    }

    /**
     * Same as the parent overload, but given only a Context. The same cast rule applies.
     */
    public static RewardTemplate4View inflate(Context context) {
        return (RewardTemplate4View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_4"));
    }

    @Override
    public void initViews() {
        // Most lookups are paired with a ClickAreaType, for example TYPE_ADMARK for the dsp label
        // and TYPE_ICON for the icon flipper. The volume, progress, score, five-elements and
        // countdown views are looked up without one.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_video_progress"));
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_score"));
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_five_elements"));
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        // The download TextView comes from the mimo_sweep_light_btn id, not a mimo_reward_ id. A
        // layout edit must keep that id for the lookup to match.
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_skip_count_down"));

        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        endPageView = (RewardTemplate45EndPageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);

        // #4DFFFFFF is white with alpha 0x4D = 77 of 255, about 30% opacity. This call must stay
        // after the lookup that assigns fiveElementsView.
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

    /**
     * This template has no mark view, so callers get null and must handle it.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    /**
     * This template has no app info panel; null is returned.
     */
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

    /**
     * Widens the end page to TemplateViews, so callers see only that type's members.
     */
    @Override
    public TemplateViews getEndPageView() {
        return endPageView;
    }

    @Override
    public ViewGroup getMainPageView() {
        return mainPageView;
    }

    /**
     * This template has no anim view; null is returned.
     */
    @Override
    public RelativeLayout getAnimView() {
        return null;
    }

    /**
     * This template has no hand guide button; null is returned.
     */
    @Override
    public HandGuideBtn getHandGuideView() {
        return null;
    }
}
