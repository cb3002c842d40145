/*
 * Base layout for interstitial ad templates. Subclasses supply their views through setupViews and
 * the container getters this class calls but does not define, and this class sizes and styles
 * those views. After inflation it rounds the ad container and the app icon. It lazily places
 * either an info panel or an image view in the image/video container, sets that container's height
 * from the resource aspect ratio, and sets the ad container's width from the orientation. The
 * panel copies the orientation only when it is first created, so setOrientation should come before
 * the first getVideoView.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;

public abstract class BaseAdLayout extends RelativeLayout implements InterstitialTemplateView {

    /**
     * Created on the first getVideoView call and cached. It shares its container with imageView,
     * and whichever is created later replaces the other on screen.
     */
    public InterstitialInfoPanel videoView;
    public ImageView imageView;
    public int orientation;

    public BaseAdLayout(Context context) {
        super(context);
    }

    public BaseAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupViews();

        // Outline clipping needs API 21, so older devices keep square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            roundAdContainer();
            roundAppIcon();
        }
    }


    public abstract void setupViews();


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void roundAdContainer() {
        ViewGroup adContainer = getAdContainer();
        if(adContainer != null) {
            // The radius is 6.54 dp converted to pixels. Clipping to the outline makes the
            // children follow the rounded shape.
            adContainer.setOutlineProvider(new RoundedOutlineProvider(SystemInfoUtils.
                    dpToPx(getContext(),  6.54f)));
            adContainer.setClipToOutline(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void roundAppIcon() {
        ViewFlipper appIconView = getAppIconView();
        if (appIconView != null) {
            appIconView.setOutlineProvider(new RoundedOutlineProvider(getAppIconRoundingRadius()));
            appIconView.setClipToOutline(true);
        }
    }

    @Override
    public InterstitialInfoPanel getVideoView() {
        ViewGroup container = getImageVideoContainer();
        if (container == null) {
            return null;
        }
        // Only the first call creates the panel. Clearing the container removes any imageView
        // already shown, although the imageView field still points to it.
        if (videoView == null) {
            videoView = new InterstitialInfoPanel(getContext());
            videoView.setScreenOrientation(getScreenOrientation());
            container.removeAllViews();
            container.addView(videoView,
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                            Gravity.CENTER));
        }
        return videoView;
    }

    /**
     * 如图片广告，将图片放到此处，其默认占满图像容器的区域
     * @return imageView
     */
    @Override
    public ImageView getImageView() {
        ViewGroup container = getImageVideoContainer();
        if (container == null) {
            return null;
        }
        // The image is tagged as the picture click area, and clearing the container removes any
        // panel already shown.
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(ResourceUtils.getViewId("mimo_click_area_type_id"), ClickAreaType.TYPE_PICTURE.getTag());
            container.removeAllViews();
            container.addView(imageView,
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                            Gravity.CENTER));
        }
        return imageView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 获取应用logo的圆角弧度
     */
    @Override
    public int getAppIconRoundingRadius() {
        // The icon corner radius is 13.10 dp converted to pixels.
        return SystemInfoUtils.dpToPx(getContext(), 13.10f);
    }

    /**
     *
     * 设置容器尺寸大小，对于从接口返回的3X2和16X9比例尺寸，动态改变容器设置尺寸
     * 对于横竖屏逻辑下的尺寸宽高大小；
     * 如果错误设置，视频和图片将无法填充充满容器区域
     */
    @Override
    public void applyResTypeSize(InterstitialResType resType) {
        ViewGroup imgVideoLayout = getImageVideoContainer();
        if (imgVideoLayout == null) {
            return;
        }

        ViewGroup.LayoutParams params = imgVideoLayout.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // Measured width is 0 until the container has been measured, and in that case the height
        // also comes out as 0.
        int width = imgVideoLayout.getMeasuredWidth();

        // Integer math with a width of 600 px gives a height of 400 for 3X2 and 1066 for 9X16. Any
        // other type uses 16:9, which gives 337.
        if (resType == InterstitialResType.TYPE_3X2) {
            params.width = width;
            params.height = width *  2 / 3;
        } else if (resType == InterstitialResType.TYPE_9X16) {
            params.width = width;
            params.height = width * 16 / 9;
        } else {
            params.width = width;
            params.height = width * 9 / 16;
        }

        imgVideoLayout.setLayoutParams(params);
    }

    public int getScreenOrientation() {
        return orientation;
    }

    @Override
    public void setOrientation(int orientation, InterstitialResType resType) {
        this.orientation = orientation;

        ViewGroup adContainer = getAdContainer();

        if (adContainer == null) {
            return;
        }

        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // Orientation 1 uses the portrait width. Any other value uses the landscape width, which
        // falls back to the portrait width unless a subclass overrides it.
        if (this.orientation == 1) {
            params.width = getPortraitWidth(resType);
        } else {
            params.width = getLandscapeWidth(resType);
        }

        adContainer.setLayoutParams(params);

        ImageView bgView = getVideoBackgroundView();
        if (bgView != null) {
            ViewGroup.LayoutParams bgParams = bgView.getLayoutParams();
            // Orientation 2 makes the background fill the height and wrap its width. Any other
            // orientation makes it fill the width instead.
            if (orientation == 2) {
                bgParams.width = LayoutParams.WRAP_CONTENT;
                bgParams.height = LayoutParams.MATCH_PARENT;
            } else {
                bgParams.width = LayoutParams.MATCH_PARENT;
                bgParams.height = LayoutParams.WRAP_CONTENT;
            }
            bgView.setLayoutParams(bgParams);
        }
    }

    public abstract int getPortraitWidth(InterstitialResType resType);
    /**
     * Templates without a landscape size of their own keep the portrait width.
     */
    public int getLandscapeWidth(InterstitialResType resType) {
        return getPortraitWidth(resType);
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE keeps the layout space that the view occupies, unlike GONE.
        setVisibility(visible ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
    }

    @Override
    public ViewGroup getRootView() {
        // Returns this layout rather than the topmost view in the hierarchy.
        return this;
    }
}
