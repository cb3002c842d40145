/*
 * Binds the views of the "default_ef" interstitial layout and hands them to the shared ad-layout
 * base through getter overrides. After a static inflate method loads the layout, setupViews must
 * run to fill the fields; until then every getter returns null. Only the ad container, media
 * container, ad mark, close, volume, progress and download views are looked up, so the remaining
 * getters always return null. The width overrides leave a fixed margin on each side in portrait
 * and use a fixed width in landscape.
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
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class InterstitialTemplateDefaultEFView extends BaseAdLayout {
    private InterstitialInfoPanel infoPanel;
    private FrameLayout imageVideoContainer;
    private EventRecordRelativeLayout adContainer;
    private ImageView closeBtn;
    private ProgressBar videoProgress;
    private ImageView volumeBtn;
    private ImageView videoBackgroundView;
    private TextView dspView;
    private TextView downloadBtn;

    public InterstitialTemplateDefaultEFView(Context context) {
        super(context);
    }

    public InterstitialTemplateDefaultEFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateDefaultEFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast needs the layout's root element to be this class, or a ClassCastException is
     * thrown.
     */
    public static InterstitialTemplateDefaultEFView inflate(ViewGroup root) {
        return (InterstitialTemplateDefaultEFView) ViewUtils.inflateView(root, ResourceUtils.getLayoutId("mimo_interstitial_template_default_ef"));
    }

    public static InterstitialTemplateDefaultEFView inflate(Context context) {
        return (InterstitialTemplateDefaultEFView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_default_ef"));
    }

    @Override
    public int getPortraitWidth(InterstitialResType resType) {
        // Screen width minus a 29.1dp margin on each side, with resType ignored. Example: on a
        // 1080px-wide screen where 29.1dp converts to 87px, the result is 1080 - 2*87 = 906px.
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    @Override
    public int getLandscapeWidth(InterstitialResType resType) {
        // A fixed 334.5dp whatever the screen width or resType. With three pixels per dp that is
        // 1003.5 before any rounding dpToPx applies.
        return SystemInfoUtils.dpToPx(getContext(), 334.5f);
    }

    @Override
    public void setupViews() {
        // Views passed a ClickAreaType mark which kind of area a tap on them is; close, volume and
        // progress are looked up without one.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgress = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        // The download button is the view named "mimo_sweep_light_btn", not the "download_btn" id
        // the CD template uses, and is looked up as the button area.
        downloadBtn = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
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
     * Returns null because setupViews looks up no background view for this layout.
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

    /**
     * This layout has no skip countdown, so this returns null, as do the brand, summary, mark,
     * score and app-info getters.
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

    /**
     * Returns the sweep-light button found in setupViews.
     */
    @Override
    public TextView getDownloadView() {
        return downloadBtn;
    }

    /**
     * No bottom content group is looked up here, so this returns null.
     */
    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }


}
