/*
 * Shows an interstitial video ad with an end page built from the ad's template type. initViews
 * inflates the frame and makes taps on the video and background report ad clicks. setAdInfo drives
 * all setup in a fixed order: it creates an InterstitialAdPresenter that builds its template in
 * the media container, resizes the content for the template, passes the ad to the base controller,
 * binds the ad to the presenter, then inflates and fills the end page. showEndPage swaps the media
 * container for the end page. Clicks and close go to the InterstitialListener, and mute state is
 * handed to the presenter.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.InterstitialAdPresenter;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.TapClickHelper;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.TemplateTypeMapper;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.video.TextureVideoView;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.BitmapOptionsFactory;
import com.miui.zeus.mimo.sdk.VideoAdController;

public class InterstitialVideoView extends VideoAdController {
    private static final String TAG = InterstitialVideoView.class.getSimpleName();

    /**
     * Saved in initViews and read by adjustSize.
     */
    private Context context;
    /**
     * Created anew on every setAdInfo call; null until the first one.
     */
    private InterstitialAdPresenter mediaController;
    private FrameLayout mediaContainer;
    private FrameLayout endPageContainer;
    private TextureVideoView videoView;
    private View contentView;
    private View endPageView;
    private ImageView backgroundImage;
    private BaseAdInfo adInfo;
    private InterstitialListener listener;

    public InterstitialVideoView(Context context) {
        super(context);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A width margin of 0 from TemplateTypeMapper leaves the layout unchanged. Otherwise the size
     * is the template size minus the margins; with a template width of 1000 and margin 100 the
     * width is 900. The mapper's adjustSize may then replace both values, but only when it returns
     * at least two entries.
     */
    private void adjustSize(BaseAdInfo adInfo) {
        Context context = this.context;
        String adTemplate = adInfo.getTemplateType();
        int widthMargin = TemplateTypeMapper.getWidthMargin(context, adTemplate);
        if (widthMargin == 0) {
            return;
        }
        int heightMargin = TemplateTypeMapper.getHeightMargin(context, adTemplate);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        int width = TemplateTypeMapper.getTemplateWidth(context, adTemplate) - widthMargin;
        int height = TemplateTypeMapper.getTemplateHeight(context, adTemplate) - heightMargin;

        int[] s = TemplateTypeMapper.adjustSize(adTemplate, width, height);
        if (s.length >= 2) {
            width = s[0];
            height = s[1];
        }
        Logger.d(TAG, "widthMargin=" + widthMargin + ", heightMargin=" + heightMargin + ",width=" + width + ",height=" + height);

        layoutParams.width = width;
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Inflates the end-page layout for this ad's template type into endPageContainer. Any lookup
     * may return null depending on that layout, so each fill step is guarded. Images are decoded
     * from their local paths on the calling thread.
     */
    private void bindEndPageViews() {
        endPageView = ViewUtils.inflateView(endPageContainer, TemplateTypeMapper.getTemplateLayoutId(
                adInfo.getTemplateType()), true);

        ImageView closeImg = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_close_img"));
        ImageView mainPic = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_ad_main_pic"), ClickAreaType.TYPE_PICTURE);
        ImageView icon = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_icon"), ClickAreaType.TYPE_ICON);
        TextView title = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_title"), ClickAreaType.TYPE_BRAND);
        TextView summary = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
        TextView btn = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_button"), ClickAreaType.TYPE_BUTTON);
        TextView adMark = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
        ViewGroup endbg = ViewUtils.findView(endPageView, ResourceUtils.getViewId
                ("mimo_interstitial_end_bg"), ClickAreaType.TYPE_OTHER);

        if (mainPic != null) {
            mainPic.setImageBitmap(BitmapFactory.decodeFile(adInfo.getImgLocalPath(), BitmapOptionsFactory
                    .create()));
        }

        if (icon != null) {
            icon.setImageBitmap(BitmapFactory.decodeFile(adInfo.getIconLocalPath(), BitmapOptionsFactory
                    .create()));
        }

        if (title != null) {
            title.setText(adInfo.getBrand());
        }

        if (summary != null) {
            summary.setText(adInfo.getSummary());
        }

        if (btn != null) {
            btn.setText(adInfo.getButtonName());
            ViewUtils.truncateTextWhenLaidOut(btn);
        }

        if (adMark != null) {
            adMark.setText(adInfo.getAdMark());
        }

        // The close icon is replaced with a drawable resource only in dark mode.
        if (closeImg != null && SystemInfoUtils.isDarkMode(closeImg.getContext())) {
            closeImg.setImageBitmap(BitmapFactory.decodeResource(closeImg.getContext().getResources(),
                    ResourceUtils.getDrawableId("mimo_template_close")));
        }

        // Closing hides this whole view before the listener is told.
        TapClickHelper.setOnTapClickListener(closeImg, new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(View.GONE);
                if (getListener(InterstitialVideoView.this) != null) {
                    getListener(InterstitialVideoView.this).onCloseClick();
                }

            }
        });

        TapClickHelper.setOnTapClickListener(mainPic, getAdViewClickListener());
        TapClickHelper.setOnTapClickListener(icon, getAdViewClickListener());
        TapClickHelper.setOnTapClickListener(title, getAdViewClickListener());
        TapClickHelper.setOnTapClickListener(summary, getAdViewClickListener());
        TapClickHelper.setOnTapClickListener(btn, getAdViewClickListener());
        TapClickHelper.setOnTapClickListener(adMark, getAdViewClickListener());
        TapClickHelper.setOnTapClickListener(endbg, getAdViewClickListener());
    }

    /**
     * The listener field is read at click time, so one set after setAdInfo still receives clicks.
     */
    private OnClickListener getAdViewClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(InterstitialVideoView.this) != null) {
                    getListener(InterstitialVideoView.this).onAdClick(view);
                }
            }
        };
    }

    /**
     * Builds the presenter's template view inside mediaContainer, which showEndPage later empties.
     */
    private void initMediaController() {
        this.mediaController = new InterstitialAdPresenter(getContext(), this, adInfo);
        this.mediaController.initTemplateView(this.mediaContainer);
    }

    public static InterstitialListener getListener(InterstitialVideoView interstitialVideoView) {
        return interstitialVideoView.listener;
    }

    @Override
    public void initViews(Context context) {
        this.context = context;
        contentView = ViewUtils.inflateView(context, ResourceUtils.getLayoutId(
                "mimo_interstitial_view_video_ad"), this);
        videoView = ViewUtils.findView(contentView, ResourceUtils.getViewId(
                "mimo_interstitial_view_video"), ClickAreaType.TYPE_VIDEO);
        backgroundImage = ViewUtils.findView(contentView, ResourceUtils.getViewId(
                "mimo_interstitial_view_background_image"), ClickAreaType.TYPE_PICTURE);
        mediaContainer = ViewUtils.findView(contentView, ResourceUtils.getViewId(
                "mimo_interstitial_media_container"));
        endPageContainer = ViewUtils.findView(contentView, ResourceUtils.getViewId(
                "mimo_intersitital_end_page_container"));
        TapClickHelper.setOnTapClickListener(videoView, getAdViewClickListener());
        TapClickHelper.setOnTapClickListener(backgroundImage, getAdViewClickListener());
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return videoView;
    }

    @Override
    public void setAdInfo(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        initMediaController();
        adjustSize(adInfo);
        super.setAdInfo(adInfo);
        mediaController.bindAdInfo(adInfo);
        bindEndPageViews();
    }

    /**
     * Keeps the listener for click and close events, and forwards it to the presenter only when
     * one already exists.
     */
    public void setInterstitialMediaController(InterstitialListener playbackListener) {
        this.listener = playbackListener;
        if (mediaController != null) {
            mediaController.setPlaybackListener(playbackListener);
        }
    }

    /**
     * Removing the media views tears down the presenter's template before the end page is shown.
     */
    public void showEndPage() {
        mediaContainer.setVisibility(GONE);
        mediaContainer.removeAllViews();
        endPageContainer.setVisibility(VISIBLE);
    }

    @Override
    public ImageView getBackgroundImageView() {
        return backgroundImage;
    }

    @Override
    public void setMuteState(boolean mute) {
        if (mediaController != null) {
            mediaController.setMuted(mute);
        }
    }

    /**
     * onAdClick and onCloseClick are invoked from this view; the video callbacks reach the
     * listener through the presenter's setPlaybackListener.
     */
    public interface InterstitialListener {
        void onAdClick(View view);

        void onCloseClick();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }
}
