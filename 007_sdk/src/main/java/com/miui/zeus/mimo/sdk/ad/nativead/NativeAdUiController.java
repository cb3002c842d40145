/*
 * Binds a view supplied by the caller to a native ad. registerView attaches a click handler and
 * posts an ImpressionMonitor on a main-thread handler; when the monitor reports an impression, a
 * VIEW is tracked and the listener is told. Clicks and impressions use whatever ad was last given
 * to setAdInfo. release frees the action handler and removes the monitor's pending callbacks.
 */
package com.miui.zeus.mimo.sdk.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.view.ImpressionMonitor;

public class NativeAdUiController {
    private static final String TAG = "NativeAdUIController";
    private View adView;
    private Context context;
    private AdTracker tracker;
    private CommonActionHandler actionHandler;
    private ImpressionMonitor visibilityChecker;
    private Handler mainHandler;
    private NativeAd.NativeAdInteractionListener interactionListener;
    private AdInfo adInfo;

    public NativeAdUiController(Context context) {
        this.context = context;
        tracker = new AdTracker<>(this.context, "mimosdk_adfeedback");
        actionHandler = new CommonActionHandler<>(this.context, tracker);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Calling this again replaces the view and listener, and stops the earlier monitor before a
     * new one is created.
     */
    public void registerView(View view, NativeAd.NativeAdInteractionListener listener) {
        this.adView = view;
        this.interactionListener = listener;

        setClickListener();
        if (null != visibilityChecker) {
            mainHandler.removeCallbacks(visibilityChecker);
        }
        visibilityChecker = new ImpressionMonitor(mainHandler, view, new ImpressionMonitor.ImpressionListener() {
            @Override
            public void onImpression() {
                notifyAdShown();
            }
        });

        if (null != visibilityChecker) {
            mainHandler.removeCallbacks(visibilityChecker);
            // Removing before posting leaves at most one queued run of this monitor on
            // mainHandler.
            mainHandler.post(visibilityChecker);
        }
    }

    private void notifyAdShown() {
        trackEvent(AnalyticsEvent.VIEW);
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * With no view registered nothing is attached; otherwise the view asks for focus and gets the
     * click handler.
     */
    private void setClickListener() {
        if (null == adView) {
            return;
        }

        adView.requestFocus();
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CLICK is tracked before the ad's action runs, and the listener is told last.
                trackEvent(AnalyticsEvent.CLICK);
                actionHandler.handleAction(adInfo, null);
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }
        });
    }

    private void trackEvent(AnalyticsEvent event) {
        Logger.debug(TAG, "trackAdEvent:", event.name());
        tracker.trackEvent(event, adInfo);
    }

    /**
     * Removing the monitor callbacks stops impression checks from running after release.
     */
    public void release() {
        if (null != actionHandler) {
            actionHandler.release();
        }

        if (null != visibilityChecker) {
            mainHandler.removeCallbacks(visibilityChecker);
        }
        context = null;
    }
}
