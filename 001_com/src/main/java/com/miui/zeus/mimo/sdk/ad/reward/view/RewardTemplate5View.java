/*
 * Inflates the mimo_reward_template_5 layout into a video reward card and exposes its child views
 * through the getters that AdVideoCardBaseLayout declares. initViews looks up every child once by
 * resource id and keeps it in a field, then sets the five-elements text to a dim white. The
 * getters return those fields unchanged. This template provides mark and app info views but no
 * summary, score, anim or hand guide view, so those four getters return null. It matches the
 * horizontal variant except for the layout name and the mark-view gravity step, which this file
 * does not perform.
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
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class RewardTemplate5View extends AdVideoCardBaseLayout {
    private FrameLayout imageVideoContainer;
    private InterstitialInfoPanel templateInfoView;
    private TextView dspView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private MimoTemplateMarkView markView;
    private MimoTemplateAppInfoView appInfoView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView downloadView;
    private RewardSkipCountDownView skipCountDownView;

    /**
     * The three containers: the bottom banner, the main page, and the end page, which is held as
     * RewardTemplate45EndPageView and returned as TemplateViews.
     */
    private ViewGroup bottomContentView;
    private RewardTemplate45EndPageView endPageView;
    private ViewGroup mainPageView;

    /**
     * These are the standard View constructors. LayoutInflater invokes the two-argument one when
     * this class is the root tag of the XML.
     */
    public RewardTemplate5View(Context context) {
        super(context);
    }

    public RewardTemplate5View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate5View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast requires the root element of mimo_reward_template_5 to be this class; any other
     * root throws ClassCastException.
     */
    public static RewardTemplate5View inflate(ViewGroup parent) {
        return (RewardTemplate5View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_5"));
    }

    /**
     * Same layout and cast as the overload above, inflated from a Context alone.
     */
    public static RewardTemplate5View inflate(Context context) {
        return (RewardTemplate5View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_5"));
    }

    @Override
    public void initViews() {
        // Lookups with a ClickAreaType cover the media container, dsp label, icon, brand, download
        // button and page containers. The volume button, progress bar, mark, app info,
        // five-elements and countdown are looked up plainly.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_video_progress"));
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_mark"));
        appInfoView = (MimoTemplateAppInfoView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_app_info"));
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_five_elements"));
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        // The download button uses the mimo_sweep_light_btn id, not a mimo_reward_ id; renaming it
        // in the layout breaks this lookup.
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_skip_count_down"));

        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        endPageView = (RewardTemplate45EndPageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);

        // #4DFFFFFF means alpha 0x4D = 77 of 255 on white, about 30% opacity. This call depends on
        // the five-elements lookup above having already run.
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

    /**
     * There is no summary text in this template; null goes to callers.
     */
    @Override
    public TextView getSummaryView() {
        return null;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

    /**
     * There is no score view in this layout; null.
     */
    @Override
    public MimoTemplateScoreView getScoreView() {
        return null;
    }

    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return appInfoView;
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
     * The end page is returned through the wider TemplateViews type.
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
     * There is no anim view here; null.
     */
    @Override
    public RelativeLayout getAnimView() {
        return null;
    }

    /**
     * There is no hand guide button here; null.
     */
    @Override
    public HandGuideBtn getHandGuideView() {
        return null;
    }
}
