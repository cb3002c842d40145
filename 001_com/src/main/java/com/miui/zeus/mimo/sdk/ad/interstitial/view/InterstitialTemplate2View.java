/*
 * Supplies an app-style interstitial template to BaseAdLayout: setupViews finds the children of
 * the inflated layout, and the overriding getters return them. Compared with the first template,
 * it adds an icon ViewFlipper, a mark view and an app-info view, and drops the summary. The
 * getters return null for the video background, skip countdown, summary, score and bottom content.
 * Width is the screen width minus two side margins and height a fixed 349dp, with the type
 * argument unused. Getters return null until setupViews has stored the children.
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
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.ResourceUtils;

public class InterstitialTemplate2View extends BaseAdLayout {


    private EventRecordRelativeLayout adContainer;
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView closeBtnView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private MimoTemplateMarkView markView;
    private MimoTemplateAppInfoView appInfoView;
    private TextView downloadView;

    public InterstitialTemplate2View(Context context) {
        super(context);
    }

    public InterstitialTemplate2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplate2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the second template with the given parent; the layout's root element must be this
     * class for the cast to succeed.
     */
    public static InterstitialTemplate2View inflate(ViewGroup parent) {
        return (InterstitialTemplate2View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_interstitial_template_2"));
    }

    /**
     * Same layout inflated from a Context with no parent.
     */
    public static InterstitialTemplate2View inflate(Context ctx) {
        return (InterstitialTemplate2View) ViewUtils.inflateView(ctx, ResourceUtils.getLayoutId("mimo_interstitial_template_2"));
    }

    // screen width minus a 21.8dp margin on each side
    @Override
    public int getPortraitWidth(InterstitialResType type) {
        // Example: with 21.8dp converting to 65px, a 1440px-wide screen yields 1440 - 130 =
        // 1310px.
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 21.8f) * 2;
    }

    public int getAdHeight(InterstitialResType type) {
        // Height does not depend on the type and stays at 349dp converted to pixels.
        return SystemInfoUtils.dpToPx(getContext(), 349.0f);
    }

    @Override
    public void setupViews() {
        // The container and the media frame use TYPE_OTHER, and the dsp label uses TYPE_ADMARK.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_five_elements"));
        // Close, volume and progress are found with no ClickAreaType, like the five-elements view
        // above.
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_close_img"));
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_video_progress"));
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);

        // The icon flipper is found by the id name mimo_reward_icon and registered as TYPE_ICON,
        // so the layout must define that id.
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        // The mark and app-info views are found with no ClickAreaType; the download button gets
        // TYPE_BUTTON.
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_mark"));
        appInfoView = (MimoTemplateAppInfoView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_app_info"));
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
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
     * No video background view in this template; callers get null.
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
     * No skip countdown in this template, so callers get null.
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

    /**
     * Unlike the first and third templates, there is no summary view here, so callers get null.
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
     * Null because this template shows no score view.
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

    /**
     * Null because there is no bottom content group in this layout.
     */
    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }

}
