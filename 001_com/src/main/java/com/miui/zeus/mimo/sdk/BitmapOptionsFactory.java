package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decode options for the ad images read from the media cache.
 */
public class BitmapOptionsFactory {

    /**
     * A fresh instance on every call, since BitmapFactory writes the decoded size into it.
     */
    public static BitmapFactory.Options create() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }
}
