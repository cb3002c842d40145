/*
 * Callback interface an ad uses to report exposure, closing, video playback stages, clicks and
 * reports; the view-based events pass the view involved.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;

public interface AdInteractionListener {
    void onAdExpose(View view);

    void onAdClose();

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoEnd();

    void onAdClick(View view, String clickConfig);

    void onAdReport(View view, String reportConfig);
}
