package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * An app's rating as five stars and the score, followed by the number of ratings when given.
 */
public class MimoTemplateScoreView extends LinearLayout {
    private static final int MAX_STARS = 5;

    private final TextView starsText;
    private final TextView scoreText;
    private final TextView commentsText;
    private boolean showComments = true;

    public MimoTemplateScoreView(Context context) {
        this(context, null);
    }

    public MimoTemplateScoreView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimoTemplateScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        starsText = addText(Color.rgb(0xFF, 0xB4, 0x00));
        scoreText = addText(Color.GRAY);
        commentsText = addText(Color.GRAY);
    }

    private TextView addText(int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(12);
        view.setTextColor(color);
        view.setSingleLine();
        view.setPadding(0, 0, (int) (4 * getResources().getDisplayMetrics().density), 0);
        addView(view);
        return view;
    }

    /**
     * @param score    rating from 0 to 5; it is rounded to whole stars, e.g. 4.5 gives 5
     * @param comments the number of ratings as shown to the user; null hides it
     */
    public void setScore(float score, String comments) {
        int stars = Math.max(0, Math.min(MAX_STARS, Math.round(score)));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < MAX_STARS; i++) {
            builder.append(i < stars ? '\u2605' : '\u2606');
        }
        starsText.setText(builder);
        scoreText.setText(String.format(Locale.US, "%.1f", score));
        commentsText.setText(comments);
        commentsText.setVisibility(!showComments || TextUtils.isEmpty(comments) ? GONE : VISIBLE);
    }

    /**
     * @param showComments false hides the number of ratings
     * @param gap          space in px between the stars and the score
     */
    public void setScoreStyle(boolean showComments, int gap) {
        this.showComments = showComments;
        if (!showComments) {
            commentsText.setVisibility(GONE);
        }
        starsText.setPadding(0, 0, gap, 0);
    }

    /**
     * Size of the stars in px: each star is drawn as a glyph as high as the height (the width
     * follows the glyph), with the given space in px between two stars.
     */
    public void setStarSize(int width, int height, int space) {
        starsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        starsText.setLetterSpacing(height > 0 ? (float) space / height : 0);
    }

    /**
     * Colour of the score and the number of ratings; the stars keep theirs.
     */
    public void setTextColor(int color) {
        scoreText.setTextColor(color);
        commentsText.setTextColor(color);
    }

    /**
     * Text size in sp of the whole row.
     */
    public void setTextSize(float size) {
        starsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        commentsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
