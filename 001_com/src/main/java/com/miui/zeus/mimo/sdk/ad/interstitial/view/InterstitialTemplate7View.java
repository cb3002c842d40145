/*
 * Template 7 of the interstitial ad card. fromParent or fromContext inflate the layout
 * "mimo_interstitial_template_7", setupViews caches its child views in fields, and the overridden
 * getters hand those fields to the shared BaseAdLayout code. The getters return null for elements
 * this layout lacks. Views looked up with a ClickAreaType are tied to that click area. There are
 * two five-elements views: setOrientation shows one and hides the other, while getFiveElementsView
 * picks one by getScreenOrientation, so both need to see the same orientation value. Every field
 * stays null until setupViews has run.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.ResourceUtils;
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
 * 插屏模板样式7视图
 */
public class InterstitialTemplate7View extends BaseAdLayout {

    /**
     * Root card view, tagged TYPE_OTHER in setupViews and returned by getAdContainer.
     */
    private EventRecordRelativeLayout adContainer;

    private FrameLayout imageVideoContainer;

    private TextView dspView;
    /**
     * Five-elements view made visible when the orientation value is 1; it is the only one
     * recolored in setupViews.
     */
    private MimoTemplateFiveElementsView fiveElementsView;
    /**
     * Counterpart made visible for any orientation value other than 1; it keeps whatever text
     * color the layout gives it.
     */
    private MimoTemplateFiveElementsView horizontalFiveElementsView;
    private ImageView volumeBtn;
    private ImageView closeBtn;
    private ProgressBar videoProgress;

    private TextView downloadView;
    private TextView brandView;
    private ViewFlipper appIconView;
    private MimoTemplateMarkView markView;
    private MimoTemplateAppInfoView appInfoView;

    public InterstitialTemplate7View(Context context) {
        super(context);
    }

    public InterstitialTemplate7View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplate7View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the template against parent; the cast holds only while the layout's root element is
     * this class, otherwise it throws ClassCastException.
     */
    public static InterstitialTemplate7View fromParent(ViewGroup parent) {
        return (InterstitialTemplate7View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_interstitial_template_7"));
    }

    /**
     * Inflates the same layout from a Context with no parent view.
     */
    public static InterstitialTemplate7View fromContext(Context ctx) {
        return (InterstitialTemplate7View) ViewUtils.inflateView(ctx, ResourceUtils.getLayoutId("mimo_interstitial_template_7"));
    }

    /**
     * Portrait card width is the screen width less a 29.1dp margin on each side, and the resource
     * type is ignored. On a 1080px screen at density 3, 29.1dp is about 87px, so the result is
     * about 1080 - 174 = 906px. The margin is converted once and then doubled, so any rounding in
     * dpToPx counts twice.
     */
    @Override
    public int getPortraitWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    /**
     * Landscape width is a fixed 334.5dp, about 1003px at density 3, whatever the resource type.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.dpToPx(getContext(), 334.5f);
    }

    @Override
    public void setupViews() {
        // Lookups that pass a ClickAreaType tie the view to that area; the five-elements, close,
        // volume, progress, mark and app-info lookups below pass none.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements"));
        horizontalFiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements_horizontal"));
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgress = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_btn_content"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        // The app icon is a ViewFlipper found under "mimo_reward_icon", the same id both template
        // 8 layouts use.
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_mark"));
        appInfoView = (MimoTemplateAppInfoView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_app_info"));

        // #4D000000 is ARGB black at alpha 0x4D (77 of 255, about 30% opacity). This line throws
        // NullPointerException if the layout has no view with that id.
        fiveElementsView.setTextColor(Color.parseColor("#4D000000"));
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
     * This layout has no video background; callers get null here and also from
     * getSkipCountDownView, getSummaryView, getScoreView and getBottomContentView.
     */
    @Override
    public ImageView getVideoBackgroundView() {
        return null;
    }

    /**
     * Swaps which five-elements view is shown before delegating. GONE removes the unused one from
     * layout entirely, so it leaves no empty gap.
     */
    @Override
    public void setOrientation(int orientation, InterstitialResType interstitialResType) {
        if (orientation == 1) {
            ((LinearLayout) fiveElementsView).setVisibility(View.VISIBLE);
            ((LinearLayout) horizontalFiveElementsView).setVisibility(View.GONE);
        } else {
            ((LinearLayout) fiveElementsView).setVisibility(View.GONE);
            ((LinearLayout) horizontalFiveElementsView).setVisibility(View.VISIBLE);
        }
        super.setOrientation(orientation, interstitialResType);
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    /**
     * Chooses by getScreenOrientation, not by the value last passed to setOrientation; if the two
     * differ, the caller gets the hidden view and anything set on it stays unseen.
     */
    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        if (getScreenOrientation() == 1) {
            return fiveElementsView;
        } else {
            return horizontalFiveElementsView;
        }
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
        return null;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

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

    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }
}
