/*
 * Inflates the mimo_reward_template_6_end_page_horizontal layout into a reward end-page card built
 * on AdCardBaseLayout, and exposes its parts through overridden getters. initViews looks up the
 * background image, content panel, app icon, brand, summary, download button, close button, a
 * RecyclerView with its pager indicator, and a score view whose text it dims. The getters return
 * those fields, while the dsp and mark getters return null because this layout has neither view.
 * getAppIconRoundingRadius is the only getter that computes its value, converting a fixed dp size
 * to pixels for the current screen.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.AdCardBaseLayout;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class RewardTemplate6EndPageHorizontalView extends AdCardBaseLayout {
    private ViewFlipper appIconView;
    private TextView brandView;
    private TextView summaryView;
    private TextView downloadView;
    private MimoTemplateScoreView scoreView;

    private ImageView videoBackgroundView;
    private ViewGroup contentInfoView;
    private ImageView closeBtnView;

    private RecyclerView recyclerView;
    private MimoTemplatePagerIndicatorView pagerIndicatorView;

    /**
     * These are the standard View constructors; the two-argument form is the one used when this
     * class is the root tag of an inflated XML layout.
     */
    public RewardTemplate6EndPageHorizontalView(Context context) {
        super(context);
    }

    public RewardTemplate6EndPageHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate6EndPageHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The root of the end-page layout must be this class, or the cast throws ClassCastException.
     */
    public static RewardTemplate6EndPageHorizontalView inflate(ViewGroup parent) {
        return (RewardTemplate6EndPageHorizontalView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_6_end_page_horizontal"));
    }

    /**
     * Context-only variant with the same layout and cast requirement.
     */
    public static RewardTemplate6EndPageHorizontalView inflate(Context context) {
        return (RewardTemplate6EndPageHorizontalView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_6_end_page_horizontal"));
    }

    @Override
    public void initViews() {
        // Both the background image and the RecyclerView are paired with TYPE_PICTURE. The close
        // button, pager indicator and score view are looked up without a ClickAreaType.
        videoBackgroundView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        contentInfoView = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        appIconView = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        brandView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        downloadView = (TextView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        closeBtnView = (ImageView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_close_img"));

        // The RecyclerView is found under the mimo_view_pager id.
        recyclerView = (RecyclerView) ViewUtils.findView(this, ResourceUtils.getId("mimo_view_pager"), ClickAreaType.TYPE_PICTURE);
        pagerIndicatorView = (MimoTemplatePagerIndicatorView) ViewUtils.findView(this, ResourceUtils.getId("mimo_template_pager_indicator"));
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getId("mimo_reward_score"));
        // #80FFFFFF is white with alpha 0x80 = 128 of 255, about 50% opacity. This call must
        // follow the score lookup on the line above.
        scoreView.setTextColor(Color.parseColor("#80FFFFFF"));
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
     * Converts 13.1 dp to pixels with the context's display metrics on each call, for example
     * about 39 px at density 3.0, depending on how dpToPx rounds.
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

    /**
     * This end page has no dsp label, so null is returned.
     */
    @Override
    public TextView getDspView() {
        return null;
    }

    /**
     * This end page has no mark view, so null is returned.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public MimoTemplatePagerIndicatorView getPagerIndicatorView() {
        return pagerIndicatorView;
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
