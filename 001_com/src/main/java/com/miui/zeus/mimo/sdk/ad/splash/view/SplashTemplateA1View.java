/*
 * Splash template in which one picture sits beside the app info layout. initViews binds each child
 * and registers it with a click area type, and the getters expose those children to
 * BaseSplashLayout. resizeImagesByRatio sizes the picture to 3:2 or 16:9 from the content view's
 * measured height. It shrinks the picture and texts when picture plus app info would exceed the
 * parent width less 20dp. It then spreads any leftover width around the picture. Here the content
 * info view also serves as the image container.
 */
package com.miui.zeus.mimo.sdk.ad.splash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * splash screenPicture template A1 with ratio 16:9 or 3:2:
 * a single picture beside the app info layout.
 */
public class SplashTemplateA1View extends BaseSplashLayout {

    /**
     * Root ad area, registered with the TYPE_OTHER click area.
     */
    private EventRecordRelativeLayout adContainer;

    private ViewGroup appInfoLayout;
    private MimoTemplateFiveElementsView fiveElementsView;
    private SplashSkipCountDownView skipCountDownView;

    /**
     * Looked up by the image container id and returned by both getContentInfoView and
     * getImageContainer.
     */
    private ViewGroup contentInfoView;
    private ImageView imageView;
    private TextView dspView;
    private TextView brandView;
    private ImageView appIconView;
    private MimoTemplateScoreView scoreView;
    private TextView summaryView;
    private TextView downloadView;

    public SplashTemplateA1View(Context context) {
        super(context);
    }

    public SplashTemplateA1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashTemplateA1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static SplashTemplateA1View inflate(ViewGroup parent) {
        return (SplashTemplateA1View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_a1"));
    }

    public static SplashTemplateA1View inflate(Context context) {
        return (SplashTemplateA1View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_splash_view_ad_template_horizontal_a1"));
    }

    /**
     * Binds the children by resource id; the click area types passed here tag which part of the ad
     * a click landed on.
     */
    @Override
    public void initViews() {
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_ad_container"), ClickAreaType.TYPE_OTHER);

        appInfoLayout = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_info_layout"), ClickAreaType.TYPE_OTHER);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_five_elements"));
        skipCountDownView = (SplashSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_skip_count_down"));

        contentInfoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image_conatiner"));
        imageView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_splash_image"), ClickAreaType.TYPE_PICTURE);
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
        // The resize needs measured sizes, so it does nothing until the content view has been
        // measured to non-zero width and height.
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
        // Margin in dp taken off the parent width before the fit test.
        int scaledUp = 20;
        if (type == SplashResType.TYPE_3X2) {
            // The picture takes the full measured height, and its width follows the ratio, e.g.
            // height 300 gives 450 at 3:2 or 300*16/9 = 533 at 16:9.
            imageWidth = contentInfoViewHeight * 3 / 2;
            imageHeight = contentInfoViewHeight;
        } else {
            imageWidth = contentInfoViewHeight * 16 / 9;
            imageHeight = contentInfoViewHeight;
        }
        boolean scaleSizeSwitch = false;
        ViewGroup appInfoLayout = getAppInfoLayout();
        if (appInfoLayout != null) {
            // The fit test uses the app info layout's minimum width, not its measured width.
            int appInfoLayoutWidth = appInfoLayout.getMinimumWidth();
            int totalWidth = parentWidth - SystemInfoUtils.dpToPx(getContext(), scaledUp);
            // Example with parent 1000, app info 400 and 20dp = 60px, so the total is 940: height
            // 400 at 16:9 gives 711, and 711+400 > 940. The width becomes 940-400 = 540 and the
            // height 540*9/16 = 303.
            if (imageWidth + appInfoLayoutWidth > totalWidth) {
                scaleSizeSwitch = true;

                imageWidth = totalWidth - appInfoLayoutWidth;
                if (type == SplashResType.TYPE_3X2) {
                    imageHeight = imageWidth * 2 / 3;
                } else {
                    imageHeight = imageWidth * 9 / 16;
                }
            }
            // Also runs after shrinking. In the example above, offset = (1000-540-400)/3 = 20, so
            // the app info becomes 440 wide and the picture gets a 20 left margin. Integer
            // division drops any remainder.
            if (imageWidth + appInfoLayoutWidth < parentWidth) {
                int offset = (parentWidth - imageWidth - appInfoLayoutWidth) / 3;
                ViewGroup.LayoutParams layoutParams = appInfoLayout.getLayoutParams();
                // The leftover is split in thirds: one third goes to the picture's left margin and
                // two thirds widen the app info layout.
                layoutParams.width = appInfoLayoutWidth + 2 * offset;
                appInfoLayout.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams contentInfoParams = (RelativeLayout.LayoutParams) contentInfoView.getLayoutParams();
                contentInfoParams.leftMargin = offset;
                contentInfoParams.rightMargin = 0;
                contentInfoView.setLayoutParams(contentInfoParams);
            }
        }

        ImageView imageView = getImageView();
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageView.setLayoutParams(layoutParams);
        }
        // In this template the container is the content info view, so the content view is given
        // the picture's size too.
        ViewGroup imageContainer = getImageContainer();
        if (imageContainer != null) {
            ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            imageContainer.setLayoutParams(layoutParams);
        }

        // The 0.8 scaling runs only when the picture had to shrink, keeping the app info texts and
        // icon in proportion to the smaller picture.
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

    /**
     * The same view as getContentInfoView.
     */
    @Override
    public ViewGroup getImageContainer() {
        return contentInfoView;
    }

    /**
     * A 13.1dp corner radius converted to pixels for the current display.
     */
    @Override
    public int getContentInfoRoundingRadius() {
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
