/*
 * Binds the child views of the splash-ad template built from the layout
 * mimo_splash_view_ad_template_horizontal_b1 for BaseSplashLayout. The static inflate methods
 * build an instance from that layout, and initViews caches each child by resource name, passing a
 * ClickAreaType for most of them. This template has no separate content-info or app-info group.
 * The image container stands in as the content group, the app-info getter returns null and the
 * rounding radius is 0. It differs from the B2 template only in the layout it inflates.
 */
package com.miui.zeus.mimo.sdk.ad.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.BaseSplashLayout;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class SplashTemplateB1View extends BaseSplashLayout {
    /**
     * Child views cached by initViews; each field is null until initViews runs, and the getters
     * return them as found.
     */
    private ImageView adBg;
    private ViewGroup imageContainer;
    private ImageView imageView;
    private TextView dspView;
    private TextView brandView;
    private ImageView appIconView;
    private MimoTemplateScoreView scoreView;
    private TextView summaryView;
    private TextView downloadView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private SplashSkipCountDownView skipCountDownView;
    private EventRecordRelativeLayout adContainer;

    public SplashTemplateB1View(Context context) {
        super(context);
    }

    public SplashTemplateB1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashTemplateB1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SplashTemplateB1View inflate(ViewGroup parent) {
        // The result of ViewUtils.inflateView is cast to this class, so the B1 layout must yield a
        // SplashTemplateB1View or the cast throws ClassCastException.
        return (SplashTemplateB1View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_b1"));
    }

    public static SplashTemplateB1View inflate(Context context) {
        return (SplashTemplateB1View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_b1"));
    }

    @Override
    public void initViews() {
        // The five-elements, skip countdown, image-container and score views are looked up without
        // a ClickAreaType; the others pass their click-area type to findView.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_ad_container"), ClickAreaType.TYPE_OTHER);
        adBg = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_bg"), ClickAreaType.TYPE_BACKGROUND);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_five_elements"));
        skipCountDownView = (SplashSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_skip_count_down"));
        imageView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image"), ClickAreaType.TYPE_PICTURE);
        imageContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image_conatiner"));
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_dsp"), ClickAreaType.TYPE_ADMARK);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_brand"), ClickAreaType.TYPE_BRAND);
        appIconView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_app_icon"), ClickAreaType.TYPE_ICON);
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_score"));
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_summary"), ClickAreaType.TYPE_SUMMARY);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_download_btn"), ClickAreaType.TYPE_BUTTON);
    }

    @Override
    public ImageView getAdBg() {
        return adBg;
    }

    @Override
    public ViewGroup getContentInfoView() {
        // The image container is returned as the content group, so any caller that reads or
        // resizes the content group works on the picture's container.
        return imageContainer;
    }

    @Override
    public ViewGroup getAppInfoLayout() {
        // initViews looks up no app-info group here, so callers of this getter must accept null.
        return null;
    }

    @Override
    public ViewGroup getImageContainer() {
        return imageContainer;
    }

    @Override
    public int getContentInfoRoundingRadius() {
        // No rounding radius for this template, unlike the 13.1 dp of A3.
        return 0;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public ImageView getAppIconView() {
        return appIconView;
    }

    @Override
    public TextView getBrandView() {
        return brandView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    @Override
    public TextView getSummaryView() {
        return summaryView;
    }

    @Override
    public TextView getDownloadView() {
        return downloadView;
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
    public SplashSkipCountDownView getSkipCountDownView() {
        return skipCountDownView;
    }

    @Override
    public EventRecordRelativeLayout getAdContainer() {
        return adContainer;
    }
}
