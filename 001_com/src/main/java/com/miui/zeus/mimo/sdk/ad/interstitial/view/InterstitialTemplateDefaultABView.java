/*
 * Binds the default AB interstitial layout, a smaller template than the CD ones, to the
 * BaseAdLayout contract. inflate builds it from mimo_interstitial_template_default_ab, and
 * setupViews caches only the container, picture/video container, ad mark, close, volume and
 * progress views. Only the ad mark lookup passes a click area type. Widths are inset or fixed
 * rather than full screen, and all the remaining part getters return null because the layout has
 * no such views bound.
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
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

/**
 * Only six views are cached; every other part of the BaseAdLayout contract is reported as absent.
 */
public class InterstitialTemplateDefaultABView extends BaseAdLayout {
    private EventRecordRelativeLayout adContainer;
    private FrameLayout imageVideoContainer;

    private TextView dspView;
    private ImageView volumeBtnView;
    private ImageView closeBtnView;
    private ProgressBar videoProgressView;

    public InterstitialTemplateDefaultABView(Context context) {
        super(context);
    }

    public InterstitialTemplateDefaultABView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateDefaultABView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast requires the root of the default AB layout to be this class, or ClassCastException
     * is thrown.
     */
    public static InterstitialTemplateDefaultABView inflate(ViewGroup container) {
        return (InterstitialTemplateDefaultABView) ViewUtils.inflateView(container, ResourceUtils.getLayoutId("mimo_interstitial_template_default_ab"));
    }

    public static InterstitialTemplateDefaultABView inflate(Context context) {
        return (InterstitialTemplateDefaultABView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_default_ab"));
    }

    /**
     * Screen width minus a 29.1 dp margin on each side. For example, on a 1080 px screen where
     * dpToPx gives 87 for 29.1 dp, the result is 1080 - 174 = 906. The resource type is ignored.
     */
    @Override
    public int getPortraitWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext()) - 2 * SystemInfoUtils.dpToPx(getContext(), 29.1f);
    }

    /**
     * Landscape width is a fixed 334.5 dp converted to pixels, independent of screen size and
     * resource type.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.dpToPx(getContext(), 334.5f);
    }

    /**
     * Unlike the CD templates, the two containers are looked up without a click area type; only
     * the ad mark gets one (TYPE_ADMARK). Each cast assumes the layout declares the view with that
     * class.
     */
    @Override
    public void setupViews() {
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"));
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"));
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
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
     * No separate background view for the picture or video; null is returned.
     */
    @Override
    public ImageView getVideoBackgroundView() {
        return null;
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    /**
     * This layout binds no five-elements view, so callers receive null.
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

    /**
     * This and every getter after it return null, so callers must treat the countdown, icon,
     * brand, summary, mark, score, app-info, download and bottom banner views as optional.
     */
    @Override
    public InterstitialSkipCountDownView getSkipCountDownView() {
        return null;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return null;
    }

    @Override
    public TextView getBrandView() {
        return null;
    }

    @Override
    public TextView getSummaryView() {
        return null;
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
        return null;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }
}
