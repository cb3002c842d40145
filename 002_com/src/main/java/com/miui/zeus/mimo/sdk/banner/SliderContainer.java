/*
 * A full-size FrameLayout that shows one ad view and periodically swaps in a new one with a
 * horizontal slide. While attached, a runnable on the SDK background handler checks that the
 * container is on screen and uncovered, then asks the plugin for one new ad. A loaded view is
 * handed to a runnable on the main handler, which adds it offscreen and animates it in. The ad
 * being shown and a loaded-but-not-yet-shown ad are tracked separately; when the slide finishes,
 * the old ad is destroyed and the pending one becomes current. The refresh interval and the
 * remaining swap count come from the IMimoNativeAd passed in, and detaching,
 * cancelPendingUpdates() or recycle() remove the queued runnables.
 */
package com.miui.zeus.mimo.sdk.banner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.request.UpdateRequest;

public class SliderContainer extends FrameLayout {

    private IMimoNativeAd nativeAd;

    /**
     * Delay in milliseconds between refresh attempts, taken from getGlobalRefreshInterval(); zero
     * makes scheduleRefresh() skip scheduling.
     */
    private long refreshInterval;

    /**
     * Swaps left. It is decremented after each slide-in, and UpdateUiRunnable re-posts the
     * background refresh only while it stays above zero.
     */
    private int remainingCount;

    /**
     * Mirrors window attachment; BackgroundUpdateRunnable re-posts itself only while this is true.
     */
    private boolean attached;

    /**
     * SDK background handler; visibility checks and requestAd run here, while view work is posted
     * to the main handler.
     */
    private Handler handler;

    private BackgroundUpdateRunnable backgroundUpdateRunnable;

    private UpdateUiRunnable updateUiRunnable;

    /**
     * View on display now; it is replaced by the incoming view once the slide animation ends or is
     * cancelled.
     */
    private View mCurrentView;

    /**
     * Plugin ad whose view is shown now. It starts null, so the constructor's initial view has no
     * ad tracked here.
     */
    private IPluginMimoNativeAd currentAd;

    /**
     * Plugin ad that has delivered a view that is not yet swapped in; releasePreviousAd() promotes
     * it to currentAd.
     */
    private IPluginMimoNativeAd pendingAd;

    private String mTagId;

    private String mConfigKey;

    private IMimoNativeAdListener mListener;


    /**
     * Fills its parent (-1 is MATCH_PARENT for both sizes) and shows currentView at once. The
     * interval and count are read from nativeAd, which must therefore be non-null.
     */
    public SliderContainer(String tagId, String configKey, View currentView, IMimoNativeAdListener listener, IMimoNativeAd nativeAd) {
        super(SdkGlobals.getAppContext());
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.handler = SdkGlobals.getBackgroundHandler();
        this.backgroundUpdateRunnable = new BackgroundUpdateRunnable();
        this.updateUiRunnable = new UpdateUiRunnable();
        this.refreshInterval = nativeAd.getGlobalRefreshInterval();
        this.remainingCount = nativeAd.getCirculationMaxTime(tagId);

        this.mTagId = tagId;
        this.mConfigKey = configKey;
        this.mListener = listener;
        this.nativeAd = nativeAd;
        this.mCurrentView = currentView;
        addView(this.mCurrentView);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // Refresh starts only once attached; the first background run comes after one full
        // interval.
        this.scheduleRefresh();
    }

    /**
     * Final teardown: destroys both tracked plugin ads, drops queued runnables on both handlers
     * and removes all children. An exception is logged and swallowed, so the steps after the
     * failing one are skipped.
     */
    public void recycle() {
        try {
            if (currentAd != null) {
                currentAd.destroy();
                currentAd = null;
            }
            if (pendingAd != null) {
                pendingAd.destroy();
                pendingAd = null;
            }
            SdkGlobals.getMainHandler().removeCallbacks(updateUiRunnable);
            handler.removeCallbacks(backgroundUpdateRunnable);
            this.removeAllViews();
        } catch (Exception e) {
            Logger.error("SliderContainer", "recycle exception:", e);
        }

    }

    /**
     * Stops queued refreshes without touching the attached flag or the ads, so a later attach can
     * schedule again.
     */
    public void cancelPendingUpdates() {
        handler.removeCallbacks(backgroundUpdateRunnable);
        SdkGlobals.getMainHandler().removeCallbacks(updateUiRunnable);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag stops a BackgroundUpdateRunnable that is already running from
        // re-posting itself.
        this.attached = false;
        SdkGlobals.getMainHandler().removeCallbacks(updateUiRunnable);
        handler.removeCallbacks(backgroundUpdateRunnable);
    }

