/*
 * Contract for drawing a splash ad into a container, reporting to a listener, and releasing it
 * afterwards.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public interface SplashAdRenderer {
    void showSplashAd(BaseAdInfo adInfo, ViewGroup adContainer, SplashAd.SplashAdListener splashAdListener);

    void release();

}
