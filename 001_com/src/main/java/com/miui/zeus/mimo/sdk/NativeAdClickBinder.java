/*
 * Binds a native ad view so that its exposure and genuine clicks are tracked and passed to the
 * caller's listener. bindAdView stores the view and listener, installs a click listener and a
 * touch delegate, and posts an ExposureChecker on a main-thread handler, whose callback records
 * the launch activity and reports the show. A touch on the view writes a tag holding the bind
 * timestamp, and a click counts only if that tag matches the current bindTime and more than a
 * second has passed since the last accepted click. Tracking and click handling read adInfo, so
 * setAdInfo should come first; release destroys the click handler and cancels the pending exposure
 * check.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;

public class NativeAdClickBinder {
    private static final String LOG_TAG = "z";

    private static final String CLICK_AREA_TAG_KEY = "mimo_click_area_tag";
    private static final String REAL_CLICK_PREFIX = "RealClick_";
    private static final long CLICK_INTERVAL_MS = 1000;

    private BaseAdInfo adInfo;
    private View adView;
    private AdClickHandler<BaseAdInfo> feedbackManager;
    private AdEventTracker<BaseAdInfo> feedbackCache;

    private Handler handler;
    private ExposureChecker showChecker;
    private NativeAd.NativeAdInteractionListener interactionListener;
    private long lastClickTime;
    private long bindTime;

    public NativeAdClickBinder() {
        Context appContext = SdkGlobals.getAppContext();
        // The tracker is handed to the click handler too, so both record into the same store named
        // here.
        feedbackCache = new AdEventTracker<>(appContext, "mimosdk_adfeedback");
        feedbackManager = new AdClickHandler<>(appContext, feedbackCache);
        // Bound to the main looper so exposure checks are posted to the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private void onAdShown() {
        trackAdEvent(AdEvent.VIEW);
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
    }

    private void setupClickHandling() {
        if (adView == null) {
            return;
        }
        // Each bind takes a new timestamp, so a touch tag written under an earlier bind no longer
        // matches.
        bindTime = System.currentTimeMillis();
        adView.requestFocus();
        adView.post(new ClickAreaRunnable(this));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle runs first, so a click later rejected for a null adInfo or a
                // missing touch still starts a new one-second window.
                if (!shouldHandleClick()) {
                    return;
                }
                if (adInfo == null) {
                    Logger.error(LOG_TAG, "no handle click, adInfo is null");
                    return;
                }
                // Only clicks preceded by a touch on the view since binding count
                String clickTag = getClickAreaTag();
                if (!TextUtils.equals(clickTag, REAL_CLICK_PREFIX + bindTime)) {
                    return;
                }
                trackAdEvent(AdEvent.CLICK);
                feedbackManager.onAdClick(adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }
        });
    }

    private boolean shouldHandleClick() {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes; with clicks at 5000 ms and 5800 ms
        // the second is rejected, since 800 is not over 1000, and lastClickTime stays 5000.
        if (now - this.lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    private void trackAdEvent(AdEvent event) {
        Logger.debug(LOG_TAG, "trackAdEvent ", event.name(), ",", event.value());
        feedbackCache.trackEvent(event, adInfo);
    }

    private String getClickAreaTag() {
        if (adView == null) {
            return null;
        }
        // Anything other than a String under this tag, including no tag, is read as null and so
        // never matches.
        Object clickArea = adView.getTag(ResourceUtils.getViewId(CLICK_AREA_TAG_KEY));
        if (!(clickArea instanceof String)) {
            return null;
        }
        return (String) clickArea;
    }

    private void setClickAreaTag(String tag) {
        if (adView != null) {
            adView.setTag(ResourceUtils.getViewId(CLICK_AREA_TAG_KEY), tag);
        }
    }

    public void bindAdView(View view, NativeAd.NativeAdInteractionListener listener) {
        adView = view;
        interactionListener = listener;
        setupClickHandling();
        // Cancels the checker from a previous bind so a rebind does not leave it pending.
        if (showChecker != null) {
            handler.removeCallbacks(showChecker);
        }
        showChecker = new ExposureChecker(handler, view, new ExposureChecker.AdShowListener() {
            @Override
            public void onAdShow() {
                if (adInfo != null) {
                    adInfo.setLaunchActivity(ActivityTracker.getInstance().getActivity());
                }
                NativeAdClickBinder.this.onAdShown();
            }
        });
        handler.removeCallbacks(showChecker);
        handler.post(showChecker);
    }

    public void setAdInfo(BaseAdInfo info) {
        adInfo = info;
    }

    public void release() {
        if (feedbackManager != null) {
            feedbackManager.destroy();
        }
        if (showChecker != null) {
            handler.removeCallbacks(showChecker);
        }
    }

    public static class ClickAreaRunnable implements Runnable {
        public final NativeAdClickBinder outer;

        public ClickAreaRunnable(NativeAdClickBinder binder) {
            outer = binder;
        }

        @Override
        public void run() {
            Rect touchRect = new Rect();
            // The rect is empty, but the subclass overrides onTouchEvent and ignores the bounds,
            // so it sees every touch the view forwards to its delegate.
            touchRect.setEmpty();
            TouchDelegate delegate = new RealClickTouchDelegate(this, touchRect, outer.adView);
            outer.adView.setTouchDelegate(delegate);
        }

        public static class RealClickTouchDelegate extends TouchDelegate {
            public final ClickAreaRunnable runnable;

            public RealClickTouchDelegate(ClickAreaRunnable runnable, Rect rect, View view) {
                super(rect, view);
                this.runnable = runnable;
            }

            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                // Records that this binding had a real touch; the click listener compares this tag
                // with the current bindTime.
                runnable.outer.setClickAreaTag(REAL_CLICK_PREFIX + runnable.outer.bindTime);
                // Returning false leaves the event to the view's normal handling, so the click
                // listener still fires.
                return false;
            }
        }
    }
}
