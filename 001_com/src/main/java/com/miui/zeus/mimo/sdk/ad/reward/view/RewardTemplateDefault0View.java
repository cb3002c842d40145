/*
 * Builds the default-0 reward video template from the mimo_reward_template_default_0 layout and
 * hands its child views to the AdVideoCardBaseLayout base through overridden getters. It returns
 * null for the mark, score, app icon, app info, five-elements, animation and hand-guide slots,
 * which this template does not hold. One of the static inflate methods creates the view. initViews
 * caches the children by resource name, and every non-null getter returns one of those cached
 * fields. setScreenOrientation reads these fields through the getters, so it only changes views
 * once initViews has filled them; until then the null checks skip them.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.AdVideoCardBaseLayout;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

import java.util.Arrays;
import java.util.List;

public class RewardTemplateDefault0View extends AdVideoCardBaseLayout {

    /**
     * Child views cached by initViews; each field, and the getter that returns it, stays null
     * until initViews runs.
     */
    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private RewardSkipCountDownView skipCountDownView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadView;
    private ViewGroup bottomContentView;
    /**
     * Nested end page found under mimo_reward_end_page; getEndPageView returns it typed as
     * TemplateViews, so this class must implement that interface.
     */
    private RewardTemplateDefault0EndPageView endPageView;
    private ViewGroup mainPageView;

    public RewardTemplateDefault0View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RewardTemplateDefault0View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplateDefault0View(Context context) {
        super(context);
    }

    /**
     * Both inflate variants load the same layout resource and cast the result, so the layout's
     * root element must be this class or the cast throws ClassCastException.
     */
    public static RewardTemplateDefault0View inflate(ViewGroup parent) {
        return (RewardTemplateDefault0View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_default_0"));
    }

    public static RewardTemplateDefault0View inflate(Context context) {
        return (RewardTemplateDefault0View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_default_0"));
    }

    @Override
    public void initViews() {
        // Each lookup resolves an id by resource name; most also pass a ClickAreaType that labels
        // the region (other, ad mark, button, brand, summary). The volume button, progress bar and
        // skip countdown are looked up without one.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_progress"));
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        endPageView = (RewardTemplateDefault0EndPageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        // The base class handles orientation first; the template-specific sizes below then
        // overwrite any values it set on the same views.
        super.setScreenOrientation(screenOrientation);
        ViewGroup bottomContentView = getBottomContentView();
        if (bottomContentView != null) {
            // The cast assumes the banner sits inside a RelativeLayout; any other parent type
            // makes it throw ClassCastException.
            RelativeLayout.LayoutParams appInfoViewLayoutParams = (RelativeLayout.LayoutParams) bottomContentView.getLayoutParams();
            // A view that has not been attached yet can have no params; a full-width, wrap-content
            // default is made so the width and margin below have somewhere to go.
            if (appInfoViewLayoutParams == null) {
                appInfoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            Drawable appInfoBackgroundDrawable;
            // Only ORIENTATION_PORTRAIT takes this branch; landscape and ORIENTATION_UNDEFINED
            // both get the landscape sizes.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait width tracks the screen: if getScreenWidth gives 1080 px and
                // dpToPx(14.5f) gives 44 px, the banner is 1080 - 88 = 992 px wide.
                appInfoViewLayoutParams.width = SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 14.5f) * 2;
                appInfoViewLayoutParams.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 50.9f);
                appInfoBackgroundDrawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v3"));
            } else {
                // Landscape uses a fixed 436.4 dp width instead of tracking the screen width, so
                // the banner does not stretch across a wide screen.
                appInfoViewLayoutParams.width = SystemInfoUtils.dpToPx(getContext(), 436.4f);
                appInfoViewLayoutParams.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 16.4f);
                appInfoBackgroundDrawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v1"));
            }
            // The params object is changed in place, so it is passed back to setLayoutParams to
            // make the change take effect in the next layout pass.
            bottomContentView.setLayoutParams(appInfoViewLayoutParams);
            bottomContentView.setBackground(appInfoBackgroundDrawable);
        }

        // The volume button and skip countdown get the same top margin. Arrays.asList accepts null
        // entries, which the loop skips.
        List<View> marginTop65HeightDayHeightNightViewList = Arrays.asList(getVolumeBtnView(), getSkipCountDownView());
        for (int i = 0; i < marginTop65HeightDayHeightNightViewList.size(); i++) {
            View marginTop65HeightDayHeightNightView = marginTop65HeightDayHeightNightViewList.get(i);
            if (marginTop65HeightDayHeightNightView != null) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) marginTop65HeightDayHeightNightView.getLayoutParams();
                if (relativeLayoutParams == null) {
                    relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The portrait top margin is 29.8 dp and the landscape one is 21.8 dp; the
                    // same two values are used for the end page's close button.
                    relativeLayoutParams.topMargin = SystemInfoUtils.dpToPx(getContext(), 29.8f);
                } else {
                    relativeLayoutParams.topMargin = SystemInfoUtils.dpToPx(getContext(), 21.8f);
                }
                marginTop65HeightDayHeightNightView.setLayoutParams(relativeLayoutParams);
            }
        }
    }

    @Override
    public FrameLayout getImageVideoContainer() {
        return imageVideoContainer;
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
    public TextView getDspView() {
        return dspView;
    }

    /**
     * This template has no mark view, so callers always get null here. The score, app icon, app
     * info, five-elements, animation and hand-guide getters below likewise return null.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return null;
    }

    @Override
    public ViewFlipper getAppIconView() {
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
        return bottomContentView;
    }

    @Override
    public TemplateViews getEndPageView() {
        return endPageView;
    }

    @Override
    public ViewGroup getMainPageView() {
        return mainPageView;
    }

    @Override
    public MimoTemplateFiveElementsView getFiveElementsView() {
        return null;
    }

    @Override
    public ImageView getVolumeBtnView() {
        return volumeBtnView;
    }

    @Override
    public ProgressBar getVideoProgressView() {
        return videoProgressView;
    }

    @Override
    public RewardSkipCountDownView getSkipCountDownView() {
        return skipCountDownView;
    }

    @Override
    public RelativeLayout getAnimView() {
        return null;
    }

    @Override
    public HandGuideBtn getHandGuideView() {
        return null;
    }
}
