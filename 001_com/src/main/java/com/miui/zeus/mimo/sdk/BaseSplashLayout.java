/*
 * Abstract splash-ad layout that, once inflated, has the subclass bind its child views and then,
 * on API 21 and later, clips the content-info group to a rounded outline. Subclasses supply the
 * content-info group, image view, image container and rounding radius through the getters this
 * class calls. resizeImagesByRatio depends on the content-info group having already been measured.
 * The two scale helpers enlarge or shrink single children that sit in a LinearLayout.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.ad.splash.SplashResType;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;

public abstract class BaseSplashLayout extends EventRecordRelativeLayout implements AdTemplateViews {
    public BaseSplashLayout(Context context) {
        super(context);
    }

    public BaseSplashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSplashLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs before the outline step so the subclass has bound its views by the time
        // getContentInfoView is read.
        initViews();
        // Outline clipping needs API 21, which matches the RequiresApi annotation on
        // applyContentInfoOutline.
        if (Build.VERSION.SDK_INT >= 21) {
            applyContentInfoOutline();
        }
    }

    public abstract void initViews();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyContentInfoOutline() {
        ViewGroup contentInfoView = getContentInfoView();
        if (contentInfoView == null) {
            return;
        }
        contentInfoView.setOutlineProvider(new RoundedOutlineProvider(getContentInfoRoundingRadius()));
        contentInfoView.setClipToOutline(true);
    }

    @Override
    public void resizeImagesByRatio(int width, int height, SplashResType resType) {
        ViewGroup contentInfo = getContentInfoView();
        if (contentInfo == null) {
            return;
        }
        int containerHeight = contentInfo.getMeasuredHeight();
        // A group that has not been laid out yet reports zero height, so nothing is resized until
        // measurement has happened.
        if (containerHeight <= 0) {
            return;
        }
        ImageView imageView = getImageView();
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Width follows the aspect ratio at the full container height, truncated by integer
            // division: for a height of 300 px, 3x2 gives 450 and any other type gives 16*300/9 =
            // 533.
            if (resType == SplashResType.TYPE_3X2) {
                params.width = 3 * containerHeight / 2;
            } else {
                params.width = 16 * containerHeight / 9;
            }
            params.height = containerHeight;
            imageView.setLayoutParams(params);
        }
        // The image container gets the same width and height as the image view.
        ViewGroup imageContainer = getImageContainer();
        if (imageContainer != null) {
            ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
            if (resType == SplashResType.TYPE_3X2) {
                params.width = 3 * containerHeight / 2;
            } else {
                params.width = 16 * containerHeight / 9;
            }
            params.height = containerHeight;
            imageContainer.setLayoutParams(params);
        }
    }

    public void scaleTextView(TextView view, float scale) {
        if (view == null) {
            return;
        }
        // The cast assumes the view sits in a LinearLayout; any other parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The compound assignment casts back to int, which truncates: a margin of 5 scaled by 1.5
        // becomes 7.
        params.topMargin *= scale;
        // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning.
        if (params.width > 0) {
            params.width *= scale;
        }
        if (params.height > 0) {
            params.height *= scale;
        }
        view.setLayoutParams(params);
        // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to avoid applying
        // density a second time.
        float textSize = view.getTextSize() * scale;
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void scaleImageView(ImageView imageView, float scale) {
        if (imageView == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.topMargin *= scale;
        // Width and height are scaled with no sign check, so this expects fixed pixel sizes rather
        // than MATCH_PARENT or WRAP_CONTENT.
        params.width *= scale;
        params.height *= scale;
        imageView.setLayoutParams(params);
    }
}
