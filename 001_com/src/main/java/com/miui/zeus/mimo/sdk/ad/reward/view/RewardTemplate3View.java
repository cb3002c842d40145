/*
 * Binds the views of the reward layout inflated from the mimo_reward_template_3 resource and hands
 * them to the video card base layout through overridden getters. Compared with template 2, this
 * layout binds a mark view and an app-info view, but no summary or score view. initViews resolves
 * each child by resource id and tags the clickable ones with a click-area type. The getters return
 * those fields, or null for the views this layout lacks, and every getter yields null until
 * initViews has run.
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
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.ResourceUtils;

public class RewardTemplate3View extends AdVideoCardBaseLayout {
    public RewardTemplate3View(Context context) {
        super(context);
    }

    public RewardTemplate3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate3View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the template-3 layout into the parent via ViewUtils. The cast throws
     * ClassCastException if the result is not a RewardTemplate3View.
     */
    public static RewardTemplate3View inflate(ViewGroup parent) {
        return (RewardTemplate3View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_3"));
    }

    /**
     * Context-only form of the same inflation and cast.
     */
    public static RewardTemplate3View inflate(Context context) {
        return (RewardTemplate3View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_3"));
    }

    /**
     * Child views cached by initViews. Each stays null until that call, and the getters return
     * them as they are.
     */
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private MimoTemplateMarkView markView;
    private MimoTemplateAppInfoView appInfoView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView downloadView;
    private InterstitialInfoPanel adInfoView;
    private RewardSkipCountDownView skipCountDownView;
    private RewardTemplate123EndPageView endPageView;
    private RelativeLayout animView;
    private ViewGroup bottomContentView;
    private ViewGroup mainPageView;

    @Override
    public void initViews() {
        // The media container and the DSP label get separate click-area types (TYPE_OTHER and
        // TYPE_ADMARK) through the three-argument lookup.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_progress"));
        // The mark and app-info views are looked up without a click-area type; only template 3
        // fills these two fields.
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_mark"));
        appInfoView = (MimoTemplateAppInfoView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_app_info"));
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_five_elements"));
        // The icon, brand and download views each carry their own click-area type: TYPE_ICON,
        // TYPE_BRAND and TYPE_BUTTON.
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        // The cast requires a RewardTemplate123EndPageView at this id, the same end-page class
        // that template 2 uses.
        endPageView = (RewardTemplate123EndPageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        animView = (RelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_anim_page"));
        // #4DFFFFFF is white with alpha 0x4D (77 of 255, about 30% opacity). A null
        // fiveElementsView would throw NullPointerException here.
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
     * Unlike template 2, this returns the bound mark view.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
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

    /**
     * This layout binds no summary view, so the result is always null.
     */
    @Override
    public TextView getSummaryView() {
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
     * Exposes the end page only as a TemplateViews.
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

    /**
     * No score view is bound in this template, so the result is always null.
     */
    @Override
    public MimoTemplateScoreView getScoreView() {
        return null;
    }

    /**
     * Returns the app-info view that initViews bound from mimo_reward_app_info.
     */
    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return appInfoView;
    }
}
