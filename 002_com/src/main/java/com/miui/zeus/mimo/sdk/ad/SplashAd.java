/*
 * Runs a full-screen splash ad inside a container supplied by the caller. loadAndShow posts a
 * one-ad request to the main handler and arms a request timeout. The native-ad listener then
 * either shows the returned view with a fade-in or reports a failure, and the failure, click,
 * close and timeout paths all end in dismissSplash, which fades the container out and hides it.
 * Two main-handler runnables act as guards: showSplash swaps the request guard for the display
 * guard, and dismissSplash cancels both. The shared mIsTimeout flag makes load results that arrive
 * after a timeout be ignored.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.mimo.sdk.SafeRunnable;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.TimeUtils;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.request.UpdateRequest;

class SplashAd implements IAdWorker {
    private static final String TAG = "SplashAd";

    /**
     * Host view for the splash; recycle sets it to null, after which a pending fade-out end
     * callback does nothing.
     */
    private ViewGroup mContainer;
    private Context mContext;
    private MimoAdListener mSplashAdListener;
    /**
     * Current native ad, assigned inside the runnable that loadAndShow posts; loadAndShow and
     * recycle destroy any earlier one first.
     */
    private IMimoNativeAd mMimoNativeAd;
    /**
     * Raised by the request guard when the request timeout fires and cleared by loadAndShow; the
     * load callbacks check it so a timed-out splash is neither shown nor reported twice.
     */
    private boolean mIsTimeout;

    /**
     * If MILLIS_PER_SECOND is 1000, the request guard gets 2000 ms, the display guard 5000 ms and
     * each fade 250 ms.
     */
    private static final int DEFAULT_SPLASH_REQUEST_TIME_OUT = 2 * TimeUtils.MILLIS_PER_SECOND;
    private static final int DEFAULT_SPLASH_DISMISS_TIME_OUT = 5 * TimeUtils.MILLIS_PER_SECOND;
    private static final int DEFAULT_SPLASH_TRANSFORM_TIME = TimeUtils.MILLIS_PER_SECOND / 4;

    /**
     * View built from the loaded ad; dismissSplash stops its pending updates before fading out.
     */
    private View mCurrentView;
    /**
     * Latched on the first click, so later clicks neither notify the listener nor schedule another
     * dismissal.
     */
    private boolean mIsClicked;

    /**
     * Rejects a null context, container or listener up front, so later code uses them without
     * checks.
     */
    SplashAd(Context context, ViewGroup container, final MimoAdListener listener)
            throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }
        if (container == null) {
            throw new IllegalArgumentException("Illegal Argument : container is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }

        mContext = context;
        mContainer = container;
        mSplashAdListener = listener;
    }

    /**
     * Throws before touching any state unless the plugin is loaded and upId is non-empty. The load
     * itself runs later on the main handler, while the request guard is posted right away, so the
     * timeout counts from this call.
     */
    @Override
    public void loadAndShow(final String upId) throws Exception {

        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }

        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }

        // Destroys an ad left from an earlier call so only one native ad is alive, and resets the
        // timeout flag for the new request.
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        mIsTimeout = false;

        // The container turns white and visible at once and serves as the blank splash until the
        // ad view fades in or the splash is dismissed.
        mContainer.setBackgroundColor(Color.WHITE);
        mContainer.setVisibility(View.VISIBLE);

        final IMimoNativeAdListener listener = new IMimoNativeAdListener() {
            @Override
            public void onAdLoadFailed(IMimoNativeAd ad) {
                Logger.d(TAG, "onAdLoadFailed in");
                // Once the request guard has fired, it has already reported a timeout and
                // dismissed, so a late failure is dropped.
                if (mIsTimeout) {
                    return;
                }
                mSplashAdListener.onAdFailed(AdError.ERROR_NO_AD.name());
                dismissSplash(0);
            }

            @Override
            public void onAdLoadSucceeded(IMimoNativeAd ad, int size) {
                Logger.d(TAG, "Ad load success at upId:" + ad.getTagId());
                // A success with no ads is only logged; the request guard stays armed and later
                // reports a timeout and dismisses.
                if (size <= 0) {
                    Logger.e(TAG, "Load success with size 0 ??");
                    return;
                }
                if (mIsTimeout) {
                    return;
                }

                long start = System.currentTimeMillis();
                // The view is built synchronously, and the time this takes is logged.
                mCurrentView = ad.getView(null, 0);

                Logger.d(TAG, "creating view spends " + (System.currentTimeMillis() - start) + " ms. tagId is " + ad.getTagId());

                // A null view is reported as a view-creation failure and dismissed at once;
                // otherwise showSplash takes over the timers.
                if (mCurrentView != null) {
                    showSplash(mCurrentView);
                } else {
                    mSplashAdListener.onAdFailed(AdError.ERROR_CREATE_VIEW.name());
                    dismissSplash(0);
                }
            }

            @Override
            public void onAdImpressed(IMimoNativeAd ad) {
                // The caller is told the splash is presented on impression, not on load success.
                mSplashAdListener.onAdPresent();
            }

            @Override
            public void onAdClicked(IMimoNativeAd ad) {
                if (mIsClicked) {
                    // Only the first click is reported.
                    return;
                }
                mIsClicked = true;

                // Example: a click reports onAdClick, then dismissSplash(100) cancels both guards
                // at once but starts the fade-out 100 ms later.
                mSplashAdListener.onAdClick();

                // Delay the dismissal of splash ad view.
                dismissSplash(100);
            }

            @Override
            public void onAdClosed(IMimoNativeAd ad) {
                // Closing forwards onAdDismissed and dismisses without delay.
                mSplashAdListener.onAdDismissed();

                dismissSplash(0);
            }

            @Override
            public void onOtherEvent(int code) {

            }

            @Override
            public void onStimulateSuccess(IMimoNativeAd ad) {

            }
        };

        // Requests exactly one ad for this upId once the main handler runs it.
        SafeRunnable runnable = new SafeRunnable("", "") {
            @Override
            protected void execute() throws Exception {
                Logger.d(TAG, "SplashAd execute in");
                mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", listener);
                mMimoNativeAd.load(buildRequest(upId, 1));
            }
        };
        // The guard is posted after the load runnable and fires one request timeout later unless
        // showSplash or dismissSplash removes it first.
        SdkGlobals.getMainHandler().post(runnable);
        postRequestTimeGuard();
    }

    @Override
    public void load(String upId, int size) throws Exception {
        throw new UnsupportedOperationException("Don't support load() operation");
    }

    @Override
    public void show(int uid) throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    @Override
    public View updateAdView(View convertView, int uid) throws Exception {
        throw new UnsupportedOperationException("Don't support updateAdView() operation");
    }

    @Override
    public void load(String upId) throws Exception {
        throw new UnsupportedOperationException("Don't support load() operation");
    }

    @Override
    public void show() throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    @Override
    public boolean isReady() throws Exception {
        throw new UnsupportedOperationException("Don't support isReady() operation");
    }

    /**
     * Destroys the ad, empties and hides the container, drops the container reference and cancels
     * both guards, so neither guard fires on this instance afterwards.
     */
    @Override
    public void recycle() throws Exception {
        Logger.d(TAG, "recycle in");
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }

        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            mContainer = null;
        }

        removeSplashTimeGuard();
        removeRequestTimeGuard();
    }

    /**
     * Packs the placement id and the requested ad count into the request object; loadAndShow
     * always asks for 1.
     */
    private UpdateRequest buildRequest(String upId, int adCount) {
        UpdateRequest request = new UpdateRequest();
        request.upId = upId;
        request.adCount = adCount;
        return request;
    }

    /**
     * removeCallbacks on a runnable that is not queued does nothing, so the remove helpers can be
     * called in any state.
     */
    private void removeRequestTimeGuard() {
        SdkGlobals.getMainHandler().removeCallbacks(mRequestTimeoutGuard);
    }

    private void postRequestTimeGuard() {
        SdkGlobals.getMainHandler().postDelayed(mRequestTimeoutGuard, DEFAULT_SPLASH_REQUEST_TIME_OUT);
    }

    private void removeSplashTimeGuard() {
        SdkGlobals.getMainHandler().removeCallbacks(mSplashTimeGuard);
    }

    private void postSplashTimeGuard() {
        SdkGlobals.getMainHandler().postDelayed(mSplashTimeGuard, DEFAULT_SPLASH_DISMISS_TIME_OUT);
    }

    /**
     * Switches from the request timeout to the display timeout. Example with a 1000 ms second:
     * loaded and shown at t=800 ms, the splash is dismissed at t=5800 ms unless it is clicked or
     * closed first. The view then replaces the container contents, fills it, and fades in from
     * transparent.
     */
    private void showSplash(View view) {
        removeRequestTimeGuard();
        postSplashTimeGuard();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mContainer.removeAllViews();
        mContainer.addView(view, lp);

        AlphaAnimation alphaAnimation;
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(DEFAULT_SPLASH_TRANSFORM_TIME);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Both guards are cancelled immediately, even when the fade is delayed, so a timeout cannot
     * fire during the delay.
     */
    private void dismissSplash(long delay) {
        removeRequestTimeGuard();
        removeSplashTimeGuard();

        // mCurrentView is expected to be a SliderContainer; its pending updates are stopped before
        // the fade begins.
        if (mCurrentView != null) {
            ((SliderContainer) mCurrentView).cancelPendingUpdates();
        }

        // After the delay, the whole container fades out over the transform time; only when the
        // animation ends are the views removed and the container hidden. Example: a click gives a
        // delay of 100 ms plus a 250 ms fade, so the container is hidden about 350 ms after the
        // click.
        SdkGlobals.getMainHandler().postDelayed(new SafeRunnable(TAG, "dismissSplash exception:") {
            @Override
            protected void execute() throws Exception {
                AlphaAnimation alphaAnimation;
                alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(DEFAULT_SPLASH_TRANSFORM_TIME);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mContainer == null) {
                            return;
                        }
                        mContainer.removeAllViews();
                        mContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mContainer.startAnimation(alphaAnimation);
            }
        }, delay);
    }

    /**
     * Reports the timeout error, then raises mIsTimeout so later load callbacks are ignored, then
     * dismisses.
     */
    private Runnable mRequestTimeoutGuard = new SafeRunnable(TAG, "Request time guard exception:") {
        @Override
        protected void execute() throws Exception {
            mSplashAdListener.onAdFailed(AdError.fromCode(AdError.ERROR_TIMEOUT.value()).toString());
            mIsTimeout = true;
            dismissSplash(0);
        }
    };

    /**
     * The display timeout ends the splash as an ordinary dismissal, not as a failure.
     */
    private Runnable mSplashTimeGuard = new SafeRunnable(TAG, "Splash time guard exception:") {
        @Override
        protected void execute() throws Exception {
            mSplashAdListener.onAdDismissed();
            dismissSplash(0);
        }
    };
}
