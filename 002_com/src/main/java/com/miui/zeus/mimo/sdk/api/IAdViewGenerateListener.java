package com.miui.zeus.mimo.sdk.api;

import android.view.View;

/**
 * Receives, on the main thread, the view IMimoNativeAd.getViewAsync built; null if none could be.
 */
public interface IAdViewGenerateListener {
    void onViewGenerated(IMimoNativeAd ad, View view);
}
