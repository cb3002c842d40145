/*
 * Builds the template 6 interstitial ad card from its layout resource and gives BaseAdLayout
 * access to its child views through the overridden getters. inflate loads the layout and casts its
 * root, and setupViews finds and caches each child by resource id, so the getters return null
 * before it runs. setOrientation shows the portrait or the horizontal five-elements view, and
 * getFiveElementsView returns whichever matches the screen orientation. Its set of views matches
 * template 4's, except that the download button comes from a different view id.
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

public class InterstitialTemplate6View extends BaseAdLayout {
    private EventRecordRelativeLayout adContainer;
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private MimoTemplateFiveElementsView fiveElementsHorizontalView;
    private ImageView closeBtnView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private TextView brandView;
    private ViewFlipper appIconView;
    private TextView summaryView;
    private TextView downloadView;
    private MimoTemplateScoreView scoreView;

    public InterstitialTemplate6View(Context context) {
        super(context);
    }

    public InterstitialTemplate6View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplate6View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The inflated root of mimo_interstitial_template_6 must be this class, otherwise the cast
     * throws ClassCastException. The Context overload below behaves the same way without a parent.
     */
    public static InterstitialTemplate6View inflate(ViewGroup parent) {
        int layoutId = ResourceUtils.getLayoutId("mimo_interstitial_template_6");
        return (InterstitialTemplate6View) ViewUtils.inflateView(parent, layoutId);
    }

    public static InterstitialTemplate6View inflate(Context context) {
        int layoutId = ResourceUtils.getLayoutId("mimo_interstitial_template_6");
        return (InterstitialTemplate6View) ViewUtils.inflateView(context, layoutId);
    }

    /**
     * Subtracts a 29.1 dp margin per side from the screen width and ignores resType. For example,
     * a 1080 px screen at density 3 gives about 1080 - 174 = 906 px.
     */
    @Override
    public int getPortraitWidth(InterstitialResType resType) {
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    /**
     * Landscape width is a constant 334.5 dp, about 1004 px at density 3.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType resType) {
        return SystemInfoUtils.dpToPx(getContext(), 334.5f);
    }

    @Override
    public void setupViews() {
        // Click-area views are looked up with a ClickAreaType. The close, volume, progress, score
        // and five-elements views are looked up without one.
        adContainer = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        fiveElementsView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements"));
        fiveElementsHorizontalView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements_horizontal"));
        closeBtnView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtnView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgressView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        // The download button is looked up by mimo_btn_content, not by the mimo_sweep_light_btn id
        // that templates 4 and 5 use, but it is tagged the same TYPE_BUTTON.
        downloadView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_btn_content"), ClickAreaType.TYPE_BUTTON);
        brandView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        appIconView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        scoreView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_score"));
        // Applies the text color only to the portrait five-elements view, which the layout must
        // contain or this call throws.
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
     * Landscape and any other non-portrait value select the horizontal view. Visibility changes
     * before super.setOrientation, so a single five-elements view is left visible.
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
     * Selects by getScreenOrientation(), not by the argument last passed to setOrientation. When
     * both agree, it returns the view shown there.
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
        return summaryView;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        // No mark view.
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        // No app info view.
        return null;
    }

    @Override
    public TextView getDownloadView() {
        return downloadView;
    }

    /**
     * Template 6 has no bottom content container, so null is returned.
     */
    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }
}
