package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.List;

/**
 * What a loaded native ad hands the host to render it: the ad's texts, image URLs and app facts.
 * The host draws the ad itself and binds its view with {@link NativeAd#registerAdView}.
 */
public class NativeAdData {
    protected BaseAdInfo mAdInfo;

    public String getTitle() {
        return mAdInfo.getTitle();
    }

    public String getSummary() {
        return mAdInfo.getSummary();
    }

    public String getBrand() {
        return mAdInfo.getBrand();
    }

    public String getAdMark() {
        return mAdInfo.getAdMark();
    }

    public String getButtonName() {
        return mAdInfo.getButtonName();
    }

    public String getIconUrl() {
        return mAdInfo.getIconUrl();
    }

    /** Image and GIF URLs in asset order; empty when the ad has none. */
    public List<String> getImageList() {
        return mAdInfo.getImageList();
    }

    public String getVideoUrl() {
        return mAdInfo.getVideoUrl();
    }

    public boolean isAppDownloadAd() {
        return mAdInfo.isAppDownloadAd();
    }

    public String getAppName() {
        return mAdInfo.getAppName();
    }

    public String getPackageName() {
        return mAdInfo.getPackageName();
    }
}
