/*
 * Binds the landscape end page of reward template 7 from the
 * mimo_reward_template_7_end_page_horizontal layout. initViews finds each child by resource name
 * and the getters expose them to AdCardBaseLayout. Unlike the template 6 end page, it shows a mark
 * view next to the score view and has no image carousel. getRecyclerView and getPagerIndicatorView
 * therefore return null, as does getDspView. Fields stay null until initViews has run.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.AdCardBaseLayout;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class RewardTemplate7EndPageHorizontalView extends AdCardBaseLayout {
    private ImageView videoBackgroundImage;
    private ViewGroup contentInfoLayout;
    private ViewFlipper appIconFlipper;
    private ImageView closeBtnImage;
    private TextView brandText;
    private MimoTemplateMarkView markView;
    private MimoTemplateScoreView scoreView;
    private TextView summaryText;
    private TextView downloadText;

    public RewardTemplate7EndPageHorizontalView(Context context) {
        super(context);
    }

    public RewardTemplate7EndPageHorizontalView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RewardTemplate7EndPageHorizontalView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Inflates into the given parent; the cast needs the layout root to be this class.
     */
    public static RewardTemplate7EndPageHorizontalView inflate(ViewGroup viewGroup) {
        return (RewardTemplate7EndPageHorizontalView) ViewUtils.inflateView(viewGroup, ResourceUtils.getLayoutId("mimo_reward_template_7_end_page_horizontal"));
    }

    /**
     * Context-only overload of the same inflation.
     */
    public static RewardTemplate7EndPageHorizontalView inflate(Context context) {
        return (RewardTemplate7EndPageHorizontalView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_7_end_page_horizontal"));
    }

    /**
     * The score, mark and close views are looked up without a ClickAreaType; the others are given
     * one. The last step centres the mark view's children by casting it to LinearLayout and
     * calling setGravity(17), the value of Gravity.CENTER (CENTER_HORIZONTAL 1 | CENTER_VERTICAL
     * 16). The cast needs the mark view to be a LinearLayout at run time, and a missing mark view
     * would throw NullPointerException.
     */
    @Override
    public void initViews() {
        this.contentInfoLayout = (ViewGroup) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        // The background picture is the only view given TYPE_PICTURE, since this page has no
        // carousel.
        this.videoBackgroundImage = (ImageView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        this.appIconFlipper = (ViewFlipper) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        this.brandText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        this.scoreView = (MimoTemplateScoreView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_score"));
        this.markView = (MimoTemplateMarkView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_mark"));
        this.summaryText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        // The download button uses the end page id mimo_reward_download_btn, not the video pages'
        // mimo_btn_content.
        this.downloadText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        this.closeBtnImage = (ImageView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_close_img"));
        ((LinearLayout) this.markView).setGravity(17);
    }

    @Override
    public ImageView getVideoBackgroundView() {
        return this.videoBackgroundImage;
    }

    @Override
    public ImageView getCloseBtnView() {
        return this.closeBtnImage;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return this.appIconFlipper;
    }

    @Override
    public TextView getBrandView() {
        return this.brandText;
    }

    @Override
    public TextView getSummaryView() {
        return this.summaryText;
    }

    /**
     * No DSP label on this page; callers get null.
     */
    @Override
    public TextView getDspView() {
        return null;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return this.markView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return this.scoreView;
    }

    /**
     * No carousel here: both this getter and getPagerIndicatorView return null.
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
        return this.downloadText;
    }

    @Override
    public ViewGroup getContentInfoView() {
        return this.contentInfoLayout;
    }
}
