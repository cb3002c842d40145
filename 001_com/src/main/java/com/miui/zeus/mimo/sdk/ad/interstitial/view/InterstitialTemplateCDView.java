/*
 * Binds the CD interstitial layout to the BaseAdLayout contract in the same way as the horizontal
 * variant, but inflates mimo_interstitial_template_cd instead. setupViews caches each child found
 * by resource name, tagging the container, picture background, ad mark, icon, summary, brand,
 * button and bottom banner with click area types. The getters then return those cached views.
 * Widths always equal the screen width, the picture view is created lazily inside the
 * picture/video container, roundAdContainer is overridden to do nothing, and mark and app-info
 * lookups yield null.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.graphics.Color;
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
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

/**
 * Fields are filled only by setupViews; until it runs, every cached getter below returns null.
 */
public class InterstitialTemplateCDView extends BaseAdLayout {
    private EventRecordRelativeLayout adContainer;
    /**
     * Target of getImageView, which empties it and adds the lazily built picture view as its only
     * child.
     */
    private FrameLayout imageVideoContainer;

    private ImageView videoBackgroundView;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView volumeBtnView;
    private ImageView closeBtnView;
    private ProgressBar videoProgressView;

    /**
     * Looked up without a click area type, unlike the banner and text views around it.
     */
    private InterstitialSkipCountDownView skipCountDownView;
    private ViewGroup bottomContentView;
    private ViewFlipper appIconFlipper;
    private TextView brandView;
    private TextView summaryView;
    private MimoTemplateScoreView scoreView;
    private TextView downloadView;

    public InterstitialTemplateCDView(Context context) {
        super(context);
    }

    public InterstitialTemplateCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateCDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast requires the root of mimo_interstitial_template_cd to be this class; any other root
     * throws ClassCastException.
     */
    public static InterstitialTemplateCDView inflate(ViewGroup container) {
        return (InterstitialTemplateCDView) ViewUtils.inflateView(container, ResourceUtils.getLayoutId("mimo_interstitial_template_cd"));
    }

    /**
     * Inflates the same layout from a Context without attaching it to a parent.
     */
    public static InterstitialTemplateCDView inflate(Context context) {
        return (InterstitialTemplateCDView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_cd"));
    }

    /**
     * The resource type is unused; the result is the screen width in pixels, e.g. 720 on a 720 px
     * wide screen.
     */
    @Override
    public int getPortraitWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    /**
     * Same value as portrait, so the layout is always as wide as the screen.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext());
    }

    /**
     * Empty: no per-resource-type resizing is done for this template.
     */
    @Override
    public void applyResTypeSize(InterstitialResType interstitialResType) {

    }

    /**
     * Empty override, so this template performs no rounding of its ad container; the annotation
     * restricts calls to API 21 and above.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void roundAdContainer() {
    }

    /**
     * Casts assume each id names a view of the stated class in the layout, otherwise
     * ClassCastException is thrown. Lookups that pass a ClickAreaType record the view's click
     * category; close, volume, progress, five-elements, score and countdown pass none.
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
        // Applies a white text colour whose alpha byte 0x4D is 77 of 255, roughly 30% opaque. It
        // relies on the five-elements lookup above having succeeded, or this line throws
        // NullPointerException.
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
     * Lazily creates the picture view and keeps it in the base class's imageView field, so the
     * container is rebuilt only on the first call. The view is tagged TYPE_PICTURE under
     * mimo_click_area_type_id. It depends on setupViews having assigned imageVideoContainer.
     */
    @Override
    public ImageView getImageView() {
        if (super.imageView == null) {
            super.imageView = new MiMoTemplateImageView(getContext());
            super.imageView.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());
            // Removes any existing children before adding the image at full size and centred, so
            // the container never holds two children from this path.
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
     * No mark view exists in this layout; the null result must be handled by the caller.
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
     * No app-info view here either, so null is returned.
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
