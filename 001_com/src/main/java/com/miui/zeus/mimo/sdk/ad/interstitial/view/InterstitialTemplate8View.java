/*
 * Template 8 in its standard form, inflated from "mimo_interstitial_template_8" by fromParent or
 * fromContext. setupViews caches the child views, and the getters hand them to BaseAdLayout,
 * returning null for the video-background, skip-countdown, app-info and bottom-content slots.
 * Besides the lookups, setupViews centers the mark view and, on API 21 and above, clips the
 * content container to a rounded outline. That container is kept only for this styling and has no
 * getter. applyResTypeSize is not overridden here, so media sizing is whatever BaseAdLayout does.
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

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.RoundedOutlineProvider;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

/**
 * 插屏模板样式8视图
 */
public class InterstitialTemplate8View extends BaseAdLayout {

    private EventRecordRelativeLayout adContainer;

    private FrameLayout imageVideoContainer;
    /**
     * Inner content view, held only so setupViews can give it rounded clipping.
     */
    private ViewGroup contentContainer;

    private TextView dspView;

    private MimoTemplateFiveElementsView fiveElementsView;

    private ImageView volumeBtn;
    private ImageView closeBtn;
    private ProgressBar videoProgress;

    private TextView downloadView;
    private TextView brandView;
    private TextView summaryView;

    private ViewFlipper appIconView;
    private MimoTemplateScoreView scoreView;
    /**
     * Mark view, centered in setupViews and returned by getMarkView.
     */
    private MimoTemplateMarkView markView;

    public InterstitialTemplate8View(Context context) {
        super(context);
    }

    public InterstitialTemplate8View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplate8View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates against parent; the cast holds only while the layout's root element is this class,
     * otherwise it throws ClassCastException.
     */
    public static InterstitialTemplate8View fromParent(ViewGroup parent) {
        return (InterstitialTemplate8View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_interstitial_template_8"));
    }

    public static InterstitialTemplate8View fromContext(Context ctx) {
        return (InterstitialTemplate8View) ViewUtils.inflateView(ctx, ResourceUtils.getLayoutId("mimo_interstitial_template_8"));
    }

    /**
     * Screen width minus a 29.1dp margin on each side, with the resource type unused.
     */
    @Override
    public int getPortraitWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    /**
     * A fixed 536dp for every resource type. This matches the non-3X2 width of the horizontal
     * template, but there is no TYPE_3X2 case here.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.dpToPx(getContext(), 536);
    }

    @Override
    public void setupViews() {
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        // Looked up with no click area and not exposed by any getter.
        contentContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_content_container"));
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements"));
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgress = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        // The download button is found under "mimo_sweep_light_btn" and tagged TYPE_BUTTON;
        // callers reach it through getDownloadView.
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_score"));
        // The next line throws NullPointerException if the layout has no mark view with this id.
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_mark"));
        markView.setGravity(Gravity.CENTER);

        // setOutlineProvider and setClipToOutline exist only from API 21 (LOLLIPOP), so this check
        // avoids calling them on older systems, where the container keeps square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius is 6.55dp converted to pixels, about 20px at density 3. clipToOutline
            // then clips the container's drawing, children included, to that outline.
            contentContainer.setOutlineProvider(new RoundedOutlineProvider(SystemInfoUtils.dpToPx(getContext(), 6.55f)));
            contentContainer.setClipToOutline(true);
        }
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
     * No video background in this layout; callers also get null from getSkipCountDownView,
     * getAppInfoView and getBottomContentView.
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
     * Returns the single five-elements view whatever the orientation.
     */
    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return fiveElementsView;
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

    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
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
        return null;
    }
}
