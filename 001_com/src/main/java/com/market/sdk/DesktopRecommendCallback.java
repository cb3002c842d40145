package com.market.sdk;

/**
 * Receives the outcome of a desktop recommendation load: the loaded info, or a failure.
 */
public interface DesktopRecommendCallback {
    void onLoadSuccess(DesktopRecommendInfo desktopRecommendInfo);
    void onLoadFailed();
}
