/*
 * Click handler for the interstitial close button. When tapped, it closes the ad through the
 * controller that its CloseButtonRunnable holds.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.view.View;

public class CloseButtonClickListener implements View.OnClickListener {
    public final CloseButtonRunnable runnable;

    public CloseButtonClickListener(CloseButtonRunnable closeButtonRunnable) {
        this.runnable = closeButtonRunnable;
    }

    @Override
    public void onClick(View view) {
        InterstitialUIControllerNew.runCloseAd(this.runnable.controller);
    }
}
