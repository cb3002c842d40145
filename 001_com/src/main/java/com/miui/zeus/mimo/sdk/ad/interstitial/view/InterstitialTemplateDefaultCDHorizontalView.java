/*
 * Binds the default horizontal CD interstitial layout to the BaseAdLayout contract. inflate builds
 * it from mimo_interstitial_template_default_cd_horizontal, and setupViews caches the container,
 * media views, ad mark, controls, summary, brand, download button, countdown and bottom banner.
 * Most of these are tagged with click area types. Widths are always the full screen width and
 * roundAdContainer does nothing. The picture view is built lazily into the picture/video container
 * and kept in a field of this class rather than the base field. Five-elements, icon, mark, score
 * and app-info getters return null.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.os.Build;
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
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

/**
 * All fields start null and, apart from the lazily built picture view, are assigned only in
 * setupViews.
 */
public class InterstitialTemplateDefaultCDHorizontalView extends BaseAdLayout {
    private EventRecordRelativeLayout adContainer;
    /**
     * Parent of the picture view; getImageView clears it before adding that view.
     */
    private FrameLayout imageVideoContainer;
    private ImageView videoBackgroundView;
    private TextView dspView;
    private ImageView volumeBtnView;
    private ImageView closeBtnView;
    private ProgressBar videoProgressView;

    private InterstitialSkipCountDownView skipCountDownView;
    private ViewGroup bottomContentView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadView;

    private InterstitialInfoPanel detailView;

    // Lazily created picture view; this template keeps its own instance
    private ImageView templateImageView;

    public InterstitialTemplateDefaultCDHorizontalView(Context context) {
        super(context);
    }

    public InterstitialTemplateDefaultCDHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateDefaultCDHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Casts the inflated root, so the named layout's root must be this class or ClassCastException
     * is thrown.
     */
    public static InterstitialTemplateDefaultCDHorizontalView inflate(ViewGroup container) {
        return (InterstitialTemplateDefaultCDHorizontalView) ViewUtils.inflateView(container, ResourceUtils.getLayoutId("mimo_interstitial_template_default_cd_horizontal"));
    }

    /**
     * Same layout, inflated from a Context with no parent.
     */
    public static InterstitialTemplateDefaultCDHorizontalView inflate(Context context) {
        return (InterstitialTemplateDefaultCDHorizontalView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_default_cd_horizontal"));
    }

    /**
     * Ignores the resource type; e.g. a 1080 px wide screen yields 1080.
     */
    @Override
    public int getPortraitWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    /**
     * Identical to portrait, so the template fills the screen width in landscape too.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    /**
     * No-op: nothing is resized for any resource type.
     */
    @Override
    public void applyResTypeSize(InterstitialResType interstitialResType) {

    }

    /**
     * The id names are resolved at run time and each cast assumes the matching class in the
     * layout. Close, volume, progress and countdown are found without a click area type. The rest
     * pass one, such as TYPE_PICTURE for the background or TYPE_BUTTON for download.
     */
    @Override
    public void setupViews() {
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView = (InterstitialSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_skip_count_down"));
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_banner_layout"), ClickAreaType.TYPE_OTHER);
    }

    /**
     * Empty override: no rounding is applied to the ad container in this template, and the
     * annotation limits it to API 21 and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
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

    @Override
    public ImageView getVideoBackgroundView() {
        return videoBackgroundView;
    }

    /**
     * On the first call it creates the picture view, tags it TYPE_PICTURE under
     * mimo_click_area_type_id and installs it. Later calls return the cached instance without
     * touching the container. The base class's imageView field is not set by this getter. It
     * requires setupViews to have assigned imageVideoContainer.
     */
    @Override
    public ImageView getImageView() {
        if (templateImageView == null) {
            templateImageView = new MiMoTemplateImageView(getContext());
            templateImageView.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());
            // Empties the container so the picture view is its only child, filling it and centred.
            imageVideoContainer.removeAllViews();
            imageVideoContainer.addView(templateImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        return templateImageView;
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    /**
     * This layout binds no five-elements view, so callers get null.
     */
    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return null;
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

    @Override
    public InterstitialSkipCountDownView getSkipCountDownView() {
        return skipCountDownView;
    }

    /**
     * No app icon is bound in this template, so null is returned here, as for mark, score and
     * app-info below.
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
        return downloadView;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return this.bottomContentView;
    }
}
