/*
 * Wraps the mimo_active_popup_style_a layout, which has a title and open and cancel buttons.
 * Callers get an instance through inflate, then set the title and click listeners. The child
 * fields are bound only in onFinishInflate, so the setters need an instance that was inflated from
 * that layout and not one built directly with a constructor.
 */
package com.miui.zeus.mimo.sdk.activate.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ViewUtils;

public class ActivatePopupStyleViewA extends LinearLayout {
    private TextView titleView;
    private TextView openButton;
    private TextView cancelButton;

    public ActivatePopupStyleViewA(Context context) {
        super(context);
    }

    public ActivatePopupStyleViewA(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivatePopupStyleViewA(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast succeeds only if the root of the named layout is this class. The two overloads
     * differ only in whether a parent container or a bare context is handed to the inflation
     * helper.
     */
    public static ActivatePopupStyleViewA inflate(ViewGroup parent) {
        return (ActivatePopupStyleViewA) ViewUtils.inflateView(parent, ResourceUtils.getLayoutId("mimo_active_popup_style_a"));
    }

    public static ActivatePopupStyleViewA inflate(Context context) {
        return (ActivatePopupStyleViewA) ViewUtils.inflateView(context, ResourceUtils.getLayoutId("mimo_active_popup_style_a"));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Ids are resolved by name at runtime, so the layout must contain views with exactly these
        // names.
        titleView = findViewById(ResourceUtils.getViewId("mimo_active_popup_title"));
        openButton = findViewById(ResourceUtils.getViewId("mimo_active_popup_open"));
        cancelButton = findViewById(ResourceUtils.getViewId("mimo_active_popup_cancel"));
    }

    /**
     * Null and empty titles both set an empty string, which clears any earlier title instead of
     * keeping it.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
    }

    /**
     * Passing null to either setter removes the listener, as with any View.
     */
    public void setClickOpenBtn(View.OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }

    public void setClickCancelBtn(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
