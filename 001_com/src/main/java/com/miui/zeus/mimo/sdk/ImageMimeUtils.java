/*
 * Identifies image files by having BitmapFactory read only the header, which fills outMimeType
 * without decoding pixels, and then matching that type against a fixed list.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class ImageMimeUtils {
    /**
     * Index 0 must stay "image/gif" because isGifFile reads that slot directly.
     */
    private static final String[] IMAGE_MIME_TYPES = {
            "image/gif",
            "image/jpeg",
            "image/jpeg",
            "image/png",
            "image/x-ms-bmp",
            "image/vnd.wap.wbmp",
            "image/webp"
    };

    public static boolean isImageFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            for (String mimeType : IMAGE_MIME_TYPES) {
                // An unreadable or non-image file leaves outMimeType null, which matches no entry,
                // so the result is false.
                if (TextUtils.equals(options.outMimeType, mimeType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isGifFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (TextUtils.equals(options.outMimeType, IMAGE_MIME_TYPES[0])) {
                return true;
            }
            return false;
        }
        return false;
    }
}
