/*
 * Builds the template 5 interstitial ad card from its layout resource and exposes its child views
 * to BaseAdLayout through the overridden getters. inflate loads the layout and casts its root, and
 * setupViews then caches each child found by resource id, so the getters return null before
 * setupViews runs. setOrientation toggles between the portrait and horizontal five-elements views,
 * and getFiveElementsView picks the one that matches the screen orientation. Unlike templates 4
 * and 6, this card has mark and app-info views instead of summary and score views.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class InterstitialTemplate5View extends BaseAdLayout {
    private EventRecordRelativeLayout adContainer;
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private MimoTemplateFiveElementsView fiveElementsHorizontalView;
    private ImageView closeBtnView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private TextView downloadView;
    private TextView brandView;
    private ViewFlipper appIconView;
    private MimoTemplateMarkView markView;
    private MimoTemplateAppInfoView appInfoView;

    public InterstitialTemplate5View(Context context) {
        super(context);
    }

    public InterstitialTemplate5View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplate5View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Casts the inflated result, so the root of mimo_interstitial_template_5 must be this class or
     * a ClassCastException follows. The Context overload works the same way without a parent.
     */
    public static InterstitialTemplate5View inflate(ViewGroup parent) {
        int layoutId = ResourceUtils.getLayoutId("mimo_interstitial_template_5");
        return (InterstitialTemplate5View) ViewUtils.inflateView(parent, layoutId);
    }

    public static InterstitialTemplate5View inflate(Context context) {
        int layoutId = ResourceUtils.getLayoutId("mimo_interstitial_template_5");
        return (InterstitialTemplate5View) ViewUtils.inflateView(context, layoutId);
    }

    /**
     * Screen width minus 29.1 dp on each side, ignoring resType. For example, at density 3 on a
     * 1080 px screen that is about 1080 - 2 × 87 = 906 px.
     */
    @Override
    public int getPortraitWidth(InterstitialResType resType) {
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    /**
     * A fixed 334.5 dp in landscape, about 1004 px at density 3, whatever the screen width.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType resType) {
        return SystemInfoUtils.dpToPx(getContext(), 334.5f);
    }

    @Override
    public void setupViews() {
        // The click-area elements are looked up with a ClickAreaType. The close, volume, progress,
        // mark, app-info and five-elements views are looked up without one.
        adContainer = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        fiveElementsView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements"));
        fiveElementsHorizontalView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements_horizontal"));
        closeBtnView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtnView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgressView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        downloadView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        appIconView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        markView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_mark"));
        appInfoView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_app_info"));
        // Only the portrait five-elements view is recolored here. This call fails with a null
        // field if the layout lacks mimo_interstitial_five_elements.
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

    @Override
    public ImageView getVideoBackgroundView() {
        // No video background view.
        return null;
    }

    /**
     * Every non-portrait value shows the horizontal variant. Switching visibility before calling
     * the superclass leaves exactly one five-elements view visible.
     */
    @Override
    public void setOrientation(int or, InterstitialResType type) {
        if (or == Configuration.ORIENTATION_PORTRAIT) {
            fiveElementsView.setVisibility(VISIBLE);
            fiveElementsHorizontalView.setVisibility(GONE);
        } else {
            fiveElementsView.setVisibility(GONE);
            fiveElementsHorizontalView.setVisibility(VISIBLE);
        }
        super.setOrientation(or, type);
    }

    @Override
    public TextView getDspView() {
        return dspView;
    }

    /**
     * Reads the current screen orientation instead of the last value given to setOrientation. When
     * they match, this returns the view made visible there.
     */
    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ? fiveElementsView : fiveElementsHorizontalView;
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
        // No skip count down view.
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
        // No summary view.
        return null;
    }

    /**
     * Returns the mark view found in setupViews, which stays null if setupViews has not run.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        // No score view.
        return null;
    }

    /**
     * Returns the app-info view, the element this template shows in place of a summary and score.
     */
    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return appInfoView;
    }

    @Override
    public TextView getDownloadView() {
        return downloadView;
    }

    /**
     * No bottom content container exists in this template, so null is returned.
     */
    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }
}
