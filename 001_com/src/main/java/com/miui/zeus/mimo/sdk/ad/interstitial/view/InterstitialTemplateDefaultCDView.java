/*
 * Binds the views of the "default_cd" interstitial layout and hands them to the shared ad-layout
 * base through getter overrides. A caller inflates the layout with a static inflate method, then
 * setupViews finds each child by resource name and stores it in a field. Until setupViews runs,
 * the getters return null. Both width overrides give the full screen width, and getImageView fills
 * the media slot on first use. This template supplies brand, summary, download button and skip
 * countdown views, but no mark, score, app-info, five-elements or app-icon views.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class InterstitialTemplateDefaultCDView extends BaseAdLayout {
    private EventRecordRelativeLayout adContainer;
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private ImageView closeBtn;
    private ImageView volumeBtn;
    private ProgressBar videoProgress;
    private ImageView videoBackgroundView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadBtn;
    private InterstitialSkipCountDownView skipCountDown;
    private ViewGroup bottomContent;

    public InterstitialTemplateDefaultCDView(Context context) {
        super(context);
    }

    public InterstitialTemplateDefaultCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateDefaultCDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast works only if the root element of the named layout is this class; any other root
     * type throws ClassCastException here. Both overloads load the same layout and differ only in
     * whether a parent ViewGroup or a bare Context is passed to ViewUtils.
     */
    public static InterstitialTemplateDefaultCDView inflate(ViewGroup root) {
        return (InterstitialTemplateDefaultCDView) ViewUtils.inflateView(root, ResourceUtils.getLayoutId("mimo_interstitial_template_default_cd"));
    }

    public static InterstitialTemplateDefaultCDView inflate(Context context) {
        return (InterstitialTemplateDefaultCDView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_default_cd"));
    }

    /**
     * Ignores resType and returns the screen width in pixels, so every resource type gets the full
     * width with no side margin.
     */
    @Override
    public int getPortraitWidth(InterstitialResType resType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    /**
     * Landscape also spans the whole screen width, unlike the EF and GH templates, which use a
     * fixed width.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType resType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    @Override
    public void setupViews() {
        // Each id is resolved by resource name at run time. The lookups for tappable parts pass a
        // ClickAreaType naming the area, while the close, volume, progress and skip-countdown
        // views are looked up without one.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgress = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        downloadBtn = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        skipCountDown = (InterstitialSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_skip_count_down"));
        bottomContent = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_banner_layout"), ClickAreaType.TYPE_OTHER);
    }

    /**
     * Left empty, so the ad container keeps the corners its layout gives it; GH rounds them
     * instead.
     */
    @Override
    @RequiresApi(api = 21)
    public void roundAdContainer() {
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
     * No resizing per resource type: the sizes from the layout apply whatever resType is passed.
     */
    @Override
    public void applyResTypeSize(InterstitialResType resType) {
    }

    @Override
    public ImageView getVideoBackgroundView() {
        return videoBackgroundView;
    }

    /**
     * Created on the first call and stored in the inherited imageView field, so later calls return
     * the same view. setupViews must have run first; otherwise imageVideoContainer is null and
     * this throws. The tag uses the same click-area key and picture value as the other picture
     * views.
     */
    @Override
    public ImageView getImageView() {
        if (imageView == null) {
            imageView = new MiMoTemplateImageView(getContext());
            imageView.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());
            // Clears the container first, so the image is its only child and fills it, centred.
            imageVideoContainer.removeAllViews();
            imageVideoContainer.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        return imageView;
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    /**
     * No five-elements view is looked up in this layout, so this returns null.
     */
    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return null;
    }

    @Override
    public ImageView getVolumeBtnView() {
        return volumeBtn;
    }

    @Override
    public ImageView getCloseBtnView() {
        return closeBtn;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return videoProgress;
    }

    @Override
    public InterstitialSkipCountDownView getSkipCountDownView() {
        return skipCountDown;
    }

    /**
     * Returns null, as do the mark, score and app-info getters below; the brand, summary and
     * download views cover this template's text.
     */
    @Override
    public ViewFlipper getAppIconView() {
        return null;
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
        return downloadBtn;
    }

    /**
     * The banner layout found in setupViews, which was looked up as an "other" click area.
     */
    @Override
    public ViewGroup getBottomContentView() {
        return bottomContent;
    }

}
