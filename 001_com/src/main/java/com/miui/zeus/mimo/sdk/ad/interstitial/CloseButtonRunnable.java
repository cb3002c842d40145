/*
 * Delayed task that reveals the template's close button and wires it to close the ad. It does
 * nothing if the controller has no template view or that view has no close button.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.view.View;
import android.widget.ImageView;

public class CloseButtonRunnable implements Runnable {
    public final InterstitialUIControllerNew controller;

    //外部类为了引用这个变量，通过构造函数传进来
    public CloseButtonRunnable(InterstitialUIControllerNew controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (InterstitialUIControllerNew.getTemplateView(this.controller) == null) {
            return;
        }

        ImageView closeBtnView = InterstitialUIControllerNew.getTemplateView(this.controller).getCloseBtnView();
        if (closeBtnView == null) {
            return;
        }

        closeBtnView.setVisibility(View.VISIBLE);
        // The listener keeps this runnable only to reach its controller.
        closeBtnView.setOnClickListener(new CloseButtonClickListener(this));
    }
}
