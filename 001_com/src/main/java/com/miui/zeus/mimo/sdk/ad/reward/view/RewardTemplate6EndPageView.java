/*
 * Binds the end page of reward template 6. The static inflate helpers build the view from the
 * mimo_reward_template_6_end_page layout. initViews then looks up each child by resource name and
 * stores it in a field, and the overridden getters hand those fields to the AdCardBaseLayout code.
 * Every field starts null, so the getters return real children only after initViews has run. The
 * page has an image carousel (RecyclerView plus pager indicator) and a score view, but no DSP
 * label or mark view, and those two getters return null.
 */
package com.miui.zeus.mimo.sdk.ad.reward.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.AdCardBaseLayout;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

public class RewardTemplate6EndPageView extends AdCardBaseLayout {
    /**
     * Background picture behind the page content, looked up with the picture click type.
     */
    private ImageView videoBackgroundImage;
    private ViewGroup contentInfoLayout;
    private ViewFlipper appIconFlipper;
    private TextView brandText;
    private MimoTemplateScoreView scoreView;
    private TextView summaryText;
    private TextView downloadText;
    private ImageView closeBtnImage;
    private RecyclerView recyclerView;
    private MimoTemplatePagerIndicatorView pagerIndicatorView;

    public RewardTemplate6EndPageView(Context context) {
        super(context);
    }

    public RewardTemplate6EndPageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RewardTemplate6EndPageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Inflates into the given parent through ViewUtils; the cast needs the layout's root to be
     * this class, otherwise it throws ClassCastException.
     */
    public static RewardTemplate6EndPageView inflate(ViewGroup viewGroup) {
        return (RewardTemplate6EndPageView) ViewUtils.inflateView(viewGroup, ResourceUtils.getLayoutId("mimo_reward_template_6_end_page"));
    }

    /**
     * Same layout as the ViewGroup overload, but only a Context is passed, so no parent is
     * supplied to inflation.
     */
    public static RewardTemplate6EndPageView inflate(Context context) {
        return (RewardTemplate6EndPageView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_6_end_page"));
    }

    /**
     * Each lookup resolves its id by name through ResourceUtils at run time and casts the result,
     * so a renamed id or a changed view type in the layout breaks here. Most lookups also pass a
     * ClickAreaType naming the child as icon, brand, summary, button, picture or other; the close
     * button, pager indicator and score view are looked up without one.
     */
    @Override
    public void initViews() {
        this.videoBackgroundImage = (ImageView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        this.contentInfoLayout = (ViewGroup) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        this.appIconFlipper = (ViewFlipper) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        this.brandText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        this.summaryText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        this.downloadText = (TextView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        this.closeBtnImage = (ImageView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_close_img"));
        // The carousel is given TYPE_PICTURE, the same click type as the background image.
        this.recyclerView = (RecyclerView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_view_pager"), ClickAreaType.TYPE_PICTURE);
        this.pagerIndicatorView = (MimoTemplatePagerIndicatorView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_template_pager_indicator"));
        // The score view is held in a local so its text colour can be set straight after the
        // lookup. #80FFFFFF is ARGB white with alpha 0x80 = 128 of 255, about 50% opacity.
        MimoTemplateScoreView mimoTemplateScoreView = (MimoTemplateScoreView) ViewUtils.findView((View) this, ResourceUtils.getViewId("mimo_reward_score"));
        this.scoreView = mimoTemplateScoreView;
        mimoTemplateScoreView.setTextColor(Color.parseColor("#80FFFFFF"));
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

    /**
     * The icon corner radius is 13.1f passed through SystemInfoUtils.dpToPx with this view's
     * context, the same value the template 6 video views use to round their shape layout.
     */
    @Override
    public int getAppIconRoundingRadius() {
        return SystemInfoUtils.dpToPx(getContext(), 13.1f);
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
     * This layout has no DSP label, so callers get null.
     */
    @Override
    public TextView getDspView() {
        return null;
    }

    /**
     * No mark view on this page either; null is returned.
     */
    @Override
    public MimoTemplateMarkView getMarkView() {
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return this.scoreView;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public MimoTemplatePagerIndicatorView getPagerIndicatorView() {
        return this.pagerIndicatorView;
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
