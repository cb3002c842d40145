/*
 * A FrameLayout that rotates native ad views: it starts with a supplied view and, while attached,
 * loads fresh ads on a worker handler and slides each new view in from the right on the main
 * thread. A background runnable reschedules itself every refreshInterval and asks for an ad only
 * when the container seems to be on a lit screen inside a visible hierarchy. A successful load
 * stores the ad as pendingAd and posts the UI runnable, which adds the view, animates the swap and
 * decrements remainingCirculations; when the animation ends, pendingAd replaces currentAd, which
 * is destroyed. Ad events are forwarded to the host listener with the host ad object, and detach
 * or stopRefresh cancels both runnables.
 */
package com.miui.zeus.mimo.sdk.slider;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.log.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.TaskExecutor;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

/**
 * 轮播图容器
 */
public final class SliderContainer
        extends FrameLayout {

    private static final String TAG = "SliderContainer";
    private String placementId;
    private String appKey;
    IMimoNativeAdListener adListener;
    IMimoNativeAd nativeAd;
    /**
     * Delay in milliseconds between refresh attempts; zero stops onAttachedToWindow and
     * restartRefresh from scheduling.
     */
    long refreshInterval;
    /**
     * Owns the view currently on screen; destroyed when a newer ad is switched in or on recycle.
     */
    IPluginMimoNativeAd currentAd;
    /**
     * A loaded ad whose view is being animated in, held until switchAd promotes it to currentAd.
     */
    IPluginMimoNativeAd pendingAd;
    View currentView;
    /**
     * Swaps still allowed; zero blocks scheduling at attach, and the UI runnable only queues
     * another refresh while it stays above zero.
     */
    private int remainingCirculations;

    /**
     * Worker handler that runs BackgroundUpdateRunnable, and with it requestAd and buildAdRequest.
     */
    Handler handler;
    /**
     * 能否轮播
     */
    private boolean attached;

    public SliderContainer(final String placementId, final String appKey, final View view, final IMimoNativeAdListener adListener, final IMimoNativeAd nativeAd) {
        // Built on TaskExecutor's context instead of a caller's; the given view becomes the first
        // child and currentView.
        super(TaskExecutor.getContext());
        this.setLayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.handler = TaskExecutor.getWorkHandler();
        this.refreshRunnable = new BackgroundUpdateRunnable();
        this.uiUpdateRunnable = new UpdateUiRunnable();
        // Interval and circulation limit come from the host ad, the limit looked up per placement.
        this.refreshInterval = nativeAd.getGlobalRefreshInterval();
        this.remainingCirculations = nativeAd.getCirculationMaxTime(placementId);
        this.placementId = placementId;
        this.appKey = appKey;
        this.adListener = adListener;
        this.nativeAd = nativeAd;
        this.currentView = view;
        this.addView(view);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached controls whether BackgroundUpdateRunnable keeps reposting itself.
        attached = true;
        // Clearing queued callbacks first stops repeated attaches from running parallel refresh
        // cycles.
        this.handler.removeCallbacks(this.refreshRunnable);
        TaskExecutor.getMainHandler().removeCallbacks(this.uiUpdateRunnable);
        if (remainingCirculations != 0 && refreshInterval != 0L) {
            this.handler.postDelayed(this.refreshRunnable, this.refreshInterval);
        }
    }

    /**
     * 轮播内存释放
     */
    public final void recycle() {
        // Destroys both ads, then removes queued callbacks so no pending UI update can add a view,
        // then clears the children; an exception from destroy is logged and skips the remaining
        // steps.
        try {
            if (currentAd != null) {
                currentAd.destroy();
                currentAd = null;
            }
            if (pendingAd != null) {
                pendingAd.destroy();
                pendingAd = null;
            }
            TaskExecutor.getMainHandler().removeCallbacks(uiUpdateRunnable);
            handler.removeCallbacks(refreshRunnable);
            this.removeAllViews();
        } catch (Exception e) {
            Logger.error("SliderContainer", "recycle exception:", e);
        }
    }

    /**
     * 停止轮播
     */
    public final void stopRefresh() {
        // Leaves attached unchanged, so a later attach starts the cycle again.
        this.handler.removeCallbacks(this.refreshRunnable);
        TaskExecutor.getMainHandler().removeCallbacks(this.uiUpdateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        TaskExecutor.getMainHandler().removeCallbacks(this.uiUpdateRunnable);
        this.handler.removeCallbacks(this.refreshRunnable);
  }

    /**
     * 重新开始轮播
     */
    private void restartRefresh() {
        // Same scheduling rule as onAttachedToWindow, without changing attached.
        this.handler.removeCallbacks(this.refreshRunnable);
        TaskExecutor.getMainHandler().removeCallbacks(this.uiUpdateRunnable);
        if (remainingCirculations != 0 && refreshInterval != 0L) {
            this.handler.postDelayed(this.refreshRunnable, this.refreshInterval);
        }
    }


    /**
     * Creates a new plugin ad proxy for every request and registers a listener that routes results
     * back into this container, then loads one ad for this placement. A null proxy is reported to
     * the host listener as a load failure and ends this attempt.
     */
    private void requestAd() {
        try {
            final IPluginMimoNativeAd ad = PluginHelper.getInstance()
                    .createPluginMimoNativeAdProxyBlocked();
            Logger.debug("SliderContainer", "proxy build");
            if (ad == null) {
                Logger.error("SliderContainer", "Load plugin failed!");
                                adListener.onAdLoadFailed(nativeAd);
                return;
            }
            ad.init(placementId, appKey, new IPluginMimoNativeAdListener() {
                @Override
                public final void onAdLoadSucceeded() throws Exception {
                    // The overloads chain down: a missing material type becomes 1 and a missing
                    // bundle null, so every success ends in the three-argument method.
                    onAdLoadSucceeded(1);
                }

                @Override
                public final void onAdLoadSucceeded(int materialType) throws Exception {
                    onAdLoadSucceeded(materialType, null);
                }

                @Override
                public final void onAdLoadSucceeded(int materialType, String bundle)
                        throws Exception {
                    // Queued refresh and UI work are cleared so this result is the only update in
                    // flight.
                    handler.removeCallbacks(refreshRunnable);
                    TaskExecutor.getMainHandler().removeCallbacks(uiUpdateRunnable);
                    final View view = ad.getView(null, 0, null);
                    // A null view counts as a failure: the ad is destroyed and a retry is
                    // scheduled after one interval.
                    if (view == null) {
                         ad.destroy();
                        handler.postDelayed(refreshRunnable, refreshInterval);
                        return;
                    }
                    // An older pending ad that was never switched in is destroyed, so only one
                    // pending ad is held.
                    if (pendingAd != null && pendingAd != ad) {
                        pendingAd.destroy();
                    }
                    pendingAd = ad;
                    // The single shared UI runnable takes this view and is posted to the main
                    // thread, where the view is added and animated in.
                    uiUpdateRunnable.setView(view);
                    TaskExecutor.getMainHandler().post(uiUpdateRunnable);
                }

                @Override
                public final void onAdLoadFailed() throws Exception {
                    handler.removeCallbacks(refreshRunnable);
                    TaskExecutor.getMainHandler().removeCallbacks(uiUpdateRunnable);
                    // A failed load destroys its proxy and retries after one interval without
                    // using up a circulation.
                    ad.destroy();
                    handler.postDelayed(refreshRunnable, refreshInterval);
                }

                @Override
                public final void onAdImpressed() throws Exception {
                    // This and the handlers below only forward the event, passing the host ad
                    // instead of the plugin ad.
                    if (adListener != null) {
                        adListener.onAdImpressed(nativeAd);
                    }
                }

                @Override
                public final void onAdClicked() throws Exception {
                    if (adListener != null) {
                        adListener.onAdClicked(nativeAd);
                    }
                }

                @Override
                public final void onAdClosed() throws Exception {
                    if (adListener != null) {
                        adListener.onAdClosed(nativeAd);
                    }
                }

                @Override
                public final void onOtherEvent(int event) throws Exception {
                    if (adListener != null) {
                        adListener.onOtherEvent(event);
                    }
                }

                @Override
                public final void onnStimulateSuccess() throws Exception {
                    if (adListener != null) {
                        adListener.onStimulateSuccess(nativeAd);
                    }
                }
            });
            ad.load(buildAdRequest().toString());
        } catch (Exception e) {
            Logger.error("SliderContainer", "requestBannerAd exception:", e);
        }
    }

    /**
     * upId takes the placement id and adCount is fixed at 1; requestAd passes this request to load
     * in its string form.
     */
    private AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest();
        adRequest.upId = this.placementId;
        adRequest.adCount = 1;
        return adRequest;
    }

    BackgroundUpdateRunnable refreshRunnable;
    UpdateUiRunnable uiUpdateRunnable;

    /**
     * One instance is reused for every swap, so setView must run before each post and the last
     * view set wins.
     */
    final class UpdateUiRunnable implements Runnable {
        private View view;

        public UpdateUiRunnable() {
        }

        public final void setView(View view) {
            this.view = view;
        }

        @Override
        public final void run() {
            try {
                Logger.debug("SliderContainer", "UpdateUiRunnable in");
                // Off the main thread nothing is added and the counter is unchanged, though the
                // finally block may still schedule the next refresh.
                if (com.miui.zeus.utils.device.DeviceUtils.isMainThread()) {
                    // The view starts one screen width to the right, off screen, until the
                    // slide-in animation brings it to 0.
                    view.setTranslationX(
                            com.miui.zeus.utils.device.DeviceUtils.getScreenWidth(getContext()));
                    SliderContainer.this.addView(view);
                    Logger.debug("SliderContainer", "Has window focus : " + view.hasWindowFocus());
                    SliderContainer.this.switchView(view);
                    // Example: starting at 3, successive swaps leave 2, 1 and then 0, after which
                    // the finally check fails and no further refresh is queued from here.
                    remainingCirculations--;
                }
            } catch (Exception e) {
                Logger.error("SliderContainer", "Update ui exception : ", e);
            } finally {
                // Also runs when the update threw, so the cycle continues while swaps remain.
                if (remainingCirculations > 0) {
                    handler.postDelayed(refreshRunnable, refreshInterval);
                }
            }
        }
    }

    /**
     * With no current view, the new view simply becomes current, with no animation and no
     * promotion of pendingAd. Otherwise both views animate together: the old one from its present
     * offset to minus the screen width, the new one from plus the width to 0. Example on a
     * 1080-pixel screen: the old view moves from 0 to -1080 while the new one moves from 1080 to
     * 0.
     */
    private void switchView(View view) {
        if (currentView == null) {
            currentView = view;
            return;
        }

        final int width = com.miui.zeus.utils.device.DeviceUtils.getScreenWidth(getContext());
        ObjectAnimator outAnimator = ObjectAnimator
                .ofFloat(currentView, "translationX", currentView.getTranslationX(), -width);
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(view, "translationX", width, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(outAnimator, inAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // End and cancel run the same cleanup, so an interrupted animation still removes
                // the old view and promotes pendingAd.
                removeChildView(currentView);
                currentView = view;
                switchAd();
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
                removeChildView(currentView);
                currentView = view;
                switchAd();
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * The old ad is destroyed only after its view is gone, and pendingAd is cleared so the next
     * load starts fresh.
     */
    private void switchAd() {
        try {
            if (currentAd != null) {
                currentAd.destroy();
            }
            currentAd = pendingAd;
            pendingAd = null;
        } catch (Exception e) {
            Logger.error("SliderContainer", "switchAd exception:", e);
         }
    }

    /**
     * Called with currentView, so the ViewGroup branch also clears the outgoing view's own
     * children.
     */
    public void removeChildView(View view) {
            SliderContainer.this.removeView(view);
            if (view instanceof ViewGroup) {
                ((ViewGroup)currentView).removeAllViews();
            }
        }

   /**
    * Runs on the worker handler: it requests an ad only when isOnScreen agrees, then reposts
    * itself every refreshInterval while attached and stops by not reposting after detach. Any
    * exception is dropped and also skips the reposting.
    */
   final class BackgroundUpdateRunnable implements Runnable {


        private SliderContainer container;

        private BackgroundUpdateRunnable() {
            this.container = SliderContainer.this;
        }

        @Override
        public final void run() {
            try {
                com.miui.zeus.utils.device.DeviceUtils.checkNotMainThread();
                Logger.debug("SliderContainer", "BackgroundUpdateRunnable in");
                if (container.isOnScreen()) {
                    requestAd();
                }
                // Removing before posting keeps at most one queued copy of this runnable.
                handler.removeCallbacks(this);
                if (attached) {
                    handler.postDelayed(this, refreshInterval);
                } else {
                    Logger.warn("SliderContainer", "View is detached, remove callback");
                }
            }
            catch (Exception ignored){ }
            }
        }

    /**
     * Returns true only when the screen is on, the container's top-left corner passes the bounds
     * test and every ViewGroup ancestor is visible and attached; any exception gives false.
     */
    private boolean isOnScreen() {
        try {
            Logger.debug("SliderContainer", "checkVisibility in");
            boolean result = false;
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                Logger.debug("SliderContainer", "screen is closed");
                return false;
            }
            int[] location = new int[2];
            getLocationOnScreen(location);
            int width = getWidth();
            int height = getHeight();
            // Horizontally, x fails when it is at or beyond the screen width, or negative by at
            // least the container width; with a 1080 screen and a 1080-wide container, x = -500
            // and x = 500 pass while x = -1080 and x = 1080 fail. Vertically, y fails when it is
            // negative by at least the container height or greater than the screen height.
            if (!(location[0] >= 0 || Math.abs(location[0]) < width) || !(location[1] >= 0 || Math
                    .abs(location[1]) < height) || location[0] >= com.miui.zeus.utils.device.DeviceUtils
                    .getScreenWidth(getContext()) || location[1] > com.miui.zeus.utils.device.DeviceUtils
                    .getScreenHeight(getContext())) {
                Logger.warn("SliderContainer", String
                        .format("invisible : location:x=%s, y=%s", new Object[]{Integer.valueOf(location[0]),
                                Integer.valueOf(location[1])}));
                return false;
            }
            boolean invisible = false;
            View changeVisibilityView = this;
            ViewGroup parentGroup;
            // The walk stops at the first ancestor that is hidden or detached; a parent that is
            // missing or not a ViewGroup counts as covered.
            if (changeVisibilityView.getParent() != null && changeVisibilityView.getParent() instanceof ViewGroup)
            {
                while (changeVisibilityView.getParent() instanceof ViewGroup) {
                    parentGroup = ((ViewGroup) changeVisibilityView.getParent());
                    if (parentGroup.getVisibility() != View.VISIBLE || !parentGroup.isAttachedToWindow()) {
                        invisible = true;
                        break;
                    }
                    changeVisibilityView = parentGroup;
                }
            } else {
                Logger.debug("SliderContainer",
                        "parent is " + changeVisibilityView.getParent() + ", but it supposed to be a view group");
                invisible = true;
            }
            if (!invisible) {
                return true;
            }
            Logger.warn("SliderContainer", "banner is covered by other view");
            // result is never changed from false, so a covered container yields false here.
            return result;
        } catch (Exception e) {
            Logger.error("SliderContainer", "checkVisibility e : ", e);
                  }
        return false;
    }

    /**
     * Runs the same ancestor walk as isOnScreen and returns true when covered, without the screen
     * and bounds checks.
     */
    private boolean isCovered() {
        View changeVisibilityView = this;
        if (changeVisibilityView.getParent() == null || !(changeVisibilityView.getParent() instanceof ViewGroup)) {
            Logger.debug("SliderContainer",
                    "parent is " + changeVisibilityView.getParent() + ", but it supposed to be a view group");
            return true;
        }
        while (changeVisibilityView.getParent() instanceof ViewGroup) {
            ViewGroup parentGroup = ((ViewGroup) changeVisibilityView.getParent());
            if (parentGroup.getVisibility() != View.VISIBLE || !parentGroup.isAttachedToWindow()) {
                return true;
            }
            changeVisibilityView = parentGroup;
        }
        return false;
    }


}
