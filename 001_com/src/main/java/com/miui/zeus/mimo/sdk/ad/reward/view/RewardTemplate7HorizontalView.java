/*
 * Binds the landscape variant of reward template 7, a video card whose single layout holds a main
 * page, a bottom banner and an embedded end page. initViews looks up every child by resource id
 * into fields, tints the five-elements text and centers the mark view. The overridden getters then
 * return those fields to the AdVideoCardBaseLayout code. The end page is a
 * RewardTemplate7EndPageHorizontalView inside the same layout, found by id rather than inflated
 * separately. Summary, score, animation and hand-guide getters always return null, and the others
 * return null until initViews has run.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class RewardTemplate7HorizontalView extends AdVideoCardBaseLayout {
    private TextView dspTextView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView volumeBtn;
    private ProgressBar videoProgressBar;

    private MimoTemplateAppInfoView appInfoView;
    private MimoTemplateMarkView markView;
    private ViewFlipper appIconFlipper;
    private TextView brandTextView;

    private TextView downloadTextView;
    private FrameLayout imageVideoContainer;
    private RewardSkipCountDownView skipCountDownView;

    private ViewGroup bottomContentGroup;
    private ViewGroup mainPageGroup;
    /**
     * Nested end-page card taken from this card's own inflated layout; getEndPageView returns it
     * typed as TemplateViews.
     */
    private RewardTemplate7EndPageHorizontalView endPageView;

    public RewardTemplate7HorizontalView(Context context) {
        super(context);
    }

    public RewardTemplate7HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate7HorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both overloads inflate the horizontal layout and cast its root, so that root must be this
     * class.
     */
    public static RewardTemplate7HorizontalView inflate(ViewGroup parent) {
        return (RewardTemplate7HorizontalView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_7_horizontal"));
    }

    public static RewardTemplate7HorizontalView inflate(Context context) {
        return (RewardTemplate7HorizontalView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_7_horizontal"));
    }

    @Override
    public void initViews() {
        // The picture-or-video container and the banner, main-page and end-page groups all pass
        // TYPE_OTHER as their click category, while the icon, brand, ad-mark and button views pass
        // their own types.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        // The volume, progress, mark, app-info, five-elements and skip-countdown views are looked
        // up without a click category.
        volumeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        videoProgressBar = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_progress")); // 视频的进度
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_mark"));
        appInfoView = (MimoTemplateAppInfoView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_app_info"));
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_five_elements"));
        appIconFlipper = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        // The download view is found under the sweep-light button id, not a download id, so
        // getDownloadView returns that button.
        downloadTextView =
                (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView =
                (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
        bottomContentGroup = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageGroup = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        // The cast requires the end-page id in this layout to be a
        // RewardTemplate7EndPageHorizontalView; RewardTemplate7View casts the same id to
        // RewardTemplate7EndPageView instead.
        endPageView = (RewardTemplate7EndPageHorizontalView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        // Color.parseColor reads #AARRGGBB, so this is white with alpha 0x4D of 0xFF, about 30
        // percent opaque; the call assumes fiveElementsView was found, and the unnumbered line
        // after it centers the mark view's children by relying on the mark view being a
        // LinearLayout.
        fiveElementsView.setTextColor(Color.parseColor("#4DFFFFFF"));
        ((LinearLayout) markView).setGravity(Gravity.CENTER);
    }

    @Override
    public FrameLayout getImageVideoContainer() {
        return imageVideoContainer;
    }

    @Override
    public TextView getDspView() {
        return dspTextView;
    }

    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return fiveElementsView;
    }

    @Override
    public ImageView getVolumeBtnView() {
        return volumeBtn;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return videoProgressBar;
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
        return brandTextView;
    }

    /**
     * This layout has no summary or score view, so these getters return null and callers must
     * check.
     */
    @Override
    public TextView getSummaryView() {
        return null;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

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
        return downloadTextView;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return bottomContentGroup;
    }

    @Override
    public TemplateViews getEndPageView() {
        return endPageView;
    }

    @Override
    public ViewGroup getMainPageView() {
        return mainPageGroup;
    }

    /**
     * No animation container or hand-guide button exists in this layout; both getters return null.
     */
    @Override
    public RelativeLayout getAnimView() {
        return null;
    }

    @Override
    public HandGuideBtn getHandGuideView() {
        return null;
    }
}
