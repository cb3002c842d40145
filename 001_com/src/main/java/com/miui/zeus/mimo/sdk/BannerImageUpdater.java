/*
 * Main-thread step that applies a decoded banner bitmap to a BannerAdView through its static
 * accessors, then reports the outcome to the view's listener. A null bitmap reports failure and
 * stops. Otherwise the non-beta layout gets a flipping image pair, the ad mark and summary texts
 * and its template hooks, while the beta layout gets only its image and ad mark.
 */
package com.miui.zeus.mimo.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;

public class BannerImageUpdater implements Runnable {
    public final BannerImageLoader loader;
    public final Bitmap bitmap;
    public BannerImageUpdater(BannerImageLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }
    @Override
    public void run() {
        if (bitmap == null) {
            loader.bannerView.notifyCreateViewFailed();
            return;
        }

        if (!BannerAdView.isBetaLayoutOf(loader.bannerView)) {
            Logger.info(BannerAdView.getLogTag(), "isBannerA");
            BannerAdView.getFlipper(loader.bannerView).removeAllViews();
            // Two identical image views give the flipper something to alternate between every 3000
            // ms; clearing it first keeps a repeated run from piling up children.
            for (int i = 0; i < 2; i++) {
                ImageView imageView = (ImageView) ViewUtils.inflateView(BannerAdView.getContextOf(loader.bannerView), ResourceUtils.getLayoutId("mimo_banner_template_item_image"), ClickAreaType.TYPE_PICTURE);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(BannerAdView.getBannerClickListenerOf(loader.bannerView));
                BannerAdView.getFlipper(loader.bannerView).addView(imageView);
            }
            BannerAdView.getFlipper(loader.bannerView).setFlipInterval(3000);
            BannerAdView.getFlipper(loader.bannerView).startFlipping();
            BannerAdView.getAdMarkView(loader.bannerView).setText(BannerAdView.getAdInfo(loader.bannerView).getAdMark());
            // The summary text colour follows the system dark mode setting.
            BannerAdView.getSummaryView(loader.bannerView).setTextColor(loader.bannerView.getResources().getColor(SystemInfoUtils.isDarkMode(loader.bannerView.getContext()) ? ResourceUtils.getColorId("mimo_adBlack_dark_mode") : ResourceUtils.getColorId("mimo_adBlack")));
            BannerAdView.getSummaryView(loader.bannerView).setText(BannerAdView.getAdInfo(loader.bannerView).getSummary());
            // Each of the three hooks checks its own template and does nothing for other
            // templates, so all of them are called unconditionally.
            BannerAdView.updateTemplateCOf(loader.bannerView);
            BannerAdView.startDownloadAnimationOf(loader.bannerView);
            BannerAdView.playBorderAnimationOf(loader.bannerView);
        } else {
            Logger.info(BannerAdView.getLogTag(), "BannerB");
            BannerAdView.getBannerImage(loader.bannerView).setImageBitmap(bitmap);
            BannerAdView.getAdMarkView(loader.bannerView).setText(BannerAdView.getAdInfo(loader.bannerView).getAdMark());
        }
        // Reached for both layouts; only the null-bitmap path reports failure.
        loader.bannerView.notifyCreateViewSuccess();
    }
}
