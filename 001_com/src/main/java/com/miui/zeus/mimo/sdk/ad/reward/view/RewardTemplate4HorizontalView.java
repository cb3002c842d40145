/*
 * Binds the views of the horizontal template-4 reward layout inflated from
 * mimo_reward_template_4_horizontal and hands them to the video card base layout through
 * overridden getters. initViews resolves each child by resource id and tags clickable ones with a
 * click-area type. It then tints the five-elements text and centres and styles the score view. The
 * end page is a RewardTemplate45EndPageView, unlike templates 2 and 3. The getters for the mark,
 * anim, hand-guide and app-info views always return null, and every other getter yields null until
 * initViews has run.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.AdVideoCardBaseLayout;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.ResourceUtils;

public class RewardTemplate4HorizontalView extends AdVideoCardBaseLayout {

    public RewardTemplate4HorizontalView(Context context) {
        super(context);
    }

    public RewardTemplate4HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate4HorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the horizontal layout into the parent via ViewUtils. The cast throws
     * ClassCastException if the result is not a RewardTemplate4HorizontalView.
     */
    public static RewardTemplate4HorizontalView inflate(ViewGroup parent) {
        return (RewardTemplate4HorizontalView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_4_horizontal"));
    }

    /**
     * Context-only form of the same inflation and cast.
     */
    public static RewardTemplate4HorizontalView inflate(Context context) {
        return (RewardTemplate4HorizontalView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_4_horizontal"));
    }

    /**
     * Child views cached by initViews. Each stays null until that call, and the getters return
     * them unchanged.
     */
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadView;
    private InterstitialInfoPanel adInfoView;
    private RewardSkipCountDownView skipCountDownView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private MimoTemplateScoreView scoreView;
    private ViewGroup bottomContentView;
    private ViewGroup mainPageView;
    private RewardTemplate45EndPageView endPageView;

    @Override
    public void initViews() {
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_progress"));
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_score"));
        // Here the summary carries TYPE_SUMMARY, whereas template 2 looks its summary up with no
        // click-area type.
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_five_elements"));
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        // The download view comes from the mimo_sweep_light_btn id rather than
        // mimo_reward_download_btn, so getDownloadView returns that view.
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        // The cast requires a RewardTemplate45EndPageView at this id; a template-1-2-3 end page
        // here would throw ClassCastException.
        endPageView = (RewardTemplate45EndPageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        // #4DFFFFFF is white with alpha 0x4D (77 of 255, about 30% opacity).
        fiveElementsView.setTextColor(Color.parseColor("#4DFFFFFF"));

        // Score styling dereferences scoreView, so a null lookup throws NullPointerException. The
        // 4.6 dp value goes through dpToPx to scale with density, and it is smaller than the 7.36
        // dp the end page uses.
        scoreView.setGravity(Gravity.CENTER);
        scoreView.setScoreStyle(false, SystemInfoUtils.dpToPx(getContext(), 4.6f));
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

    @Override
    public TemplateViews getEndPageView() {
        return endPageView;
    }

    @Override
    public ViewGroup getMainPageView() {
        return mainPageView;
    }

    /**
     * This layout binds no anim view, so the result is always null, unlike templates 2 and 3.
     */
    @Override
    public RelativeLayout getAnimView() {
        return null;
    }

    /**
     * Only this template overrides getHandGuideView, and it always returns null.
     */
    @Override
    public HandGuideBtn getHandGuideView() {
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    /**
     * No app-info view is bound in this layout, so the result is always null.
     */
    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return null;
    }
}
