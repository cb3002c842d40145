/*
 * Keeps one FeedVideoView per BaseAdInfo and links it to event tracking and to the host's
 * FeedInteractionListener. registerInteraction builds or reuses the view, moves it into the given
 * container, makes this presenter its InteractionListener and starts an ExposureChecker on a
 * main-thread Handler; the checker's report sends the VIEW event and onAdShow. Clicks must pass
 * the click-area check before CLICK is tracked and handled. Close tracks CLOSE, stops the checker
 * and removes the view. release stops the checker, destroys the click handler and drops the host
 * listener.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;

/**
 * Renders a feed ad as a FeedVideoView and turns its clicks, close and playback into tracked events
 * and host callbacks. The view is made once per ad and reported shown by an exposure check.
 */
public class FeedAdPresenter implements FeedVideoView.InteractionListener {
    private static final String TAG = "FeedAdPresenter";

    /**
     * The application context from SdkGlobals, not an Activity; the Activity used for launching is
     * set on the ad in registerInteraction.
     */
    private Context context;
    /**
     * Main-looper handler, because the exposure checks read view state on the UI thread.
     */
    private Handler handler;
    private AdEventTracker<BaseAdInfo> eventTracker;
    private AdClickHandler<BaseAdInfo> clickHandler;
    private BaseAdInfo adInfo;
    private FeedVideoView adView;
    private ViewGroup container;
    /**
     * The checker of the latest registerInteraction; it is removed before a new one is made, so
     * two never poll the same view.
     */
    private ExposureChecker exposureChecker;
    private FeedAd.FeedInteractionListener interactionListener;

    public FeedAdPresenter() {
        context = SdkGlobals.getAppContext();
        handler = new Handler(Looper.getMainLooper());
        eventTracker = new AdEventTracker<>(context, "mimosdk_adfeedback");
        clickHandler = new AdClickHandler<>(context, eventTracker);
    }

    /**
     * The ad's view, made and filled on the first call for this ad; null before an ad is loaded.
     */
    public View getAdView(BaseAdInfo ad) {
        if (ad == null) {
            Logger.error(TAG, "getAdView: adInfo is null");
            return null;
        }
        // Identity comparison: an equal but distinct BaseAdInfo object still gets a fresh view.
        if (adView == null || adInfo != ad) {
            adInfo = ad;
            adView = new FeedVideoView(context);
            adView.configByAdInfo(ad);
        }
        return adView;
    }

    /**
     * Puts the ad's view into the container (unless it is there already) and reports it shown once
     * enough of it is visible.
     */
    public void registerInteraction(Activity activity, ViewGroup adContainer, BaseAdInfo ad,
                                    FeedAd.FeedInteractionListener listener) {
        // Stored before the null check, so the render failure below reaches this listener too.
        interactionListener = listener;
        if (ad == null) {
            Logger.error(TAG, "registerInteraction: adInfo is null");
            if (listener != null) {
                listener.onRenderFail(MimoAdError.ERROR_2002.ERROR_CODE, MimoAdError.ERROR_2002.ERROR_MSG);
            }
            return;
        }
        ad.setLaunchActivity(activity);
        getAdView(ad);
        container = adContainer;
        // A view held by another parent is removed first, because addView throws for a child that
        // already has a parent.
        if (adView.getParent() != adContainer) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
        }
        adView.setInteractionListener(this);
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
        }
        exposureChecker = new ExposureChecker(handler, adView, new ExposureChecker.AdShowListener() {
            @Override
            public void onAdShow() {
                Logger.debug(TAG, "onAdShow");
                // Runs on the main thread, once per checker.
                eventTracker.trackEvent(AdEvent.VIEW, adInfo);
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }
        });
        handler.post(exposureChecker);
    }

    public void setVideoMute(boolean mute) {
        if (adView != null) {
            adView.setVideoMute(mute);
        }
    }

    @Override
    public void onAdClick(View view) {
        ClickAreaType clickAreaType = ViewUtils.getClickAreaType(view);
        // A click on an area the handler rejects produces no event and no callback.
        if (!clickHandler.checkClickable(adInfo, clickAreaType)) {
            return;
        }
        Logger.debug(TAG, "onAdClick");
        eventTracker.trackEvent(AdEvent.CLICK, adInfo);
        clickHandler.handleAreaClick(adInfo, clickAreaType);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    @Override
    public void onCloseClick() {
        Logger.debug(TAG, "onCloseClick");
        // CLOSE is tracked whether or not the exposure check has reported yet.
        eventTracker.trackEvent(AdEvent.CLOSE, adInfo);
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
        }
        if (container != null) {
            // The view stays cached in adView, so a later registerInteraction with the same ad
            // puts it back.
            container.removeView(adView);
        }
        if (interactionListener != null) {
            interactionListener.onAdClosed();
        }
    }

    @Override
    public void onVideoStart() {
        if (interactionListener != null) {
            interactionListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (interactionListener != null) {
            interactionListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        if (interactionListener != null) {
            interactionListener.onVideoResume();
        }
    }

    /**
     * Leaves adView and adInfo set; because the host listener is cleared, view callbacks after
     * this reach no host code.
     */
    public void release() {
        if (exposureChecker != null) {
            handler.removeCallbacks(exposureChecker);
        }
        clickHandler.destroy();
        if (adView != null) {
            adView.notifyAdClosed();
        }
        interactionListener = null;
    }
}
