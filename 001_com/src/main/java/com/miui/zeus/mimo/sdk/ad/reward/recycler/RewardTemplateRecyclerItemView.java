/*
 * Card view for one carousel item that paints a blurred rounded-rectangle shadow behind its
 * children. When inflated from XML, the two-argument constructor reads the shadow color, corner
 * radius, blur and offsets from styleable attributes, falling back to the field defaults. It is
 * the only constructor that sets the paint's color and blur filter. Each draw wraps the background
 * in an InsetDrawable matching the padding, then paints the offset shadow rectangle before the
 * children. newInstance picks the horizontal or vertical layout, and onFinishInflate caches the
 * avatar image and its background view.
 */
package com.miui.zeus.mimo.sdk.ad.reward.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;

public class RewardTemplateRecyclerItemView extends RelativeLayout {
    /**
     * The default shadow is black at alpha 38 of 255, about 15% opacity.
     */
    private int shadowColor = Color.argb(38, 0, 0, 0);
    private float shadowRadius = 0.0f;
    /**
     * The blur and offset defaults are raw pixel values; attributes read through getDimension also
     * come back in pixels.
     */
    private float shadowBlur = 30.0f;
    private float shadowDx = 10.0f;
    private float shadowDy = 20.0f;

    private ImageView mAvatarImageView;
    private View mAvatarBgView;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RewardTemplateRecyclerItemView(Context context) {
        super(context);
    }

    public RewardTemplateRecyclerItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Any exception while resolving the styleable array, its indices or the values is
        // swallowed, and the defaults above stay in place.
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceUtils.getStyleableArray(context, "ShadowRelativeLayout"));
            shadowColor = typedArray.getColor(ResourceUtils.getStyleableIndex(context, "ShadowRelativeLayout_shadow_color"), shadowColor);
            shadowRadius = typedArray.getDimension(ResourceUtils.getStyleableIndex(context, "ShadowRelativeLayout_shadow_radius"), shadowRadius);
            shadowBlur = typedArray.getDimension(ResourceUtils.getStyleableIndex(context, "ShadowRelativeLayout_shadow_blur"), shadowBlur);
            shadowDx = typedArray.getDimension(ResourceUtils.getStyleableIndex(context, "ShadowRelativeLayout_shadow_dx"), shadowDx);
            shadowDy = typedArray.getDimension(ResourceUtils.getStyleableIndex(context, "ShadowRelativeLayout_shadow_dy"), shadowDy);

            typedArray.recycle();
        } catch (Exception ignored) {
        }

        // The view renders in a software layer because BlurMaskFilter is not drawn on
        // hardware-accelerated canvases on many Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint.setAntiAlias(true);
        mPaint.setColor(shadowColor);
        // NORMAL blurs both inside and outside the rectangle's edge, with a radius of shadowBlur
        // pixels.
        mPaint.setMaskFilter(new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL));
    }

    public RewardTemplateRecyclerItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both overloads cast the inflated root, so each layout's root element must be this class or a
     * ClassCastException follows.
     */
    public static RewardTemplateRecyclerItemView newInstance(ViewGroup parent, boolean isHorizontal) {
        RewardTemplateRecyclerItemView view;
        if (isHorizontal) {
            view = (RewardTemplateRecyclerItemView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_recycler_item_view_horizontal"));
        } else {
            view = (RewardTemplateRecyclerItemView) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_reward_template_recycler_item_view"));
        }
        return view;
    }

    public static RewardTemplateRecyclerItemView newInstance(Context context, boolean isHorizontal) {
        RewardTemplateRecyclerItemView view;
        if (isHorizontal) {
            view = (RewardTemplateRecyclerItemView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_recycler_item_view_horizontal"));
        } else {
            view = (RewardTemplateRecyclerItemView) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_reward_template_recycler_item_view"));
        }
        return view;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The lookups run once inflation finishes, so both getters return null if called before
        // then.
        mAvatarImageView = (ImageView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_avatar"));
        mAvatarBgView = ViewUtils.findView(this, ResourceUtils.getViewId("mimo_avatar_bg"));
    }

    @Override
    public void draw(Canvas canvas) {
        // This runs on every draw, but it only wraps a background that is not already an
        // InsetDrawable; after the first wrap the instanceof check makes it a no-op. Insetting by
        // the padding leaves the padding free for the blurred shadow.
        setInsetBackground();

        RectF rectF = getRectF();
        // The shadow is painted first so the background and children cover it.
        canvas.drawRoundRect(rectF, shadowRadius, shadowRadius, mPaint);
        super.draw(canvas);
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    public ImageView getAvatarImageView() {
        return mAvatarImageView;
    }

    public View getAvatarBgView() {
        return mAvatarBgView;
    }

    private boolean setInsetBackground() {
        Drawable background = getBackground();
        if (background != null && !(background instanceof InsetDrawable)) {
            setBackground(new InsetDrawable(background, getPaddingLeft(), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom()));
            return true;
        }
        return false;
    }

    /**
     * Gives the padded content area shifted by dx and dy. With 40px padding on a 300x400 view and
     * the default offsets, the rectangle runs from 50,60 to 270,380.
     */
    private RectF getRectF() {
        return new RectF(
                getPaddingLeft() + this.shadowDx,
                getPaddingTop() + this.shadowDy,
                getWidth() - getPaddingRight() + this.shadowDx,
                getHeight() - getPaddingBottom() + this.shadowDy);
    }
}
