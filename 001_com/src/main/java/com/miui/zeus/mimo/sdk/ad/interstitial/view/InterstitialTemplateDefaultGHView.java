/*
 * Binds the "default_gh" interstitial layout for the shared ad-layout base and adds rounded
 * clipping and a black backdrop behind the picture. setupViews stores each child found by resource
 * name and, on API 21 and above, clips the sweep-light container to a rounded outline.
 * roundAdContainer rounds the ad container separately and may be called only on API 21 or later.
 * getImageView places a picture view in the media container on first use, which needs setupViews
 * to have run. Widths match the EF template: a side margin in portrait and a fixed width in
 * landscape.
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

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.RoundedOutlineProvider;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MiMoTemplateImageView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class InterstitialTemplateDefaultGHView extends BaseAdLayout {
    private FrameLayout imageVideoContainer;
    private EventRecordRelativeLayout adContainer;
    private ImageView closeBtn;
    private ProgressBar videoProgress;
    private ImageView volumeBtn;
    private ImageView videoBackgroundView;
    private TextView dspView;
    private TextView downloadBtn;
    private ViewGroup sweepLightContainer;

    public InterstitialTemplateDefaultGHView(Context context) {
        super(context);
    }

    public InterstitialTemplateDefaultGHView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplateDefaultGHView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both inflate overloads cast the loaded view, so the layout's root element must be this
     * class.
     */
    public static InterstitialTemplateDefaultGHView inflate(ViewGroup root) {
        return (InterstitialTemplateDefaultGHView) ViewUtils.inflateView(root, ResourceUtils.getLayoutId("mimo_interstitial_template_default_gh"));
    }

    public static InterstitialTemplateDefaultGHView inflate(Context context) {
        return (InterstitialTemplateDefaultGHView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_interstitial_template_default_gh"));
    }

    @Override
    public int getPortraitWidth(InterstitialResType resType) {
        // Screen width less 29.1dp per side, with resType ignored. For example, 1080px with 29.1dp
        // = 87px gives 1080 - 174 = 906px.
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    @Override
    public int getLandscapeWidth(InterstitialResType resType) {
        // A fixed 334.5dp in landscape, whatever the resType.
        return SystemInfoUtils.dpToPx(getContext(), 334.5f);
    }

    @Override
    public void setupViews() {
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgress = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        downloadBtn = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_btn"), ClickAreaType.TYPE_BUTTON);
        // Looked up without a ClickAreaType; here it is used only to clip its outline below.
        sweepLightContainer = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_sweep_light_container"));

        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        // setOutlineProvider and setClipToOutline exist from API 21 (LOLLIPOP) onward. On older
        // devices this step is skipped, and the container stays unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The 72.7dp corner radius is converted to pixels once, when setupViews runs.
            sweepLightContainer.setOutlineProvider(new RoundedOutlineProvider(SystemInfoUtils.dpToPx(getContext(), 72.7f)));
            sweepLightContainer.setClipToOutline(true);
        }

    }

    @Override
    @RequiresApi(api = 21)
    public void roundAdContainer() {
        if (adContainer != null) {
            adContainer.setOutlineProvider(new RoundedOutlineProvider(SystemInfoUtils.dpToPx(getContext(), 13.09f)));
            adContainer.setClipToOutline(true);
        }
    }

    /**
     * Created on the first call and kept in the inherited imageView field. Later calls skip this
     * block, so the background and tag are set only once.
     */
    @Override
    public ImageView getImageView() {
        if (imageView == null) {
            imageView = new MiMoTemplateImageView(getContext());
            imageView.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());
            // Clears the container so the new image is its only child.
            imageVideoContainer.removeAllViews();
            // Opaque black (alpha FF) behind the image, showing wherever the picture leaves the
            // container uncovered.
            imageVideoContainer.setBackgroundColor(0xFF000000);
            imageVideoContainer.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        return imageView;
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
     * Found in setupViews as a picture click area, so it is non-null here after setup, unlike in
     * the EF template.
     */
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
     * This layout has no skip countdown, brand, summary, mark, score or app-info views, so each of
     * these getters returns null.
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
     * The sweep-light button, whose container setupViews clipped to a rounded outline on API 21
     * and above.
     */
    @Override
    public TextView getDownloadView() {
        return downloadBtn;
    }

    @Override
    public ViewGroup getBottomContentView() {
        return null;
    }

}
