package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;

/**
 * Blurs an ad image for the backgrounds of the splash and interstitial templates. The image is
 * shrunk first, blurred with a box blur in both directions, and returned at the small size: the
 * view that shows it scales it up again.
 */
public class BitmapBlurHelper {
    private static final String TAG = "BitmapBlurHelper";

    private static final int DEFAULT_RADIUS = 25;
    /**
     * The image is shrunk by this factor before blurring, which makes the blur cheaper and wider.
     */
    private static final int DOWN_SCALE = 4;

    public static Bitmap blur(Bitmap source) {
        return blur(source, DEFAULT_RADIUS);
    }

    /**
     * @param radius blur radius in pixels of the shrunk image
     * @return the blurred copy, or null when the source is null or cannot be read
     */
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        try {
            int width = Math.max(1, source.getWidth() / DOWN_SCALE);
            int height = Math.max(1, source.getHeight() / DOWN_SCALE);
            Bitmap out = Bitmap.createScaledBitmap(source, width, height, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[width * height];
            out.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
            out.setPixels(pixels, 0, width, 0, 0, width, height);
            return out;
        } catch (Exception e) {
            Logger.error(TAG, "blur failed", e);
            return null;
        }
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction, channel by
     * channel, writing the result to out.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
