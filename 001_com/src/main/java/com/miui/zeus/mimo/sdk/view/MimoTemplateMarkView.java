/*
 * The label row is built entirely in code. Each setMark call discards the previous labels and
 * creates one styled TextView per tag, in list order, so the row shows only the latest list.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A row of the app's tags (marks), one small label each.
 */
public class MimoTemplateMarkView extends LinearLayout {

    public MimoTemplateMarkView(Context context) {
        this(context, null);
    }

    public MimoTemplateMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimoTemplateMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Replaces the labels with one per non-empty tag.
     */
    public void setMark(List<String> marks) {
        // Clearing happens before the null check, so passing null leaves the row empty.
        removeAllViews();
        if (marks == null) {
            return;
        }
        // 4 dp converted to pixels and truncated; at density 2.75 that gives 11 px. It is used
        // both as each label's side padding and as the right margin before the next label.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (String mark : marks) {
            // Null and empty tags are skipped, so no blank label appears.
            if (TextUtils.isEmpty(mark)) {
                continue;
            }
            TextView view = new TextView(getContext());
            view.setText(mark);
            view.setTextSize(11);
            view.setTextColor(Color.DKGRAY);
            view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            view.setSingleLine();
            view.setPadding(padding, 0, padding, 0);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            addView(view, params);
        }
    }
}
