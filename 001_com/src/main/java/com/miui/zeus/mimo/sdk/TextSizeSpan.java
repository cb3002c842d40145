/*
 * A replacement span that measures and draws its text at an optional fixed size and centers it
 * vertically in the line. The size is multiplied by the paint's density, so 14 at density 2 draws
 * at 28 pixels. With the no-argument constructor textSize stays -1 and the incoming paint's size
 * is used.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextSizeSpan extends ReplacementSpan {

    private int textSize = -1;

    public TextSizeSpan() {

    }

    public TextSizeSpan(int textSize) {
        this.textSize = textSize;
    }


    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Works on a copy so the shared layout paint keeps its own size.
        TextPaint drawPaint = new TextPaint(paint);
        if (textSize != -1) {
            drawPaint.setTextSize(this.textSize * drawPaint.density);
        }
        return (int) drawPaint.measureText(text, start, end);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        TextPaint drawPaint = new TextPaint(paint);
        if (textSize != -1) {
            drawPaint.setTextSize(this.textSize * drawPaint.density);
        }
        // Shift the baseline so the resized text is vertically centered between top and bottom
        Paint.FontMetricsInt metricsInt = drawPaint.getFontMetricsInt();
        // With y 100, ascent -30 and descent 10 the text center is 90; for top 60 and bottom 110
        // the line center is 85, so the baseline moves up by 5 to 95.
        int baseline = y - ((y + metricsInt.ascent + y + metricsInt.descent) / 2 - (top + bottom) / 2);
        canvas.drawText(text, start, end, x, baseline, drawPaint);
    }

}
