/*
 * Builds the end page shown by the template-4 reward layouts, inflated from
 * mimo_reward_template_45_end_page. initViews binds the background image, icon, brand, summary,
 * download button, close button and score view, then styles the score view. setScreenOrientation
 * resizes the info panel and moves the close button for portrait versus any other orientation,
 * after the base class has handled the change. The getters return the bound views and return null
 * for the DSP, mark, recycler and pager-indicator views, which this page lacks.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.AdCardBaseLayout;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.ResourceUtils;

import java.util.Arrays;
import java.util.List;

public class RewardTemplate45EndPageView extends AdCardBaseLayout {

    public RewardTemplate45EndPageView(Context context) {
        super(context);
    }

    public RewardTemplate45EndPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate45EndPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the end-page layout into the parent via ViewUtils. The cast throws
     * ClassCastException if the result is not a RewardTemplate45EndPageView.
     */
    public static RewardTemplate45EndPageView inflate(ViewGroup parent) {
        return (RewardTemplate45EndPageView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_45_end_page"));
    }

    /**
     * Context-only form of the same inflation and cast.
     */
    public static RewardTemplate45EndPageView inflate(Context context) {
        return (RewardTemplate45EndPageView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_45_end_page"));
    }

    private ImageView videoBackgroundView;
    private ImageView closeBtnView;
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadView;
    private MimoTemplateScoreView scoreView;
    private ViewGroup contentInfoView;
    /**
     * Info panel that setScreenOrientation resizes. It is looked up without a click-area type,
     * unlike contentInfoView.
     */
    private ViewGroup infoView;

    @Override
    public void initViews() {
        // The background image is tagged TYPE_PICTURE, and the surrounding content block is tagged
        // TYPE_OTHER.
        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        contentInfoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        infoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_info"));
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        // Unlike template 2's main page, the summary here carries its own TYPE_SUMMARY click area.
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_close_img"));
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_score"));
        // All score styling runs after the lookup and dereferences scoreView, so a null lookup
        // throws NullPointerException. The dp sizes go through dpToPx so they scale with screen
        // density.
        scoreView.setScoreStyle(false, SystemInfoUtils.dpToPx(getContext(), 7.36f));
        // #CCFFFFFF is white with alpha 0xCC (204 of 255, about 80% opacity).
        scoreView.setTextColor(Color.parseColor("#CCFFFFFF"));
        scoreView.setTextSize(12.36f);
        scoreView.setStarSize(SystemInfoUtils.dpToPx(getContext(), 14.4f), SystemInfoUtils.dpToPx(getContext(), 14.1f),
                SystemInfoUtils.dpToPx(getContext(), 5.64f));
        scoreView.setGravity(Gravity.CENTER);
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

    @Override
    public TextView getBrandView() {
        return brandView;
    }

    @Override
    public TextView getSummaryView() {
        return summaryView;
    }

    /**
     * This page binds no DSP label, so the result is always null.
     */
    @Override
    public TextView getDspView() {
        return null;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    /**
     * No recycler view on this page; the result is always null, and the same holds for the pager
     * indicator below.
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
    public void setScreenOrientation(int screenOrientation) {
        // Base handling runs first; the code below then sets the info panel width and the close
        // button margin.
        super.setScreenOrientation(screenOrientation);

        if (infoView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
            // If the panel has no layout params yet, fresh ones are created. Their MATCH_PARENT
            // width is overwritten just below, so only the WRAP_CONTENT height survives.
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Only ORIENTATION_PORTRAIT takes the first branch; landscape and any other value take
            // the fixed-width branch.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait width is the screen width minus 50.9 dp on each side. For example, if
                // the screen is 1080 px and dpToPx(50.9) gives 153, the width is 1080 - 306 = 774
                // px.
                params.width = SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 50.9f) * 2;
            } else {
                // In landscape the panel gets a fixed 290.1 dp width, whatever the screen width.
                params.width = SystemInfoUtils.dpToPx(getContext(), 290.1f);
            }
            infoView.setLayoutParams(params);
        }

        // The list holds only the close button; the loop applies the same top-margin rule to each
        // non-null view in it.
        List<View> viewList = Arrays.asList(new View[]{getCloseBtnView()});

        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            if (view != null) {
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }

                // The top margin is 29.8 dp in portrait and 21.8 dp otherwise, converted to pixels
                // for the current density.
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.topMargin = SystemInfoUtils.dpToPx(getContext(), 29.8f);
                } else {
                    params.topMargin = SystemInfoUtils.dpToPx(getContext(), 21.8f);

                }
                // Layout params are set again even when they were modified in place, so that the
                // change takes effect.
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public ViewGroup getContentInfoView() {
        return contentInfoView;
    }
}
