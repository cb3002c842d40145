/*
 * Produces a rounded-corner copy of a bitmap and can trim it so that only one side keeps its
 * rounded corners.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {
    public enum HalfType {
        LEFT, RIGHT, TOP, BOTTOM, ALL
    }

    public static Bitmap roundAndCrop(Bitmap bitmap, int radius, HalfType type) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle drawn just before is opaque,
        // so the area outside the corner arcs stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        // Each half type cuts radius pixels off the opposite edge, removing those corners. For
        // example, a 200x100 bitmap with radius 10 and LEFT gives 190x100 taken from x 0, rounded
        // on the left only. radius must stay below the width or height being cut, or the size
        // passed to createBitmap is not positive.
        switch (type) {
            case LEFT:
                return Bitmap.createBitmap(roundBitmap, 0, 0, width - radius, height);
            case RIGHT:
                return Bitmap.createBitmap(roundBitmap, radius, 0, width - radius, height);
            case TOP:
                return Bitmap.createBitmap(roundBitmap, 0, 0, width, height - radius);
            case BOTTOM:
                return Bitmap.createBitmap(roundBitmap, 0, radius, width, height - radius);
            case ALL:
                return roundBitmap;
        }
        return roundBitmap;
    }
}