    /**
     * Clears any queued run on both handlers first, so a re-attach does not stack refresh loops.
     * Only an exact zero count or interval skips scheduling; a negative count still schedules.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(backgroundUpdateRunnable);
        SdkGlobals.getMainHandler().removeCallbacks(updateUiRunnable);
        if (this.remainingCount == 0 || this.refreshInterval == 0L) {
            return;
        }

        handler.postDelayed(backgroundUpdateRunnable, this.refreshInterval);
    }

    /**
     * Creates a fresh plugin ad for each refresh. Its listener either retries after
     * refreshInterval (on failure or an empty view) or stages the ad as pendingAd and posts its
     * view for the slide-in. Event callbacks are forwarded to mListener together with the outer
     * nativeAd.
     */
    private void requestAd() {
        try {
            final IPluginMimoNativeAd pluginAd = PluginHelper.getInstance().createNativeAd();
            Logger.debug("SliderContainer", "proxy build");
            if (pluginAd == null) {
                Logger.error("SliderContainer", "Load plugin failed!");
                mListener.onAdLoadFailed(nativeAd);
                return;
            }
            pluginAd.init(mTagId, mConfigKey, new IPluginMimoNativeAdListener() {
                @Override
                public void onAdLoadFailed() throws Exception {
                    // A failed load destroys this plugin ad and re-arms the background run after
                    // one interval, replacing any queued run.
                    handler.removeCallbacks(backgroundUpdateRunnable);
                    SdkGlobals.getMainHandler().removeCallbacks(updateUiRunnable);
                    pluginAd.destroy();
                    handler.postDelayed(backgroundUpdateRunnable, refreshInterval);
                }

                @Override
                public void onAdLoadSucceeded() throws Exception {
                    // do nothing
                }

                @Override
                public void onAdLoadSucceeded(int count) throws Exception {
                    handler.removeCallbacks(backgroundUpdateRunnable);
                    SdkGlobals.getMainHandler().removeCallbacks(updateUiRunnable);
                    // Only the view at index 0 is taken, matching the adCount of 1 set in
                    // buildAdRequest.
                    View view = pluginAd.getView(null, 0, null);
                    if (view == null) {
                        pluginAd.destroy();
                        handler.postDelayed(backgroundUpdateRunnable, refreshInterval);
                    } else {
                        // A previous pending ad that was never shown is destroyed before being
                        // replaced, so only the newest loaded ad waits for the swap.
                        if (pendingAd != null && pendingAd != pluginAd) {
                            pendingAd.destroy();
                        }
                        pendingAd = pluginAd;
                        // The view travels through the shared UpdateUiRunnable, so a later
                        // successful load overwrites it if the post has not run yet.
                        updateUiRunnable.setView(view);
                        SdkGlobals.getMainHandler().post(updateUiRunnable);
                    }
                }

                @Override
                public void onAdImpressed() throws Exception {
                    if (mListener != null) {
                        mListener.onAdImpressed(nativeAd);
                    }
                }

                @Override
                public void onAdClicked() throws Exception {
                    if (mListener != null) {
                        mListener.onAdClicked(nativeAd);
                    }
                }

                @Override
                public void onAdClosed() throws Exception {
                    if (mListener != null) {
                        mListener.onAdClosed(nativeAd);
                    }
                }

                @Override
                public void onOtherEvent(int event) throws Exception {
                    if (mListener != null) {
                        mListener.onOtherEvent(event);
                    }
                }

                @Override
                public void onnStimulateSuccess() throws Exception {
                    if (mListener != null) {
                        mListener.onStimulateSuccess(nativeAd);
                    }
                }
            });

            // The request is sent in its string form; results come back through the listener set
            // above.
            pluginAd.load(buildAdRequest().toString());
        } catch (Exception e) {
            Logger.error("SliderContainer", "requestBannerAd exception:", e);
        }
    }

