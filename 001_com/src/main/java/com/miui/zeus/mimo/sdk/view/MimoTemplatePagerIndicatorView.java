/*
 * A LinearLayout subclass that adds no drawing, state or children of its own; all three
 * constructors pass their arguments straight to LinearLayout, so inflating it from XML or building
 * it in code behaves exactly like a LinearLayout.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * The page indicator under the screenshot pager of an end page.
 */
public class MimoTemplatePagerIndicatorView extends LinearLayout {

    public MimoTemplatePagerIndicatorView(Context context) {
        super(context);
    }

    public MimoTemplatePagerIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MimoTemplatePagerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
