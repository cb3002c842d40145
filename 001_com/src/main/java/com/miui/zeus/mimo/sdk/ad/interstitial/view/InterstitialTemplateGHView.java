/*
 * Builds one interstitial ad template as a BaseAdLayout subclass: the layout resource is inflated,
 * then setupViews finds each child view by resource name, tags most of them with a click-area type
 * and caches them in fields that the getter overrides return. Width comes from the screen in
 * portrait and is fixed in landscape. setOrientation applies that width to the ad container and
 * sets side margins on the picture/video container. getImageView lazily places an image view
 * inside that container. The skip countdown, mark, score, app info and bottom content getters
 * return null.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.RoundedOutlineProvider;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class InterstitialTemplateGHView extends BaseAdLayout {

    public InterstitialTemplateGHView(Context context) {
        super(context);
    }

    public InterstitialTemplateGHView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateGHView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast only succeeds when the root of the inflated layout is this class; otherwise a
     * ClassCastException is thrown.
     */
    public static InterstitialTemplateGHView inflateFromParent(ViewGroup parent) {
        return (InterstitialTemplateGHView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_interstitial_template_gh"));
    }

    public static InterstitialTemplateGHView inflate(Context context) {
        return (InterstitialTemplateGHView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_gh"));
    }

    @Override
    public int getPortraitWidth(InterstitialResType adDataType) {
        // Subtracts a 29.1 dp margin from each side; at density 3 on a 1080 px wide screen, 29.1
        // dp is about 87 px, giving roughly 1080 - 2 * 87 = 906 px. adDataType does not affect the
        // result.
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    @Override
    public int getLandscapeWidth(InterstitialResType adDataType) {
        // The landscape width is a fixed 301.1 dp, whatever the screen size or resource type.
        return SystemInfoUtils.dpToPx(getContext(), 301.1f);
    }

    private EventRecordRelativeLayout adContainer;
    private ViewGroup adContentContainer;
    private FrameLayout imageVideoContainer;
    private ImageView videoBackgroundView;
    private TextView dspView;
    private MimoTemplateFiveElementsView fiveElementsView;
    private ImageView volumeBtnView;
    private ImageView closeBtnView;
    private ProgressBar videoProgressView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadView;

    @Override
    public void setupViews() {
        // Views found with a ClickAreaType are tagged so clicks on them report that area. The
        // content container, five-elements view, close, volume and progress views are looked up
        // without one. setupViews must run before any getter or setOrientation, since the fields
        // stay null until then.
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        adContentContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_content_container"));
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements"));
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));

        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        ((LinearLayout) fiveElementsView).setGravity(Gravity.CENTER);
        // The ARGB value has alpha 0x4d, which is white at about 30% opacity.
        fiveElementsView.setTextColor(Color.parseColor("#4dffffff"));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void roundAdContainer() {
        // Content is clipped to a 13.09 dp rounded outline. clipToOutline is what makes children,
        // such as the image or video, follow the corners instead of drawing over them.
        if (adContentContainer != null) {
            adContentContainer.setOutlineProvider(new RoundedOutlineProvider(SystemInfoUtils.dpToPx(getContext(), 13.09f)));
            adContentContainer.setClipToOutline(true);
        }
    }

    @Override
    public ImageView getImageView() {
        // imageView is an inherited field, so only the first call builds the view and later calls
        // return the same instance.
        if (imageView == null) {
            imageView = new MiMoTemplateImageView(getContext());
            // The tag marks this view as the picture click area, matching the tag given to the
            // video background view.
            imageView.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());
            // Anything already in the media container is removed, so the image fills the container
            // alone on a black background.
            imageVideoContainer.removeAllViews();
            imageVideoContainer.setBackgroundColor(Color.BLACK);
            imageVideoContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        return imageView;
    }

    @Override
    public void setOrientation(int orientation, InterstitialResType adDataType) {
        // The orientation is stored in the inherited field before sizing, so the landscape and
        // portrait checks below read the new value.
        this.orientation = orientation;
        // getAdContainer is used without a null check, so setupViews must already have run.
        ViewGroup contentContainer = getAdContainer();
        ViewGroup.LayoutParams containerLp = contentContainer.getLayoutParams();
        // Fresh params are only applied to the container in the landscape branch. In portrait, the
        // width set by the layout is left unchanged.
        if (containerLp == null) {
            containerLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            containerLp.width = getLandscapeWidth(adDataType);
            contentContainer.setLayoutParams(containerLp);
        }
        ViewGroup imgContainer = getImageVideoContainer();
        // Without a media container, the margins below are skipped, while the landscape width has
        // already been applied.
        if (imgContainer == null) {
            return;
        }
        // The cast assumes the media container sits directly in a RelativeLayout.
        RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) imgContainer.getLayoutParams();
        if (flp == null) {
            flp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        // Portrait uses wider side margins (73.1 dp each) than landscape (65.8 dp each). With a
        // 301.1 dp landscape container, this leaves about 301.1 - 131.6 = 169.5 dp for the media.
        if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            flp.rightMargin = SystemInfoUtils.dpToPx(getContext(), 73.1f);
            flp.leftMargin = SystemInfoUtils.dpToPx(getContext(), 73.1f);
        } else {
            flp.rightMargin = SystemInfoUtils.dpToPx(getContext(), 65.8f);
            flp.leftMargin = SystemInfoUtils.dpToPx(getContext(), 65.8f);
        }
        imgContainer.setLayoutParams(flp);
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
        return videoBackgroundView;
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
        // This template has no skip countdown view.
        return null;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return appIconView;
    }

    @Override
    public int getAppIconRoundingRadius() {
        // The app icon corner radius is 9.8 dp, converted to pixels for the current density on
        // each call.
        return SystemInfoUtils.dpToPx(getContext(), 9.8f);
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
        // No mark, score or app info view exists in this template, so each of these getters
        // returns null.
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
        return downloadView;
    }

    @Override
    public ViewGroup getBottomContentView() {
        // There is no separate bottom content view here, so null is returned.
        return null;
    }
}