    /**
     * Slides the old view out to the left and the new one in from the right at the same time. With
     * a 1080 px screen, the old view goes from its current translation to -1080 and the new one
     * from 1080 to 0. With no current view, the new one simply becomes current and no ad is
     * promoted.
     */
    private void switchView(View newView) {
        if (this.mCurrentView == null){
            this.mCurrentView = newView;
            return;
        }
        int deviceWidth = SystemInfoUtils.getScreenWidth(getContext());
        ObjectAnimator animator = ObjectAnimator.ofFloat(mCurrentView, "translationX", new float[]{this.mCurrentView.getTranslationX(), (float) (-deviceWidth)});
        ObjectAnimator animatorNewView = ObjectAnimator.ofFloat(newView, "translationX", new float[]{(float) deviceWidth, 0.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{animator, animatorNewView});
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // Ending and cancelling both complete the swap, so a cancelled animation still removes
            // the old view and promotes the pending ad.
            public void onAnimationEnd(Animator animation) {
                removeOldView(mCurrentView);
                mCurrentView = newView;
                releasePreviousAd();
            }

            public void onAnimationCancel(Animator animation) {
                removeOldView(mCurrentView);
                mCurrentView = newView;
                releasePreviousAd();
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Destroys the ad behind the view that just left, then makes the pending ad current. If
     * destroy throws, the promotion is skipped and the error is logged.
     */
    private void releasePreviousAd() {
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
     * Called with mCurrentView, so the ViewGroup branch empties the outgoing view's children after
     * removing it from this container.
     */
    public void removeOldView(View view) {
        this.removeView(view);
        if (view instanceof ViewGroup) {
            ((ViewGroup) mCurrentView).removeAllViews();
        }
    }

    /**
     * Walks up every ViewGroup ancestor; any one that is not VISIBLE or not attached counts as
     * covered. A parent that is missing or not a ViewGroup also counts as covered, so an
     * unparented container never requests ads.
     */
    private boolean isCovered() {
        View view = this;
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            while (view.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup.getVisibility() != VISIBLE || !viewGroup.isAttachedToWindow()) {
                    return true;
                }

                view = viewGroup;
            }

            return false;
        } else {
            Logger.debug("SliderContainer", "parent is " + view.getParent() + ", but it supposed to be a view group");
            return true;
        }
    }

    /**
     * Needs the screen on, the container at least partly within the screen bounds and no hidden
     * ancestor. Any exception counts as not visible, which skips the ad request for this cycle.
     */
    private boolean checkVisibility() {
        try {
            Logger.debug("SliderContainer", "checkVisibility in");
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            if (!isScreenOn) {
                Logger.debug("SliderContainer", "screen is closed");
                return false;
            } else {
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int viewWidth = this.getWidth();
                int viewHeight = this.getHeight();
                // Off-screen when fully past the left or top edge, or starting beyond the right or
                // bottom edge. For example, with width 300, x=-300 is hidden while x=-299 still
                // shows one pixel. The right edge uses >= and the bottom uses >.
                if ((x < 0 && Math.abs(x) >= viewWidth
                        || y < 0 && Math.abs(y) >= viewHeight
                        || x >= SystemInfoUtils.getScreenWidth(getContext())
                        || y > SystemInfoUtils.getScreenHeight(getContext()))) {
                    Logger.warn("SliderContainer", String.format("invisible : location:x=%s, y=%s", x, y));
                    return false;
                } else if (isCovered()) {
                    Logger.warn("SliderContainer", "banner is covered by other view");
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("SliderContainer", "checkVisibility e : ", e);
            return false;
        }
    }

    /**
     * Asks for one ad, keyed by the tag id.
     */
    private UpdateRequest buildAdRequest() {
        UpdateRequest request = new UpdateRequest();
        request.upId = mTagId;
        request.adCount = 1;
        return request;
    }

    /**
     * Runs on the background handler: it requests an ad only when visible, then re-posts itself
     * every refreshInterval while attached, whether or not a request went out.
     */
    private class BackgroundUpdateRunnable implements Runnable {
        BackgroundUpdateRunnable() {
        }

        public void run() {
            try {
                SystemInfoUtils.checkNotMainThread();
                Logger.debug("SliderContainer", "BackgroundUpdateRunnable in");
                if (checkVisibility()) {
                    requestAd();
                }
                // Removing first means this re-post does not add to a copy that is already queued.
                handler.removeCallbacks(this);
                if (attached) {
                    handler.postDelayed(this, refreshInterval);
                } else {
                    Logger.warn("SliderContainer", "View is detached, remove callback");
                }
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Main-thread step of a swap: puts the new view one screen width to the right, adds it, starts
     * the slide and counts down remainingCount.
     */
    private class UpdateUiRunnable implements Runnable {

        private View view;

        UpdateUiRunnable() {
        }

        void setView(View view) {
            this.view = view;
        }

        public void run() {
            try {
                Logger.debug("SliderContainer", "UpdateUiRunnable in");
                // Off the main thread nothing is added, but the finally block still re-arms the
                // refresh.
                if (SystemInfoUtils.isMainThread()) {
                    int deviceWidth = SystemInfoUtils.getScreenWidth(getContext());
                    view.setTranslationX((float) deviceWidth);
                    addView(view);
                    Logger.debug("SliderContainer", "Has window focus : " + view.hasWindowFocus());
                    switchView(view);
                    --remainingCount;
                    return;
                }
            } catch (Exception e) {
                Logger.error("SliderContainer", "Update ui exception : ", e);
            } finally {
                // Runs after the return as well, so each swap re-posts the background refresh
                // while swaps remain. For example, with a count of 1, the first swap drops it to 0
                // and nothing is posted here.
                if (remainingCount > 0) {
                    handler.postDelayed(backgroundUpdateRunnable, refreshInterval);
                }
            }
        }
    }
}
