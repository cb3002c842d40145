/*
 * Builds the default-1 reward video template from the mimo_reward_template_default_1 layout and
 * passes its views to the AdVideoCardBaseLayout base through getters. Unlike default-0, it also
 * holds an app icon flipper and a five-elements view. Its mark, score, app info, animation and
 * hand-guide getters always return null. initViews caches the children by resource name.
 * setScreenOrientation then resizes three groups: the bottom banner, the five-elements view's
 * parent, and the volume and skip buttons. Each group is given portrait or landscape dp values,
 * and the changed layout params are set back on the view.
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
import android.widget.LinearLayout;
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

public class RewardTemplateDefault1View extends AdVideoCardBaseLayout {

    private FrameLayout imageVideoContainer;
    private TextView dspView;
    private ImageView volumeBtnView;
    private ProgressBar videoProgressView;
    private RewardSkipCountDownView skipCountDownView;
    /**
     * Held as MimoTemplateFiveElementsView but read into a LinearLayout variable in
     * setScreenOrientation, so that class extends LinearLayout.
     */
    private MimoTemplateFiveElementsView fiveElementsView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadView;
    private ViewGroup bottomContentView;
    /**
     * End page nested under mimo_reward_end_page; it is returned as TemplateViews by
     * getEndPageView.
     */
    private RewardTemplateDefault1EndPageView endPageView;
    private ViewGroup mainPageView;

    public RewardTemplateDefault1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RewardTemplateDefault1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplateDefault1View(Context context) {
        super(context);
    }

    /**
     * Both inflate variants load mimo_reward_template_default_1 and cast the result, so the
     * layout's root must be this class.
     */
    public static RewardTemplateDefault1View inflate(ViewGroup parent) {
        return (RewardTemplateDefault1View) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_default_1"));
    }

    public static RewardTemplateDefault1View inflate(Context context) {
        return (RewardTemplateDefault1View) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_default_1"));
    }

    @Override
    public void initViews() {
        // Each lookup resolves an id by resource name. The volume button, progress bar,
        // five-elements view and skip countdown have no ClickAreaType; the other views are passed
        // one that labels their click region.
        imageVideoContainer = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container"), ClickAreaType.TYPE_OTHER);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        volumeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
        videoProgressView = (ProgressBar) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_progress"));
        fiveElementsView = (MimoTemplateFiveElementsView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_five_elements"));
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        bottomContentView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_banner_layout"), ClickAreaType.TYPE_OTHER);
        mainPageView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_main_page"), ClickAreaType.TYPE_OTHER);
        endPageView = (RewardTemplateDefault1EndPageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_end_page"), ClickAreaType.TYPE_OTHER);
        skipCountDownView = (RewardSkipCountDownView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_skip_count_down"));
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        // Base orientation handling runs first, so the template sizes below overwrite whatever it
        // set on these views.
        super.setScreenOrientation(screenOrientation);
        ViewGroup bottomContentView = getBottomContentView();
        if (bottomContentView != null) {
            RelativeLayout.LayoutParams appInfoViewLayoutParams = (RelativeLayout.LayoutParams) bottomContentView.getLayoutParams();
            // Params missing before attachment are replaced by a full-width, wrap-content default
            // so the width and margin can still be applied.
            if (appInfoViewLayoutParams == null) {
                appInfoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            Drawable appInfoBackgroundDrawable;
            // Only ORIENTATION_PORTRAIT takes this branch. With a 1080 px screen and 14.5 dp at 44
            // px, the banner is 992 px wide with a 50.9 dp bottom margin. Otherwise it is a fixed
            // 436.4 dp wide with a 16.4 dp margin.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                appInfoViewLayoutParams.width = SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 14.5f) * 2;
                appInfoViewLayoutParams.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 50.9f);
                appInfoBackgroundDrawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v3"));
            } else {
                appInfoViewLayoutParams.width = SystemInfoUtils.dpToPx(getContext(), 436.4f);
                appInfoViewLayoutParams.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 16.4f);
                appInfoBackgroundDrawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v1"));
            }
            // The params are changed in place and set back so the new size takes effect in the
            // next layout pass.
            bottomContentView.setLayoutParams(appInfoViewLayoutParams);
            bottomContentView.setBackground(appInfoBackgroundDrawable);
        }

        // mimo_reward_five_elements
        LinearLayout fiveElementsView = getFiveElementsView();
        // The sizes go on the five-elements view's parent, not on the view itself, so the whole
        // strip around it changes height and side margins.
        if (fiveElementsView != null) {
            ViewGroup fiveElementsViewParent = (ViewGroup) fiveElementsView.getParent();
            // The parent must be attached and its own parent must be a RelativeLayout. A detached
            // view returns a null parent here, and a different layout type makes the cast throw.
            RelativeLayout.LayoutParams fiveElementsViewParentLayoutParams = (RelativeLayout.LayoutParams) fiveElementsViewParent.getLayoutParams();
            if (fiveElementsViewParentLayoutParams == null) {
                fiveElementsViewParentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait gives the strip a 41.45 dp height and 14.5 dp side margins, the same
                // gutter that is subtracted from the banner's portrait width.
                fiveElementsViewParentLayoutParams.height = SystemInfoUtils.dpToPx(getContext(), 41.45f);
                fiveElementsViewParentLayoutParams.leftMargin = SystemInfoUtils.dpToPx(getContext(), 14.5f);
                fiveElementsViewParentLayoutParams.rightMargin = SystemInfoUtils.dpToPx(getContext(), 14.5f);
            } else {
                // Landscape makes the strip shorter, 29.1 dp, with wider 21.8 dp side margins.
                fiveElementsViewParentLayoutParams.height = SystemInfoUtils.dpToPx(getContext(), 29.1f);
                fiveElementsViewParentLayoutParams.leftMargin = SystemInfoUtils.dpToPx(getContext(), 21.8f);
                fiveElementsViewParentLayoutParams.rightMargin = SystemInfoUtils.dpToPx(getContext(), 21.8f);
            }
            fiveElementsViewParent.setLayoutParams(fiveElementsViewParentLayoutParams);
        }

        // The volume button and skip countdown share a top margin of 29.8 dp in portrait or 21.8
        // dp otherwise; a null entry in the list is skipped.
        List<View> marginTop65HeightDayHeightNightViewList = Arrays.asList(getVolumeBtnView(), getSkipCountDownView());
        for (int i = 0; i < marginTop65HeightDayHeightNightViewList.size(); i++) {
            View marginTop65HeightDayHeightNightView = marginTop65HeightDayHeightNightViewList.get(i);
            if (marginTop65HeightDayHeightNightView != null) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) marginTop65HeightDayHeightNightView.getLayoutParams();
                if (relativeLayoutParams == null) {
                    relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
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
     * This template has no mark or score view, so callers always get null from these two getters.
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

    /**
     * Unlike default-0, this template has an icon flipper, labelled with the icon click type in
     * initViews.
     */
    @Override
    public ViewFlipper getAppIconView() {
        return appIconView;
    }

    /**
     * The app info, animation and hand-guide getters always return null; the five-elements view is
     * returned as cached.
     */
    @Override
    public MimoTemplateAppInfoView getAppInfoView() {
        return null;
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
