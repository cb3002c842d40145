/*
 * Splash-screen ad worker that shows one native ad full-screen in a container supplied by the
 * caller and hides it with fade animations. loadAndShow destroys any previous ad and posts the
 * creation and loading of a MimoNativeAd to the main handler. It also starts a request timeout.
 * The native-ad listener then either shows the view, fading it in and starting a display timeout,
 * or reports a failure and dismisses. Both timeouts and the delayed fade-out run on the shared
 * main handler, and dismissSplash removes both pending timeouts before fading out. The interface's
 * load, show and isReady operations throw UnsupportedOperationException.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.view.NativeAdView;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.utils.TimeUtils;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.task.SafeTask;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.pojo.AdError;

/**
 * 开屏广告接口实现类
 */
class SplashAd implements IAdWorker {
    private static final String TAG = "SplashAd";
    private static final int DEFAULT_SPLASH_REQUEST_TIME_OUT = 2 * TimeUtils.ONE_SECOND;
    private static final int DEFAULT_SPLASH_DISMISS_TIME_OUT = 5 * TimeUtils.ONE_SECOND;
    /**
     * The division happens before the int cast, so if ONE_SECOND is 1000 the fade lasts 1000 / 4 =
     * 250 ms.
     */
    private static final int DEFAULT_SPLASH_TRANSFORM_TIME = (int) (1 * TimeUtils.ONE_SECOND / 4);

    private Context mContext;
    private ViewGroup mContainer;
    private MimoAdListener mSplashAdListener;
    private IMimoNativeAd mMimoNativeAd;
    /**
     * Set by the request timeout guard and cleared by each loadAndShow. While it is true, late
     * load success or failure callbacks are ignored, so an ad that arrives after a timeout
     * dismissal is never shown.
     */
    private boolean mIsTimeout;
    /**
     * dismissSplash casts this to NativeAdView, which matches what MimoNativeAd.getView returns.
     */
    private View mCurrentView;
    /**
     * Never reset, so onAdClick is reported at most once per SplashAd object and later clicks are
     * dropped.
     */
    private boolean mIsClicked;

