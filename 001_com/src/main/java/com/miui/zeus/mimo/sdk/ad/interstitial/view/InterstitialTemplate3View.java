/*
 * Supplies a third interstitial template to BaseAdLayout: setupViews finds the children of the
 * inflated layout, and the overriding getters return them. It combines the first template's
 * download button, brand and summary with an icon ViewFlipper and a score view. The getters return
 * null for the video background, skip countdown, mark, app info and bottom content. Width is the
 * screen width minus two side margins and height a fixed 349dp, both independent of the resource
 * type. Each getter returns null until setupViews has run.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.ResourceUtils;

public class InterstitialTemplate3View extends BaseAdLayout {

    private EventRecordRelativeLayout adContainer;
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView closeBtnView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private TextView downloadView;
    private TextView brandView;
    private TextView summaryView;
    private InterstitialInfoPanel auxiliaryHolder;
    private ImageView auxImageView;
    private ViewFlipper appIconView;
    private MimoTemplateScoreView scoreView;

    public InterstitialTemplate3View(Context context) {
        super(context);
    }

    public InterstitialTemplate3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplate3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the third template with the given parent; the layout's root element must be this
     * class for the cast.
     */
    public static InterstitialTemplate3View inflate(ViewGroup parent) {
        return (InterstitialTemplate3View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_interstitial_template_3"));
    }

    /**
     * Same layout inflated from a Context alone, with no parent ViewGroup.
     */
    public static InterstitialTemplate3View inflate(Context ctx) {
        return (InterstitialTemplate3View) ViewUtils.inflateView(ctx, ResourceUtils.getLayoutId("mimo_interstitial_template_3"));
    }

    // screen width minus a 21.8dp margin on each side
    @Override
    public int getPortraitWidth(InterstitialResType type) {
        // Example: if 21.8dp converts to 44px, a 720px-wide screen gives 720 - 88 = 632px; the
        // type argument is not read.
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 21.8f) * 2;
    }

    public int getAdHeight(InterstitialResType type) {
        // Fixed 349dp for every type, the same height as the other two templates.
        return SystemInfoUtils.dpToPx(getContext(), 349.0f);
    }

    @Override
    public void setupViews() {
        // The container and media frame are registered as TYPE_OTHER, and the dsp label as
        // TYPE_ADMARK.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        // The five-elements, close, volume and progress views are looked up with no ClickAreaType.
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_five_elements"));
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_close_img"));
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_video_progress"));
        // The download button, brand and summary get TYPE_BUTTON, TYPE_BRAND and TYPE_SUMMARY,
        // matching the first template.
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        // The icon flipper uses the id name mimo_reward_icon with TYPE_ICON, as in the second
        // template.
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        // The score view is found with no ClickAreaType; only this template returns a non-null
        // score view.
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_score"));
    }

    @Override
    public EventRecordRelativeLayout getAdContainer() {
        return adContainer;
    }

    @Override
    public FrameLayout getImageVideoContainer() {
        return imageVideoContainer;
    }

    /**
     * No video background view here, so callers must handle null.
     */
    @Override
    public ImageView getVideoBackgroundView() {
        return null;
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
    public ImageView getCloseBtnView() {
        return closeBtnView;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return videoProgressView;
    }

    /**
     * No skip countdown in this template; callers get null.
     */
    @Override
    public InterstitialSkipCountDownView getSkipCountDownView() {
        return null;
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
     * This template has no mark view, so callers get null.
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
     * Null because there is no app-info view in this layout.
     */
    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return null;
    }

    @Override
    public TextView getDownloadView() {
        return downloadView;
    }

    /**
     * Null because this layout offers no bottom content group.
     */
    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }

}
