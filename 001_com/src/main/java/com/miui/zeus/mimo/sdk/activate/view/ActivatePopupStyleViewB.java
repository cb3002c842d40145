/*
 * Wraps the mimo_active_popup_style_b layout, which holds an icon, a title and a button container
 * with open and cancel controls. onFinishInflate binds the children. onMeasure then sizes the
 * title to the screen width left over after the icon and the buttons. setImage loads the icon
 * asynchronously through Glide and shows a default drawable until the load finishes. Callers
 * obtain an instance through inflate before calling any setter.
 */
package com.miui.zeus.mimo.sdk.activate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;

public class ActivatePopupStyleViewB extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView openButton;
    private ImageView cancelButton;
    private ViewGroup buttonContainer;

    public ActivatePopupStyleViewB(Context context) {
        super(context);
    }

    public ActivatePopupStyleViewB(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivatePopupStyleViewB(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ActivatePopupStyleViewB inflate(ViewGroup parent) {
        return (ActivatePopupStyleViewB) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_active_popup_style_b"));
    }

    public static ActivatePopupStyleViewB inflate(Context context) {
        return (ActivatePopupStyleViewB) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_active_popup_style_b"));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The button container is looked up so that onMeasure can subtract its width. The open and
        // cancel controls sit inside it.
        buttonContainer = findViewById(ResourceUtils.getViewId("mimo_active_popup_btn_container"));
        iconView = findViewById(ResourceUtils.getViewId("mimo_active_popup_icon"));
        titleView = findViewById(ResourceUtils.getViewId("mimo_active_popup_title"));
        openButton = findViewById(ResourceUtils.getViewId("mimo_active_popup_open"));
        cancelButton = findViewById(ResourceUtils.getViewId("mimo_active_popup_cancel"));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super pass runs first so that the measured widths of the icon and the button
        // container read below are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int leftSpaceWidth = 0;

        // Each sibling counts its measured width plus its left and right margins. The null check
        // adds no margins when the view has no layout params.
        int iconWidth = iconView.getMeasuredWidth();
        LayoutParams iconViewLayoutParams = (LayoutParams) iconView.getLayoutParams();
        if (null != iconViewLayoutParams) {
            iconWidth += iconViewLayoutParams.rightMargin + iconViewLayoutParams.leftMargin;
        }
        leftSpaceWidth += iconWidth;

        int btnContainerWidth = buttonContainer.getMeasuredWidth();
        LayoutParams btnContainerLayoutParams = (LayoutParams) buttonContainer.getLayoutParams();
        if (null != btnContainerLayoutParams) {
            btnContainerWidth += btnContainerLayoutParams.rightMargin + btnContainerLayoutParams.leftMargin;
        }
        leftSpaceWidth += btnContainerWidth;

        LayoutParams titleViewLayoutParams = (LayoutParams) titleView.getLayoutParams();
        // The title width is the shorter screen side, minus both siblings, minus 12dp on each
        // side. For example, a 1080px side with a 200px icon and 300px of buttons at density 3
        // (36px per side) gives 1080 - 500 - 72 = 508px.
        int width = SystemInfoUtils.getMinScreenSize(SdkGlobals.getAppContext()) - leftSpaceWidth
                - SystemInfoUtils.dpToPx(SdkGlobals.getAppContext(), 12.0f) * 2;

        titleViewLayoutParams.width = width;

        // setLayoutParams requests a new layout, so the new width takes effect on the next layout
        // pass rather than in this measurement.
        titleView.setLayoutParams(titleViewLayoutParams);
    }

    /**
     * Null and empty titles both set an empty string, which clears any earlier title.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
    }

    /**
     * Loads the URL into the icon and rounds its corners by 8dp. mimo_icon_default is shown while
     * loading and again if the load fails. The request is bound to the application context, so it
     * follows the app's lifecycle rather than this view's.
     */
    public void setImage(String imgUrl) {
        Glide.with(SdkGlobals.getAppContext())
                .load(imgUrl)
                .error(ResourceUtils.getDrawableId("mimo_icon_default"))
                .placeholder(ResourceUtils.getDrawableId("mimo_icon_default"))
                .transform(new RoundedCorners(SystemInfoUtils.dpToPx(SdkGlobals.getAppContext(), 8.0f)))
                .into(iconView);
    }

    public void setClickOpenBtn(View.OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }

    public void setClickCancelBtn(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
