/*
 * Wraps a native ad proxy created by the plugin and tracks the views built from it. load starts
 * one background task. That task creates the media manager and the proxy, initialises the proxy
 * with a listener wrapper, and sends the request; if it succeeds it sets mLoadedPluginSucceeded.
 * getView and getViewAsync need that flag. They wrap each plugin view in a SliderContainer and
 * record it so destroy can recycle it, and each getView call also replaces mVideoController. Load
 * failures reach the caller through onAdLoadFailed rather than as exceptions.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IAdViewGenerateListener;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.mimo.sdk.listener.MimoNativeAdListenerWrapper;
import com.miui.zeus.mimo.sdk.ExecutorHolder;
import com.miui.zeus.mimo.sdk.SafeRunnable;
import com.miui.zeus.mimo.sdk.ThreadUtils;
import com.xiaomi.ad.api.IMediaManagerProxy;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

import java.util.ArrayList;
import java.util.List;

final class MimoNativeAd implements IMimoNativeAd {
    private static final String TAG = "MimoNativeAd";

    /**
     * destroy sets this to null, so getTagId returns null after destroy.
     */
    private String mTagId;
    /**
     * Passed along with the tag id to the proxy's init and to each SliderContainer.
     */
    private String mConfigKey;
    private IMimoNativeAdListener mAdListener;
    /**
     * Native ad proxy created by the plugin
     */
    private IPluginMimoNativeAd mPluginMimoNativeAdProxy;
    /**
     * Set once by the first load that finds the plugin ready and never reset here, so later load
     * calls do nothing.
     */
    private boolean mStartLoading;
    /**
     * Written on the background thread, and only after the proxy's load call returns without
     * throwing.
     */
    private boolean mLoadedPluginSucceeded;
    /**
     * Holds one entry for each view returned by getView. destroy calls recycle() on every entry.
     */
    private List<SliderContainer> sliderContainers;
    /**
     * Created inside the background load task and handed to every VideoController that getView
     * builds.
     */
    private IMediaManagerProxy mMediaManager;
    /**
     * Holds only the controller from the most recent successful getView.
     */
    private VideoController mVideoController;

    /**
     * Constructor
     *
     * @param tagId      The ad position id
     * @param adListener Ad load state callback
     */
    MimoNativeAd(String tagId, String configKey, IMimoNativeAdListener adListener) throws Exception {
        // TextUtils.isEmpty rejects both null and "", so an empty id is refused just like a null
        // one.
        if (TextUtils.isEmpty(tagId)) {
            throw new IllegalArgumentException("TagId can't be null!");
        }
        if (TextUtils.isEmpty(configKey)) {
            throw new IllegalArgumentException("ConfigKey can't be null!");
        }
        if (adListener == null) {
            throw new IllegalArgumentException("ChameleonNativeAdListener can't be null!");
        }
        sliderContainers = new ArrayList<SliderContainer>();
        mTagId = tagId;
        mConfigKey = configKey;
        mAdListener = adListener;
    }

    /**
     * Called only from the background task started by load.
     */
    private IPluginMimoNativeAd createPluginChameleonNativeAdProxyBlocked() {
        return PluginHelper.getInstance().createPluginMimoNativeAdProxyBlocked();
    }

    @Override
    public synchronized void load(final AdRequest adRequest) {
        try {
            // Returning here leaves mStartLoading false, so a later load call can still start the
            // work once the plugin is ready.
            if (!PluginHelper.getInstance().isLoadSucceeded()) {
                Logger.d(TAG, "Plugin hasn't been ready, please wait");
                return;
            }
            if (!mStartLoading) {
                mStartLoading = true;
                Logger.d(TAG, "MimoNativeAd load in");
                // load returns at once; the result arrives only through mAdListener.
                ExecutorHolder.BACKGROUND_EXECUTOR.execute(
                        new SafeRunnable(TAG, "Load exception") {
                            @Override
                            protected void execute() throws Exception {
                                try {
                                    Logger.d(TAG, "execute in");
                                    mMediaManager = PluginHelper.getInstance().createMediaManager();

                                    mPluginMimoNativeAdProxy = createPluginChameleonNativeAdProxyBlocked();
                                    Logger.d(TAG, "proxy build");
                                    // With no proxy, mLoadedPluginSucceeded stays false, so a
                                    // later getView throws IllegalStateException.
                                    if (mPluginMimoNativeAdProxy == null) {
                                        Logger.e(TAG, "Load plugin failed!");
                                        mAdListener.onAdLoadFailed(MimoNativeAd.this);
                                        return;
                                    }

                                    Logger.d(TAG, "Load");
                                    // The wrapper is given this instance so that plugin callbacks
                                    // report this ad to mAdListener.
                                    mPluginMimoNativeAdProxy.init(
                                            mTagId,
                                            mConfigKey,
                                            new MimoNativeAdListenerWrapper(mAdListener, MimoNativeAd.this));
                                    Logger.d(TAG, "init");

                                    // The request is sent as its toString form. A null adRequest
                                    // throws here, and the catch below reports it as a load
                                    // failure.
                                    mPluginMimoNativeAdProxy.load(adRequest.toString());
                                    mLoadedPluginSucceeded = true;
                                } catch (Exception ex) {
                                    Logger.e(TAG, "Load exception", ex);
                                    mAdListener.onAdLoadFailed(MimoNativeAd.this);
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            // Only exceptions thrown while scheduling reach this catch, and they are just logged;
            // no listener callback is made.
            Logger.e(TAG, "Load ad exception", ex);
        }
    }

    @Override
    public View getView(View container, int position) {
        // ensureLoaded sits outside the try, so its IllegalStateException reaches the caller
        // instead of turning into a null return.
        ensureLoaded("getView");

        try {
            View theView = mPluginMimoNativeAdProxy.getView(container, position, null);
            if (theView == null) {
                Logger.e(TAG, "Can not create view");
                return null;
            }
            // The caller receives the wrapper rather than the plugin view, and the wrapper is
            // recorded so destroy can recycle it.
            SliderContainer sliderContainer =
                    new SliderContainer(mTagId, mConfigKey, theView, mAdListener, this);
            // The list is locked because getViewAsync runs getView on the background executor
            // while destroy may be copying the list.
            synchronized (sliderContainers) {
                sliderContainers.add(sliderContainer);
            }
            // A new controller replaces the previous one on every call, so destroy releases only
            // the last one.
            mVideoController = new VideoController(mTagId, mMediaManager);
            return sliderContainer;
        } catch (Exception ex) {
            Logger.e(TAG, "Get view exception", ex);
            return null;
        }
    }

    @Override
    public void getViewAsync(
            final View container, final int position, final IAdViewGenerateListener adViewGenerateListener) {
        // Argument and load-state errors are thrown on the calling thread. The view is built
        // through ExecutorHolder.BACKGROUND_EXECUTOR, and the result is handed to
        // ensureRunOnMainThread. If getView fails, the listener receives null.
        if (adViewGenerateListener == null) {
            throw new IllegalArgumentException("AdViewGenerateListener can't be null!");
        }
        // Load state is checked on the calling thread before any background work is scheduled.
        ensureLoaded("getViewAsync");

        ExecutorHolder.BACKGROUND_EXECUTOR.execute(new SafeRunnable(TAG, "Generate ad view async exception") {
            @Override
            protected void execute() throws Exception {
                final View view = getView(container, position);
                ensureRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adViewGenerateListener != null) {
                            adViewGenerateListener.onViewGenerated(MimoNativeAd.this, view);
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getTagId() {
        return mTagId;
    }

    @Override
    public void destroy() {
        try {
            // The proxy is destroyed and set to null, so afterwards getCirculationMaxTime and
            // getGlobalRefreshInterval return their fallback values.
            mTagId = null;
            Logger.d(TAG, "some one called destroy");
            if (mPluginMimoNativeAdProxy != null) {
                mPluginMimoNativeAdProxy.destroy();
                mPluginMimoNativeAdProxy = null;
            }
            List<SliderContainer> containers;
            // The list is copied under the lock so that recycle() runs outside it.
            synchronized (sliderContainers) {
                containers = new ArrayList<SliderContainer>(sliderContainers);
            }
            for (SliderContainer sliderContainer : containers) {
                sliderContainer.recycle();
            }
            if (mVideoController != null) {
                mVideoController.release();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Destroy exception", ex);
        }
    }

    @Override
    public int getCirculationMaxTime(String adPositionId) {
        try {
            // Before the background load has created the proxy, or after destroy, this returns 0.
            if (mPluginMimoNativeAdProxy == null) {
                return 0;
            }
            return mPluginMimoNativeAdProxy.getCirculationMaxTime(adPositionId);
        } catch (Exception ex) {
            Logger.e(TAG, "getCirculationMaxTime exception:", ex);
            return 0;
        }
    }

    @Override
    public long getGlobalRefreshInterval() {
        try {
            if (mPluginMimoNativeAdProxy == null) {
                // With no proxy, or on an exception, the fallback is 30 * 1000 = 30000.
                return 30 * 1000;
            }
            return mPluginMimoNativeAdProxy.getGlobalRefreshInterval();
        } catch (Exception ex) {
            Logger.e(TAG, "getGlobalRefreshInterval exception:", ex);
            return 30 * 1000;
        }
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    /**
     * The two checks tell apart two cases. If load was never called, the first message is given.
     * If load was called but the background task has not finished or has failed, the second
     * message is given.
     */
    private void ensureLoaded(String from) {
        if (!mStartLoading) {
            throw new IllegalStateException("Invoke load before " + from);
        } else if (!mLoadedPluginSucceeded) {
            throw new IllegalStateException("Don't invoke " + from + " before load plugin succeeded");
        }
    }

    private void ensureRunOnMainThread(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }
}
