/*
 * Binds the end-page card of reward template 7 to its inflated layout. A static inflate loads the
 * layout resource by name, initViews looks up each child by resource id and stores it in a field,
 * and the overridden getters hand those fields to callers of the base layout. Nothing is computed
 * here: each getter returns only what initViews stored, so all of them return null until initViews
 * has run. The recycler and pager-indicator getters always return null because this page has
 * neither.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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

public class RewardTemplate7EndPageView extends AdCardBaseLayout {
    private ViewFlipper appIconFlipper;
    private TextView brandTextView;
    private MimoTemplateScoreView scoreView;
    private TextView summaryTextView;
    private TextView dspTextView;
    private MimoTemplateMarkView markView;
    private ImageView videoBackgroundImage;
    private ImageView closeBtn;
    private TextView downloadTextView;
    private ViewGroup contentInfoGroup;

    public RewardTemplate7EndPageView(Context context) {
        super(context);
    }

    public RewardTemplate7EndPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplate7EndPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both overloads inflate the same layout and cast the result, so the root of that layout must
     * be this class; the ViewGroup form inflates against a parent, the Context form only against a
     * context.
     */
    public static RewardTemplate7EndPageView inflate(ViewGroup parent) {
        return (RewardTemplate7EndPageView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_7_end_page"));
    }

    public static RewardTemplate7EndPageView inflate(Context context) {
        return (RewardTemplate7EndPageView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_7_end_page"));
    }

    @Override
    public void initViews() {
        // Ids are resolved from their string names at run time, so a renamed resource breaks the
        // lookup here rather than at compile time; most lookups also pass a ClickAreaType naming
        // the click category of that view, while score, close and mark are looked up without one.
        contentInfoGroup = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        videoBackgroundImage = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        appIconFlipper = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        dspTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        brandTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        scoreView = (MimoTemplateScoreView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_score"));
        summaryTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        downloadTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_close_img"));
        // The unnumbered line after this one casts the mark view to LinearLayout to set CENTER
        // gravity on its children, so it relies on the mark view being a LinearLayout.
        markView = (MimoTemplateMarkView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_mark"));
        ((LinearLayout) markView).setGravity(Gravity.CENTER);
    }

    @Override
    public ImageView getVideoBackgroundView() {
        // Returns the background image found under the picture-or-video container background id,
        // which was looked up as a picture click area.
        return videoBackgroundImage;
    }

    @Override
    public ImageView getCloseBtnView() {
        return closeBtn;
    }

    @Override
    public ViewFlipper getAppIconView() {
        return appIconFlipper;
    }

    @Override
    public TextView getBrandView() {
        return brandTextView;
    }

    @Override
    public TextView getSummaryView() {
        return summaryTextView;
    }

    @Override
    public TextView getDspView() {
        return dspTextView;
    }

    @Override
    public MimoTemplateMarkView getMarkView() {
        return markView;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return scoreView;
    }

    @Override
    public RecyclerView getRecyclerView() {
        // This end page has no list, so callers of getRecyclerView and getPagerIndicatorView must
        // handle null.
        return null;
    }

    @Override
    public MimoTemplatePagerIndicatorView getPagerIndicatorView() {
        return null;
    }

    @Override
    public TextView getDownloadView() {
        return downloadTextView;
    }

    @Override
    public ViewGroup getContentInfoView() {
        return contentInfoGroup;
    }

}