    /**
     * @param context  Context
     * @param mContainer ViewGroup
     * @param listener   MimoAdListener
     */
    SplashAd(Context context, ViewGroup mContainer, MimoAdListener listener) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        } else if (mContainer == null) {
            throw new IllegalArgumentException("Illegal Argument : container is null");
        } else if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }
        this.mContext = context;
        this.mContainer = mContainer;
        this.mSplashAdListener = listener;
    }

    /**
     * When the plugin is not ready this throws InterruptedException rather than returning, so
     * callers need isSdkReady or a catch first.
     */
    @Override
    public void loadAndShow(final String upId) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        } else if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }
        //销毁之前调用loadAndShow()创建的广告
        if (mMimoNativeAd != null) {
            // Destroying the old ad also recycles its views, so callbacks from a replaced request
            // do not keep its resources alive.
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        mIsTimeout = false;
        //设置白色背景
        mContainer.setBackgroundColor(Color.WHITE);
        // The container becomes visible as a white screen right away, before any ad arrives, and
        // stays that way until a show or a dismiss.
        mContainer.setVisibility(View.VISIBLE);
        final IMimoNativeAdListener listener = new IMimoNativeAdListener() {
            @Override
            public void onAdLoadSucceeded(IMimoNativeAd ad) {
                MLog.d(TAG, "Ad load success at upId:" + ad.getTagId());
                if (!mIsTimeout) {
                    long timeToCreate = System.currentTimeMillis();
                    // Passing null for both the old view and the bitmap creator asks the ad for a
                    // fresh view with default bitmap handling.
                    mCurrentView = ad.getView(null, 0, null);
                    MLog.d(TAG, "creating view spends " + (System.currentTimeMillis() - timeToCreate) + " ms. tagId is "
                            + ad.getTagId());
                    if (mCurrentView != null) {
                        showSplash(mCurrentView);
                    } else {
                        // A null view counts as a failure: ERROR_CREATE_VIEW is reported and the
                        // fade-out starts with no delay.
                        mSplashAdListener.onAdFailed(AdError.ERROR_CREATE_VIEW.name());
                        dismissSplash(0);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(IMimoNativeAd ad) {
                MLog.d(TAG, "onAdLoadFailed in");
                if (mIsTimeout) {
                    return;
                }
                mSplashAdListener.onAdFailed(AdError.ERROR_NO_AD.name());
                dismissSplash(0);
            }

            @Override
            public void onAdImpressed(IMimoNativeAd ad) {
                // Impressions are forwarded with no timeout or click check.
                mSplashAdListener.onAdPresent();
            }

            @Override
            public void onAdClicked(IMimoNativeAd ad) {
                if (mIsClicked) {
                    return;
                }
                mIsClicked = true;
                mSplashAdListener.onAdClick();
                // The 100 ms delay holds the fade-out briefly after the click is reported.
                dismissSplash(100);
            }

            @Override
            public void onAdClosed(IMimoNativeAd ad) {
                // A close reports onAdDismissed and fades out right away; the display timeout is
                // removed inside dismissSplash.
                mSplashAdListener.onAdDismissed();
                dismissSplash(0);
            }

            @Override
            public void onOtherEvent(int eventType) {
            }
        };

        // Both the ad's creation and its load run on the main handler. The request guard is posted
        // right after this task, so the timeout counts from about the moment the load is queued.
        Runnable loadRunnable = new SafeTask("", "") {
            @Override
            protected void execute() throws Exception {
                MLog.d(TAG, "SplashAd execute in");
                // The config key is fixed for splash ads; upId is already known to be non-empty,
                // so the constructor's checks pass.
                mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", listener);
                mMimoNativeAd.load(buildRequest(upId));
            }
        };
        AppContext.getMainHandler().post(loadRunnable);
        postRequestTimeGuard();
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

    @Override
    public void recycle() throws Exception {
        // Clearing mContainer makes the animation-end listener return early, so a fade that
        // finishes after recycle leaves the views alone.
        MLog.d(TAG, "recycle in");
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

    private void removeRequestTimeGuard() {
        AppContext.getMainHandler().removeCallbacks(mRequestTimeoutGuard);
    }

    private void postRequestTimeGuard() {
        AppContext.getMainHandler().postDelayed(mRequestTimeoutGuard, DEFAULT_SPLASH_REQUEST_TIME_OUT);
    }

    private void removeSplashTimeGuard() {
        AppContext.getMainHandler().removeCallbacks(mSplashTimeGuard);
    }

    private void postSplashTimeGuard() {
        AppContext.getMainHandler().postDelayed(mSplashTimeGuard, DEFAULT_SPLASH_DISMISS_TIME_OUT);
    }

    /**
     * Removing the request guard keeps a shown splash from being dismissed as a timeout. The
     * display guard then dismisses it after DEFAULT_SPLASH_DISMISS_TIME_OUT if no click or close
     * comes first.
     */
    private void showSplash(View view) {
        // 1. 去掉请求超时保护及启动展示时间保护
        removeRequestTimeGuard();
        postSplashTimeGuard();

        // 2.显示开屏
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Any earlier view is removed first, so the container holds only this ad at full size.
        mContainer.removeAllViews();
        mContainer.addView(view, params);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(DEFAULT_SPLASH_TRANSFORM_TIME);
        view.startAnimation(alphaAnimation);
    }

    /**
     * delayTime postpones only the fade-out. The guards are removed and the view is told it is
     * dismissed right away, for example 0 ms on failure and 100 ms after a click.
     */
    private void dismissSplash(long delayTime) {
        // 1. 去掉请求超时保护及展示时间保护
        removeRequestTimeGuard();
        removeSplashTimeGuard();
        if (mCurrentView != null) {
            ((NativeAdView) mCurrentView).onDismiss();
        }

        // 2. 带有动画隐藏开屏
        AppContext.getMainHandler().postDelayed(new SafeTask(TAG, "dismissSplash exception:") {

            @Override
            protected void execute() throws Exception {
                // 透明度从1到0，与显示开屏的动画相反
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                // The fade runs on the container, not the ad view, and uses the same duration as
                // the fade-in.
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
        }, delayTime);
    }

    /*
     * 开屏广告请求时间保护，展示开屏后停止计时
     */
    private Runnable mRequestTimeoutGuard = new SafeTask(TAG, "Request time guard exception:") {
        // The failure is reported first; mIsTimeout is then set so a load result that arrives
        // later is ignored, and the splash fades out with no delay.
        @Override
        protected void execute() throws Exception {
            mSplashAdListener.onAdFailed(AdError.valueOf(AdError.ERROR_TIMEOUT.value()).toString());
            mIsTimeout = true;
            dismissSplash(0);
        }
    };

    /*
     * 开屏广告展示时间保护，dismissSplash后停止计时
     */
    private Runnable mSplashTimeGuard = new SafeTask(TAG, "Splash time guard exception:") {
        // Fires only if the splash stayed on screen for the full display timeout; the listener
        // sees it as a normal dismissal, not a failure.
        @Override
        protected void execute() throws Exception {
            mSplashAdListener.onAdDismissed();
            dismissSplash(0);
        }
    };

    /**
     * Asks for a single ad for the given ad slot id.
     */
    private AdRequest buildRequest(String upId) {
        AdRequest request = new AdRequest();
        request.upId = upId;
        request.adCount = 1;
        return request;
    }
}
