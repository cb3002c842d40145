/*
 * Splash template in which the picture and the app info layout share one content info view, with a
 * separate image container. initViews binds and click-tags the children, and the getters expose
 * them to BaseSplashLayout. resizeImagesByRatio sizes the picture to 3:2 or 16:9 from the content
 * view's measured height and shrinks it to fit the content view's own width. When room remains, it
 * gives the app info a fixed dp width and narrows the content view to picture plus app info.
 */
package com.miui.zeus.mimo.sdk.ad.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ad.splash.SplashResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.BaseSplashLayout;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.ResourceUtils;

/**
 * splash screenPicture template A2 with ratio 16:9 or 3:2:
 * a single picture inside the content info view, next to the app info layout.
 */
public class SplashTemplateA2View extends BaseSplashLayout {

    /**
     * Root ad area, registered here as TYPE_BACKGROUND, unlike the TYPE_OTHER used by the A1
     * template.
     */
    private EventRecordRelativeLayout adContainer;

    private MimoTemplateFiveElementsView fiveElementsView;
    private SplashSkipCountDownView skipCountDownView;

    private ImageView imageView;
    private ViewGroup contentInfoView;
    /**
     * A separate child from contentInfoView; the resize gives it the picture's exact size.
     */
    private ViewGroup imageContainer;

    private ViewGroup appInfoLayout;
    private TextView dspView;
    private TextView brandView;
    private ImageView appIconView;
    private MimoTemplateScoreView scoreView;
    private TextView summaryView;
    private TextView downloadView;

    public SplashTemplateA2View(Context context) {
        super(context);
    }

    public SplashTemplateA2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashTemplateA2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static SplashTemplateA2View inflate(ViewGroup parent) {
        return (SplashTemplateA2View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_a2"));
    }

    public static SplashTemplateA2View inflate(Context context) {
        return (SplashTemplateA2View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_a2"));
    }

    /**
     * Binds the children by resource id and tags each clickable one with its click area type.
     */
    @Override
    public void initViews() {
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_ad_container"), ClickAreaType.TYPE_BACKGROUND);

        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_five_elements"));
        skipCountDownView = (SplashSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_skip_count_down"));

        imageView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image"), ClickAreaType.TYPE_PICTURE);
        imageContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image_conatiner"));
        contentInfoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_content_info"));

        appInfoLayout = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_info_layout"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_dsp"), ClickAreaType.TYPE_ADMARK);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_brand"), ClickAreaType.TYPE_BRAND);
        appIconView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_app_icon"), ClickAreaType.TYPE_ICON);
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_score"));
        scoreView.setGravity(Gravity.CENTER);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_summary"), ClickAreaType.TYPE_SUMMARY);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_download_btn"), ClickAreaType.TYPE_BUTTON);
    }

    // Sizes the picture to the given ratio; if it does not fit beside the app info layout,
    // the picture and the texts are shrunk.
    @Override
    public void resizeImagesByRatio(int parentWidth, int parentHeight, SplashResType type) {
        // Does nothing until the content view has been measured to non-zero width and height.
        ViewGroup contentInfoView = getContentInfoView();
        if (contentInfoView == null) {
            return;
        }
        int contentInfoViewWidth = contentInfoView.getMeasuredWidth();
        int contentInfoViewHeight = contentInfoView.getMeasuredHeight();
        if (contentInfoViewWidth <=0 || contentInfoViewHeight <= 0) {
            return;
        }
        int imageWidth;
        int imageHeight;
        if (type == SplashResType.TYPE_3X2) {
            // The width follows the ratio from the measured height, e.g. height 300 gives 450 at
            // 3:2 or 533 at 16:9.
            imageWidth = contentInfoViewHeight * 3 / 2;
            imageHeight = contentInfoViewHeight;
        } else {
            imageWidth = contentInfoViewHeight * 16 / 9;
            imageHeight = contentInfoViewHeight;
        }

        boolean scaleSizeSwitch = false;
        ViewGroup appInfoLayout = getAppInfoLayout();
        if (appInfoLayout != null) {
            int appInfoLayoutWidth = appInfoLayout.getMinimumWidth();
            // The fit test is against the content view's measured width, not the parent width.
            // With content width 1000 and a minimum app info width of 600, a 16:9 picture 533 wide
            // overflows and shrinks to 400 wide, 400*9/16 = 225 high.
            if (imageWidth + appInfoLayoutWidth > contentInfoViewWidth) {
                scaleSizeSwitch = true;

                imageWidth = contentInfoViewWidth - appInfoLayoutWidth;
                if (type == SplashResType.TYPE_3X2) {
                    imageHeight = imageWidth * 2 / 3;
                } else {
                    imageHeight = imageWidth * 9 / 16;
                }
            }

            // The fixed app info width depends on the ratio: 236.4dp for 3:2 and 228dp otherwise,
            // converted to pixels.
            int appInfoViewWidthDp;
            if (type == SplashResType.TYPE_3X2) {
                appInfoViewWidthDp = SystemInfoUtils.dpToPx(getContext(), 236.4f);
            } else {
                appInfoViewWidthDp = SystemInfoUtils.dpToPx(getContext(), 228f);
            }
            int imageViewWidth = imageWidth + appInfoViewWidthDp;
            // If the fixed width fits beside the picture, both widths are set so the content view
            // hugs them. For example, a 450px picture with 236.4dp at 472px gives 922 < 1000, so
            // the app info becomes 472 and the content view 922. Otherwise the widths are left as
            // laid out.
            if (imageViewWidth < contentInfoViewWidth) {
                ViewGroup.LayoutParams appInfoLayoutParams = appInfoLayout.getLayoutParams();
                appInfoLayoutParams.width = appInfoViewWidthDp;
                appInfoLayout.setLayoutParams(appInfoLayoutParams);

                ViewGroup.LayoutParams contentInfoViewParams = contentInfoView.getLayoutParams();
                contentInfoViewParams.width = imageViewWidth;
                contentInfoView.setLayoutParams(contentInfoViewParams);
            }
        }

        ImageView imageView = getImageView();
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageView.setLayoutParams(layoutParams);
        }
        // The image container is sized exactly like the picture it holds.
        ViewGroup imageContainer = getImageContainer();
        if (imageContainer != null) {
            ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageContainer.setLayoutParams(layoutParams);
        }

        // Runs only when the picture had to shrink: the texts and icon are scaled to 0.8, and the
        // content view's height drops to the new picture height.
        if (scaleSizeSwitch) {
            scaleTextView(getDownloadView(), 0.8f);
            scaleImageView(getAppIconView(), 0.8f);
            scaleTextView(getBrandView(), 0.8f);
            scaleTextView(getSummaryView(), 0.8f);

            ViewGroup.LayoutParams layoutParams = contentInfoView.getLayoutParams();
            layoutParams.height = imageHeight;
            contentInfoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * This template has no background image view.
     */
    @Override
    public ImageView getAdBg() {
        return null;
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

    /**
     * A 13.1dp corner radius converted to pixels.
     */
    @Override
    public int getContentInfoRoundingRadius() {
        return SystemInfoUtils.dpToPx(getContext(), 13.1f);
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Returns the same view as getImageContainer.
     */
    public ViewGroup getImageContainerView() {
        return imageContainer;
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
