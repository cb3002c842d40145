/*
 * Background task that decodes the banner image file with options from BitmapOptionsFactory. It
 * hands the bitmap, null if decoding fails, to a BannerImageUpdater run on the main thread.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BannerImageLoader implements Runnable {
    public final BannerAdView bannerView;
    public final String imagePath;

    public BannerImageLoader(BannerAdView bannerView, String imagePath) {
        this.bannerView = bannerView;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, BitmapOptionsFactory.create());
        ThreadUtils.runOnMainThread(new BannerImageUpdater(this, bitmap));
    }
}
