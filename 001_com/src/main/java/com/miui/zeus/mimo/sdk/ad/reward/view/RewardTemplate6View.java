/*
 * Binds the portrait video page of reward template 6 from the mimo_reward_template_6 layout.
 * initViews finds each child by resource name, and the getters expose them to
 * AdVideoCardBaseLayout, with the embedded RewardTemplate6EndPageView returned through
 * getEndPageView. It follows the landscape variant, but the video container and DSP label are
 * given click types (TYPE_OTHER and TYPE_ADMARK). The hand guide field is looked up from the
 * mimo_reward_main_page id, so getMainPageView and getHandGuideView return the same object. The
 * mark, score and app-info getters return null, and the other fields stay null until initViews
 * runs.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.AdVideoCardBaseLayout;
import com.miui.zeus.mimo.sdk.RoundedOutlineProvider;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class RewardTemplate6View extends AdVideoCardBaseLayout {
    private FrameLayout imageVideoContainer;
    private TextView dspText;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView volumeButtonImage;
    private ProgressBar videoProgressBar;
    private RewardSkipCountDownView skipCountDownView;
    private ViewFlipper appIconFlipper;
    private TextView brandText;
    private TextView summaryText;
    private TextView downloadText;
    private RewardTemplate6EndPageView endPageView;
    private ViewGroup bottomContentLayout;
    private ViewGroup shapeLayout;
    private HandGuideBtn handGuideView;
    private RelativeLayout animPageLayout;

    public RewardTemplate6View(Context context) {
        super(context);
    }

    public RewardTemplate6View(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RewardTemplate6View(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Inflates into the given parent; the layout root must be this class for the cast to succeed.
     */
    public static RewardTemplate6View inflate(ViewGroup viewGroup) {
        return (RewardTemplate6View) ViewUtils.inflateView(viewGroup, ResourceUtils.getLayoutId("mimo_reward_template_6"));
    }

    /**
     * Context-only overload of the same inflation.
     */
    public static RewardTemplate6View inflate(Context context) {
        return (RewardTemplate6View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_6"));
    }

    @Override
    public void initViews() {
        // Unlike the landscape variant, the container is passed TYPE_OTHER here.
        this.imageVideoContainer = (FrameLayout) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        // The DSP label is given TYPE_ADMARK, a click type the landscape variant does not use.
        this.dspText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        this.volumeButtonImage = (ImageView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        this.videoProgressBar = (ProgressBar) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_video_progress"));
        this.fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_five_elements"));
        this.appIconFlipper = (ViewFlipper) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        this.summaryText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        this.brandText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        this.downloadText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_btn_content"), ClickAreaType.TYPE_BUTTON);
        this.skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
        this.bottomContentLayout = (ViewGroup) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        // The view under mimo_reward_main_page is cast to HandGuideBtn, so in this layout that id
        // must resolve to a HandGuideBtn or the cast throws. The same field also backs
        // getMainPageView.
        this.handGuideView = (HandGuideBtn) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        this.endPageView = (RewardTemplate6EndPageView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        this.animPageLayout = (RelativeLayout) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_anim_page"));
        // The shape layout is held in a local so the outline calls can use it directly; the local
        // and the field refer to the same view.
        ViewGroup viewGroup = (ViewGroup) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_shape_layout"));
        this.shapeLayout = viewGroup;
        // setOutlineProvider and setClipToOutline exist only from API 21 (Lollipop). Below that
        // the guard skips them and the corners stay square instead of failing with
        // NoSuchMethodError.
        if (Build.VERSION.SDK_INT >= 21) {
            viewGroup.setOutlineProvider(new RoundedOutlineProvider(SystemInfoUtils.dpToPx(getContext(), 13.1f)));
            this.shapeLayout.setClipToOutline(true);
        }
        // #4DFFFFFF is white with alpha 0x4D = 77 of 255, about 30% opacity, matching the
        // landscape variant.
        this.fiveElementsView.setTextColor(Color.parseColor("#4DFFFFFF"));
    }

    @Override
    public FrameLayout getImageVideoContainer() {
        return this.imageVideoContainer;
    }

    @Override
    public TextView getDspView() {
        return this.dspText;
    }

    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return this.fiveElementsView;
    }

    @Override
    public ImageView getVolumeBtnView() {
        return this.volumeButtonImage;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return this.videoProgressBar;
    }

    @Override
    public RewardSkipCountDownView getSkipCountDownView() {
        return this.skipCountDownView;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return this.appIconFlipper;
    }

    @Override
    public TextView getBrandView() {
        return this.brandText;
    }

    @Override
    public TextView getSummaryView() {
        return this.summaryText;
    }

    /**
     * No mark view in this layout, and the score and app-info getters below also return null.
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
        return this.downloadText;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return this.bottomContentLayout;
    }

    /**
     * Exposed as TemplateViews so the base class can bind the end page without its concrete type.
     */
    @Override
    public TemplateViews getEndPageView() {
        return this.endPageView;
    }

    /**
     * Returns the hand guide field, which holds the view found under mimo_reward_main_page.
     */
    @Override
    public ViewGroup getMainPageView() {
        return this.handGuideView;
    }

    @Override
    public RelativeLayout getAnimView() {
        return this.animPageLayout;
    }

    @Override
    public HandGuideBtn getHandGuideView() {
        return this.handGuideView;
    }
}
