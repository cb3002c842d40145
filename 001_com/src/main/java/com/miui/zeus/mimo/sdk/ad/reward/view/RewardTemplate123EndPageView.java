/*
 * End page layout for the reward ad. initViews finds the background image, content card, icon
 * flipper, brand, score, mark, summary, download button and close button, and passes a click-area
 * type for the tappable ones. The getters override AdCardBaseLayout members; the DSP label,
 * recycler view and pager indicator return null because this layout has none. setScreenOrientation
 * resizes the content card and moves the close button's top margin for portrait versus landscape.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.AdCardBaseLayout;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

import java.util.Arrays;
import java.util.List;

public class RewardTemplate123EndPageView extends AdCardBaseLayout {

    private ImageView videoBackgroundView;
    private ViewGroup contentInfoView;
    private ViewFlipper appIconFlipper;
    private TextView brandView;
    private MimoTemplateScoreView scoreView;
    private MimoTemplateMarkView markView;
    private TextView summaryView;
    private TextView downloadView;
    private ImageView closeBtnView;

    public RewardTemplate123EndPageView(Context context) {
        super(context);
    }

    public RewardTemplate123EndPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate123EndPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static RewardTemplate123EndPageView inflate(ViewGroup parent) {
        return (RewardTemplate123EndPageView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_123_end_page"));
    }

    public static RewardTemplate123EndPageView inflate(Context context) {
        return (RewardTemplate123EndPageView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_123_end_page"));
    }

    @Override
    public void initViews() {
        // Score, mark and close button are looked up without a click-area type; every other view
        // here gets one matching its role.
        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        contentInfoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        appIconFlipper = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_score"));
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_mark"));
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_close_img"));
        // Centers the mark's contents inside its bounds.
        markView.setGravity(Gravity.CENTER);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        // The base class handles the orientation first, then this layout's own sizes are applied
        // on top.
        super.setScreenOrientation(orientation);
        // contentInfoView is null until initViews has run, and in that case the card resize is
        // skipped.
        if (contentInfoView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentInfoView.getLayoutParams();
            // A view with no params yet gets fresh match-parent/wrap-content params; the width is
            // overwritten just below.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait leaves 29.1dp on each side. For example, on a 1080px screen where
                // 29.1dp converts to 87px, the card is 1080 - 174 = 906px wide.
                layoutParams.width = SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 29.1f) * 2;
            } else {
                // Landscape uses a fixed 334.54dp width whatever the screen size.
                layoutParams.width = SystemInfoUtils.dpToPx(getContext(), 334.54f);
            }
            contentInfoView.setLayoutParams(layoutParams);
        }
        // The list holds only the close button. Any view added to it gets the same top-margin
        // handling, and null entries are skipped.
        List<ImageView> views = Arrays.asList(getCloseBtnView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view == null) {
                continue;
            }

            // The cast requires the view's parent to be a RelativeLayout; params of another type
            // would throw ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The top margin is 29.8dp in portrait and 21.8dp in landscape.
                layoutParams.topMargin = SystemInfoUtils.dpToPx(getContext(), 29.8f);
            } else {
                layoutParams.topMargin = SystemInfoUtils.dpToPx(getContext(), 21.8f);
            }
            view.setLayoutParams(layoutParams);
        }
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
        return appIconFlipper;
    }

    @Override
    public TextView getBrandView() {
        return brandView;
    }

    @Override
    public TextView getSummaryView() {
        return summaryView;
    }

    /**
     * This layout has no DSP label, so callers get null.
     */
    @Override
    public TextView getDspView() {
        return null;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    /**
     * The recycler view and pager indicator are absent from this layout, so both return null.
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
    public TextView getDownloadView() {
        return downloadView;
    }

    @Override
    public ViewGroup getContentInfoView() {
        return contentInfoView;
    }
}
