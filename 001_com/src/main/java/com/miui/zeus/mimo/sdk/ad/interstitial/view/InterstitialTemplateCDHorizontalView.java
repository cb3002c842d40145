/*
 * Binds the horizontal CD interstitial layout to the BaseAdLayout contract. A static inflate
 * builds the view from the mimo_interstitial_template_cd_horizontal layout. setupViews then looks
 * each child up once by resource name and caches it in a field, and the getters hand those cached
 * references back. Several lookups also pass a ClickAreaType, so the container, picture
 * background, ad mark, icon, summary, brand and download button are found with a click category,
 * while the close, volume, progress, five-elements, score and countdown views are not. Both width
 * getters report the full screen width, the picture view is built lazily on demand, and the mark
 * and app-info getters return null.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

/**
 * Every field below stays null until setupViews assigns it, so any getter called before that
 * returns null.
 */
public class InterstitialTemplateCDHorizontalView extends BaseAdLayout {
    private EventRecordRelativeLayout adContainer;
    /**
     * Holds the picture or video; getImageView clears it and inserts its own image view on first
     * use.
     */
    private FrameLayout imageVideoContainer;
    private ImageView videoBackgroundView;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView volumeBtnView;
    private ImageView closeBtnView;
    private ProgressBar videoProgressView;

    private InterstitialSkipCountDownView skipCountDownView;
    private ViewGroup bottomContentView;
    /**
     * A ViewFlipper rather than a single ImageView, found under the mimo_reward_icon id and
     * exposed through getAppIconView.
     */
    private ViewFlipper appIconFlipper;
    private TextView brandView;
    private TextView summaryView;
    private MimoTemplateScoreView scoreView;
    private TextView downloadView;

    public InterstitialTemplateCDHorizontalView(Context context) {
        super(context);
    }

    public InterstitialTemplateCDHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateCDHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Casts whatever ViewUtils.inflateView returns, so the root of the named layout must be this
     * class or a ClassCastException is thrown.
     */
    public static InterstitialTemplateCDHorizontalView inflate(ViewGroup container) {
        return (InterstitialTemplateCDHorizontalView) ViewUtils.inflateView(container, ResourceUtils.getLayoutId("mimo_interstitial_template_cd_horizontal"));
    }

    /**
     * Inflates the same layout as the overload above, but from a bare Context with no parent
     * group.
     */
    public static InterstitialTemplateCDHorizontalView inflate(Context context) {
        return (InterstitialTemplateCDHorizontalView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_cd_horizontal"));
    }

    /**
     * Ignores the resource type and returns the screen width in pixels, so a 1080 px wide screen
     * gives 1080 for every type.
     */
    @Override
    public int getPortraitWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    /**
     * Returns the same full screen width as the portrait case, so this template spans the screen
     * in both orientations.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    /**
     * Does nothing: this template applies no size change for any resource type.
     */
    @Override
    public void applyResTypeSize(InterstitialResType interstitialResType) {

    }

    /**
     * Each id is resolved from its name through ResourceUtils at run time, and each cast assumes
     * the layout declares that view with the matching class; a mismatch throws ClassCastException
     * here rather than later in a getter.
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
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements"));
        appIconFlipper = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_score"));
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
        skipCountDownView = (InterstitialSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_skip_count_down"));
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_banner_layout"), ClickAreaType.TYPE_OTHER);
        // Sets the five-elements text to white with alpha 0x4D (77 of 255, about 30% opaque). It
        // must run after the lookup above and throws NullPointerException if that lookup returned
        // null.
        fiveElementsView.setTextColor(Color.parseColor("#4DFFFFFF"));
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
     * Builds the picture view on the first call, stores it in the base class's imageView field and
     * returns that same instance on later calls. It tags the view with TYPE_PICTURE under the
     * mimo_click_area_type_id key, matching the category given to the background view. setupViews
     * must have run first, because imageVideoContainer is dereferenced here.
     */
    @Override
    public ImageView getImageView() {
        if (super.imageView == null) {
            super.imageView = new MiMoTemplateImageView(getContext());
            super.imageView.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());
            // Clears the container first, so the new image becomes its only child, filling it and
            // centred.
            imageVideoContainer.removeAllViews();
            imageVideoContainer.addView(super.imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        return super.imageView;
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

    @Override
    public InterstitialSkipCountDownView getSkipCountDownView() {
        return skipCountDownView;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return appIconFlipper;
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
     * This layout has no mark view, so callers get null and must check for it.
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
     * This layout has no app-info view either, so this also returns null.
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
        return this.bottomContentView;
    }
}
