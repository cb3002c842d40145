/*
 * Binds the default end-page card for reward ads and adapts its layout to screen orientation.
 * initViews fills the fields by resource-id lookup, and the getters hand them to AdCardBaseLayout
 * callers. setScreenOrientation resizes and re-skins the content block and moves the close button,
 * with one setting for portrait and another for every other orientation. It reads the fields, so
 * it only changes views after initViews has run. The icon, mark, score, recycler and pager getters
 * always return null.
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
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplatePagerIndicatorView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;

import java.util.Arrays;
import java.util.List;

public class RewardTemplateDefault0EndPageView extends AdCardBaseLayout {
    private TextView brandTextView;
    private TextView summaryTextView;
    private TextView dspTextView;
    private ImageView videoBackgroundImage;
    private ImageView closeBtn;
    private TextView downloadTextView;
    /**
     * Bottom content block whose width, bottom margin and background setScreenOrientation
     * replaces.
     */
    private ViewGroup contentInfoGroup;

    public RewardTemplateDefault0EndPageView(Context context) {
        super(context);
    }

    public RewardTemplateDefault0EndPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardTemplateDefault0EndPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both overloads inflate the default end-page layout and cast its root to this class.
     */
    public static RewardTemplateDefault0EndPageView inflate(ViewGroup parent) {
        return (RewardTemplateDefault0EndPageView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_end_page_default_0"));
    }

    public static RewardTemplateDefault0EndPageView inflate(Context context) {
        return (RewardTemplateDefault0EndPageView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_end_page_default_0"));
    }

    @Override
    public void initViews() {
        // The close button is looked up with no click category; the others pass one, with the
        // content block as TYPE_OTHER and the background image as TYPE_PICTURE.
        contentInfoGroup = (ViewGroup) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_content_info"), ClickAreaType.TYPE_OTHER);
        closeBtn = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_close_img"));
        videoBackgroundImage = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_picture_or_video_container_bg"), ClickAreaType.TYPE_PICTURE);
        dspTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        downloadTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        brandTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_brand"), ClickAreaType.TYPE_BRAND);
        summaryTextView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
    }

    @Override
    public ImageView getVideoBackgroundView() {
        return videoBackgroundImage;
    }

    @Override
    public ImageView getCloseBtnView() {
        return closeBtn;
    }

    /**
     * This end page has no icon, mark, score, list or pager views, so these getters return null.
     */
    @Override
    public ViewFlipper getAppIconView() {
        return null;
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
        return null;
    }

    @Override
    public MimoTemplateScoreView getScoreView() {
        return null;
    }

    @Override
    public TextView getDownloadView() {
        return downloadTextView;
    }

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
        // The base class is updated first, then this layout's own sizes are applied.
        super.setScreenOrientation(screenOrientation);
        if (contentInfoGroup != null) {
            // The cast assumes the content block's parent is a RelativeLayout; fresh MATCH_PARENT
            // by WRAP_CONTENT params are made only when none are set, and their width is
            // overwritten below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentInfoGroup.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            Drawable drawable;
            // Only ORIENTATION_PORTRAIT takes the first branch; landscape and undefined values
            // both get the fixed-width branch.
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait width is the screen width minus 14.5dp on each side; if dpToPx scales
                // by a density of 2, 14.5dp is 29px, so a 720px screen gives 720 - 58 = 662px.
                params.width = SystemInfoUtils.getScreenWidth(getContext()) - SystemInfoUtils.dpToPx(getContext(), 14.5f) * 2;
                params.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 50.9f);
                drawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v3"));
            } else {
                // Other orientations use a fixed 436.4dp width regardless of screen size, a
                // smaller bottom margin and the v1 background.
                params.width = SystemInfoUtils.dpToPx(getContext(), 436.4f);
                params.bottomMargin = SystemInfoUtils.dpToPx(getContext(), 16.4f);
                drawable = getResources().getDrawable(ResourceUtils.getDrawableId("mimo_template_bottom_bannner_bg_v1"));
            }
            // Params are set back so the new size takes effect even when they were newly created.
            contentInfoGroup.setLayoutParams(params);
            contentInfoGroup.setBackground(drawable);
        }
        // The list holds only the close button, so the loop runs once; a null entry, as before
        // initViews, is skipped.
        List<ImageView> imageViewList = Arrays.asList(getCloseBtnView());
        for (int i = 0; i < imageViewList.size(); i++) {
            View imageView = imageViewList.get(i);
            if (imageView != null) {
                // As above, the cast requires a RelativeLayout parent, and only the top margin is
                // changed.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The close button sits 29.8dp from the top in portrait and 21.8dp otherwise.
                    params.topMargin = SystemInfoUtils.dpToPx(getContext(), 29.8f);
                } else {
                    params.topMargin = SystemInfoUtils.dpToPx(getContext(), 21.8f);
                }
                imageView.setLayoutParams(params);
            }
        }
    }

    @Override
    public ViewGroup getContentInfoView() {
        return contentInfoGroup;
    }
}
