/*
 * Template 8 in its horizontal form. fromParent or fromContext inflate
 * "mimo_interstitial_template_8_horizontal", setupViews caches the child views, and the getters
 * pass them to BaseAdLayout. The mark, app-info, video-background, skip-countdown and
 * bottom-content getters return null. Sizing depends on the resource type: getLandscapeWidth and
 * applyResTypeSize both branch on TYPE_3X2, giving a 3:2 media area in a narrower card or a 16:9
 * media area in a wider one. applyResTypeSize reads the media container through
 * getImageVideoContainer, so it has an effect only after setupViews has filled that field.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.BaseAdLayout;
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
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
 * 插屏模板样式8横向布局视图
 */
public class InterstitialTemplate8HorizontalView extends BaseAdLayout {

    private EventRecordRelativeLayout adContainer;

    private FrameLayout imageVideoContainer;

    private TextView dspView;
    private InterstitialInfoPanel infoPanel;

    private MimoTemplateFiveElementsView fiveElementsView;

    private ImageView volumeBtn;
    private ImageView closeBtn;
    private ProgressBar videoProgress;

    private TextView downloadView;
    private TextView brandView;
    private TextView summaryView;

    private ViewFlipper appIconView;
    private ImageView videoBackgroundView;
    private MimoTemplateScoreView scoreView;

    public InterstitialTemplate8HorizontalView(Context context) {
        super(context);
    }

    public InterstitialTemplate8HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialTemplate8HorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates against parent; the cast holds only while the layout's root element is this class,
     * otherwise it throws ClassCastException.
     */
    public static InterstitialTemplate8HorizontalView fromParent(ViewGroup parent) {
        return (InterstitialTemplate8HorizontalView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_interstitial_template_8_horizontal"));
    }

    /**
     * Inflates the same layout from a Context with no parent view.
     */
    public static InterstitialTemplate8HorizontalView fromContext(Context ctx) {
        return (InterstitialTemplate8HorizontalView) ViewUtils.inflateView(ctx, ResourceUtils.getLayoutId("mimo_interstitial_template_8_horizontal"));
    }

    /**
     * Uses the same portrait rule as the other templates: screen width minus 29.1dp on each side,
     * with the resource type unused.
     */
    @Override
    public int getPortraitWidth(InterstitialResType interstitialResType) {
        return SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
    }

    /**
     * Each card width is 144dp more than the media width set in applyResTypeSize for the same
     * type: 475.3 - 331.3 = 144 and 536 - 392 = 144.
     */
    @Override
    public int getLandscapeWidth(InterstitialResType interstitialResType) {
        if (interstitialResType == InterstitialResType.TYPE_3X2) {
            return SystemInfoUtils.dpToPx(getContext(), 475.3f);
        } else {
            return SystemInfoUtils.dpToPx(getContext(), 536);
        }
    }

    /**
     * There is a single five-elements view and no setOrientation override. The summary view is
     * tagged TYPE_SUMMARY, and the download button is found under
     * "mimo_interstitial_download_btn".
     */
    @Override
    public void setupViews() {
        adContainer = (EventRecordRelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_ad_container"), ClickAreaType.TYPE_OTHER);
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_five_elements"));
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_close_img"));
        volumeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
        videoProgress = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_video_progress"));
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        // The score view is looked up without a click area, like the five-elements, close, volume
        // and progress views.
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_interstitial_score"));
    }

    /**
     * Sets the media container's size from the resource type, deriving height from width so the
     * aspect ratio holds at any screen density.
     */
    @Override
    public void applyResTypeSize(InterstitialResType interstitialResType) {
        ViewGroup container = getImageVideoContainer();
        // A null container means setupViews has not run or the layout lacks the view; in that case
        // nothing is resized.
        if (container == null) {
            return;
        }
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // A view not yet attached may have no LayoutParams. The fallback's MATCH_PARENT and
        // WRAP_CONTENT values are overwritten just below, so only its RelativeLayout type carries
        // over.
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Example at density 3: 331.3dp is about 994px, and 994 * 2 / 3 = 662px by integer
        // division. The 16:9 branch gives 392dp = 1176px, and 1176 * 9 / 16 = 661px, so both media
        // areas come out about the same height. Multiplying before dividing keeps the truncation
        // under one pixel.
        if (interstitialResType == InterstitialResType.TYPE_3X2) {
            lp.width = SystemInfoUtils.dpToPx(getContext(), 331.3f);
            lp.height = lp.width * 2 / 3;
        } else {
            lp.width = SystemInfoUtils.dpToPx(getContext(), 392);
            lp.height = lp.width * 9 / 16;
        }
        // Setting the params back is what applies them; changing fields on the existing object
        // alone would not request a new layout pass.
        container.setLayoutParams(lp);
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
        return null;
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
