/*
 * Builds the end page for the default-1 reward template from the
 * mimo_reward_template_end_page_default_1 layout and exposes its close button, background image,
 * icon flipper and text views through AdCardBaseLayout getters. The mark, score, recycler and
 * pager-indicator getters always return null. initViews caches the children, and
 * setScreenOrientation then sizes the content-info block and the close button's top margin with
 * the same dp values the default-1 main page uses for its banner and top buttons, so both pages
 * line up.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.AdCardBaseLayout;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

import java.util.Arrays;
import java.util.List;

public class RewardTemplateDefault1EndPageView extends AdCardBaseLayout {

    private ViewGroup contentInfoView;
    private ImageView videoBackgroundView;
    private ImageView closeBtnView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView summaryView;
    private TextView dspView;
    private TextView downloadView;

    public RewardTemplateDefault1EndPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RewardTemplateDefault1EndPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplateDefault1EndPageView(Context context) {
        super(context);
    }

    /**
     * Both inflate variants load the same end-page layout and cast the result, so that layout's
     * root must be this class.
     */
    public static RewardTemplateDefault1EndPageView inflate(ViewGroup parent) {
        return (RewardTemplateDefault1EndPageView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId(
                "mimo_reward_template_end_page_default_1"));
    }

    public static RewardTemplateDefault1EndPageView inflate(Context context) {
        return (RewardTemplateDefault1EndPageView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId(
                "mimo_reward_template_end_page_default_1"));
    }

    @Override
    public void initViews() {
        // The content block, background image, icon, ad mark, button, brand and summary are each
        // passed a ClickAreaType; the close button is looked up without one.
        contentInfoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_close_img"));
        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container_bg"),
                ClickAreaType.TYPE_PICTURE);
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        dspView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
    }

    @Override
    public ImageView getVideoBackgroundView() {
        return videoBackgroundView;
    }

    @Override
    public ImageView getCloseBtnView() {
        return closeBtnView;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return appIconView;
    }

    /**
     * Computed on every call, so it follows the context's current density: 13.1 dp becomes about
     * 39 px at a density of 3.
     */
    @Override
    public int getAppIconRoundingRadius() {
        return SystemInfoUtils.dpToPx(getContext(), 13.1f);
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
     * This end page has no mark or score view; these getters always return null.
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

    /**
     * There is no list or pager on this page, so the recycler and pager-indicator getters always
     * return null.
     */
    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }

    @Override
    public MimoTemplatePagerIndicatorView getPagerIndicatorView() {
        return null;
    }

    @Override
    public void setScreenOrientation(int screenOrientation) {
        super.setScreenOrientation(screenOrientation);
        // Reads the field directly; this class has no overridable getter for it that a subclass
        // could redirect.
        ViewGroup contentInfoView = this.contentInfoView;
        if (contentInfoView != null) {
            // The cast requires a RelativeLayout parent; if the params are still null, a
            // full-width, wrap-content default is made instead.
            RelativeLayout.LayoutParams appInfoViewLayoutParams = (RelativeLayout.LayoutParams) contentInfoView.getLayoutParams();
            if (appInfoViewLayoutParams == null) {
                appInfoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            Drawable appInfoBackgroundDrawable;
            // Anything other than ORIENTATION_PORTRAIT, including undefined, takes the landscape
            // sizes.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Same portrait sizes as the main page's banner: the screen width less twice 14.5
                // dp, a 50.9 dp bottom margin and the v3 background. Landscape uses 436.4 dp, 16.4
                // dp and v1.
                appInfoViewLayoutParams.width = SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 14.5f) * 2;
                appInfoViewLayoutParams.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 50.9f);
                appInfoBackgroundDrawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v3"));
            } else {
                appInfoViewLayoutParams.width = SystemInfoUtils.dpToPx(getContext(), 436.4f);
                appInfoViewLayoutParams.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 16.4f);
                appInfoBackgroundDrawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v1"));
            }
            contentInfoView.setLayoutParams(appInfoViewLayoutParams);
            contentInfoView.setBackground(appInfoBackgroundDrawable);
        }

        // Built as a list so more views can share this margin rule; it holds only the close button
        // now, and a null button is skipped.
        List<ImageView> marginTopWithSkipButtonViewList = Arrays.asList(getCloseBtnView());
        for (int i = 0; i < marginTopWithSkipButtonViewList.size(); i++) {
            View marginTopWithSkipButtonView = marginTopWithSkipButtonViewList.get(i);
            if (marginTopWithSkipButtonView != null) {
                RelativeLayout.LayoutParams relativeLayoutParams =
                        (RelativeLayout.LayoutParams) marginTopWithSkipButtonView.getLayoutParams();
                if (relativeLayoutParams == null) {
                    relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The 29.8 dp portrait and 21.8 dp landscape top margins match the main page's
                    // volume and skip buttons.
                    relativeLayoutParams.topMargin = SystemInfoUtils.dpToPx(getContext(), 29.8f);
                } else {
                    relativeLayoutParams.topMargin = SystemInfoUtils.dpToPx(getContext(), 21.8f);
                }
                marginTopWithSkipButtonView.setLayoutParams(relativeLayoutParams);
            }
        }
    }

    /**
     * Returns the block that setScreenOrientation resizes; it is null until initViews runs.
     */
    @Override
    public ViewGroup getContentInfoView() {
        return contentInfoView;
    }
}
