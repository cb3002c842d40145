/*
 * Every shorter constructor delegates to the three-argument one, so views made in code and from
 * layout XML both get the same fit-centre scaling.
 */
package com.miui.zeus.mimo.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * The picture of a video-style template: shown whole (centred, not cropped) inside its container.
 */
@SuppressLint("AppCompatCustomView")
public class MiMoTemplateImageView extends ImageView {

    public MiMoTemplateImageView(Context context) {
        this(context, null);
    }

    public MiMoTemplateImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiMoTemplateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FIT_CENTER keeps the picture's aspect ratio and leaves empty bands wherever the
        // container's shape differs.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
