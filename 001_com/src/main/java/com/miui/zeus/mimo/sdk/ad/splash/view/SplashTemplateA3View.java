/*
 * Binds the child views of the splash-ad template built from the layout
 * mimo_splash_view_ad_template_horizontal_a3 and sizes its picture beside an app-info group. The
 * static inflate methods build an instance from that layout. initViews then caches each child by
 * resource name and passes a ClickAreaType for most of them. The getters hand those cached views
 * to BaseSplashLayout. resizeImagesByRatio reads the content group's measured size, so it has an
 * effect only after a measure pass. Before that it returns without changing any layout params.
 */
package com.miui.zeus.mimo.sdk.ad.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.BaseSplashLayout;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ad.splash.SplashResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class SplashTemplateA3View extends BaseSplashLayout {
    /**
     * Child views cached by initViews; each field is null until initViews runs, and the getters
     * below return them exactly as found.
     */
    private ImageView adBg;
    private ViewGroup contentInfoView;
    private ViewGroup imageContainer;
    private ImageView imageView;
    private ViewGroup appInfoLayout;
    private TextView dspView;
    private TextView brandView;
    private ImageView appIconView;
    private MimoTemplateScoreView scoreView;
    private TextView summaryView;
    private TextView downloadView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private SplashSkipCountDownView skipCountDownView;
    private EventRecordRelativeLayout adContainer;

    public SplashTemplateA3View(Context context) {
        super(context);
    }

    public SplashTemplateA3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashTemplateA3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SplashTemplateA3View inflate(ViewGroup parent) {
        // The result of ViewUtils.inflateView is cast to this class, so the A3 layout must yield a
        // SplashTemplateA3View or the cast throws ClassCastException.
        return (SplashTemplateA3View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_a3"));
    }

    public static SplashTemplateA3View inflate(Context context) {
        // Same layout and cast as the parent overload, but inflated from a Context with no parent
        // given.
        return (SplashTemplateA3View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_a3"));
    }

    @Override
    public void initViews() {
        // The three-argument findView calls also pass the ClickAreaType for that view. The
        // five-elements, skip countdown, content-info, image-container and score views are looked
        // up without one.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_ad_container"), ClickAreaType.TYPE_OTHER);
        adBg = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_bg"), ClickAreaType.TYPE_BACKGROUND);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_five_elements"));
        skipCountDownView = (SplashSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_skip_count_down"));
        contentInfoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_content_info"));
        imageView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image"), ClickAreaType.TYPE_PICTURE);
        imageContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image_conatiner"));
        appInfoLayout = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_info_layout"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_dsp"), ClickAreaType.TYPE_ADMARK);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_brand"), ClickAreaType.TYPE_BRAND);
        appIconView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_app_icon"), ClickAreaType.TYPE_ICON);
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_score"));
        ((LinearLayout) scoreView).setGravity(Gravity.CENTER);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_summary"), ClickAreaType.TYPE_SUMMARY);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_download_btn"), ClickAreaType.TYPE_BUTTON);
    }

    @Override
    public void resizeImagesByRatio(int imageAvailableWidth, int imageAvailableHeight, SplashResType resourceImageSizeType) {
        // The image fills the content group's measured height at 3:2 for TYPE_3X2, otherwise at
        // 16:9. It is shrunk when it and the app-info group's minimum width would overflow the
        // group, and the new sizes are then written to the image, its container and, when shrunk,
        // the content group. Only the resource type argument is read.
        ViewGroup contentInfoView = getContentInfoView();
        if (contentInfoView == null) {
            return;
        }
        int layoutWidth = contentInfoView.getMeasuredWidth();
        int layoutHeight = contentInfoView.getMeasuredHeight();
        // With no measure pass yet, or a collapsed group, a measured size is 0. Returning here
        // leaves every layout param as it was instead of writing zero sizes.
        if (layoutWidth <= 0 || layoutHeight <= 0) {
            return;
        }
        boolean large = resourceImageSizeType == SplashResType.TYPE_3X2;
        // Integer math multiplies before dividing. A 300 px tall group gives 300*3/2 = 450 px for
        // 3:2 and 300*16/9 = 533 px for 16:9.
        int imageWidth = large ? (layoutHeight * 3 / 2) : (layoutHeight * 16 / 9);
        int imageHeight = layoutHeight;
        // image view and layout width are scaled down
        boolean sizeScaled = false;
        ViewGroup appInfoLayout = getAppInfoLayout();
        if (appInfoLayout != null) {
            int minAppInfoWidth = appInfoLayout.getMinimumWidth();
            // Example: a group of 1000x300 with a 3:2 image of 450 px and an app-info minimum of
            // 600 gives 450+600 = 1050 > 1000. The width becomes 400 and the height 400*2/3 = 266,
            // which keeps the ratio.
            if (imageWidth + minAppInfoWidth > layoutWidth) {
                sizeScaled = true;

                imageWidth = layoutWidth - minAppInfoWidth;
                imageHeight = large ? (imageWidth * 2 / 3) : (imageWidth * 9 / 16);
            }

            // Fixed app-info widths in dp, wider for 3:2 than for 16:9, converted to px for the
            // current density.
            int appInfoLayoutWidth = large ? SystemInfoUtils.dpToPx(getContext(), 236.4f) : SystemInfoUtils.dpToPx(getContext(), 228.0f);
            int contentLayoutWidth = imageWidth + appInfoLayoutWidth;
            // Only when the image plus the fixed app-info width is narrower than the group are
            // both widths set, so the content group hugs its two children. Otherwise both keep
            // their existing width params.
            if (contentLayoutWidth < layoutWidth) {
                ViewGroup.LayoutParams appLayoutParams = appInfoLayout.getLayoutParams();
                appLayoutParams.width = appInfoLayoutWidth;
                appInfoLayout.setLayoutParams(appLayoutParams);

                ViewGroup.LayoutParams layoutParams = contentInfoView.getLayoutParams();
                layoutParams.width = contentLayoutWidth;
                contentInfoView.setLayoutParams(layoutParams);
            }
        }

        // image scale
        ImageView imageView = getImageView();
        if (imageView != null) {
            // The image and its container below receive the same computed width and height.
            ViewGroup.LayoutParams commonImageLayoutParams = imageView.getLayoutParams();
            commonImageLayoutParams.width = imageWidth;
            commonImageLayoutParams.height = imageHeight;
            imageView.setLayoutParams(commonImageLayoutParams);
        }

        ViewGroup imageContainer = getImageContainer();
        if (imageContainer != null) {
            ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            imageContainer.setLayoutParams(params);
        }

        // text and icon scale
        if (sizeScaled) {
            // After shrinking, the download text, icon, brand and summary are scaled to 80%. The
            // content group's height is also cut to the reduced image height, so it no longer
            // keeps its full measured height.
            scaleTextView(getDownloadView(), 0.8f);
            scaleImageView(getAppIconView(), 0.80f);
            scaleTextView(getBrandView(), 0.80f);
            scaleTextView(getSummaryView(), 0.80f);
            ViewGroup.LayoutParams layoutParams = contentInfoView.getLayoutParams();
            layoutParams.height = imageHeight;
            contentInfoView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public ImageView getAdBg() {
        return adBg;
    }

    @Override
    public ViewGroup getContentInfoView() {
        return contentInfoView;
    }

    @Override
    public ViewGroup getAppInfoLayout() {
        return appInfoLayout;
    }

    @Override
    public ViewGroup getImageContainer() {
        return imageContainer;
    }

    @Override
    public int getContentInfoRoundingRadius() {
        // A corner radius of 13.1 dp converted to px; the B1 and B2 templates return 0 here.
        return SystemInfoUtils.dpToPx(getContext(), 13.1f);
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
