/*
 * Wraps a native ad proxy supplied by the plugin behind the IMimoNativeAd interface. load first
 * checks that the plugin is ready. Then, on a background executor, it creates the proxy,
 * initialises it with the tag id, config key and a wrapped listener, and starts the request;
 * failures there are reported through the listener's onAdLoadFailed. getView and getViewAsync may
 * run only after that background step has set the success flag. Each view they return is a
 * SliderContainer kept in a shared list, so destroy can recycle it. The two getters return fixed
 * defaults while no proxy exists.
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
import com.miui.zeus.mimo.sdk.ThreadUtils;
import com.miui.zeus.mimo.sdk.SafeRunnable;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.request.UpdateRequest;

import java.util.ArrayList;
import java.util.List;

final class MimoNativeAd implements IMimoNativeAd {

    private static final String TAG = "MimoNativeAd";

    private String mTagId;
    private String mConfigKey;
    private IMimoNativeAdListener mAdListener;
    private IPluginMimoNativeAd mPluginMimoNativeAdProxy;
    /**
     * mStartLoading is set by the first load call that finds the plugin ready and is never
     * cleared, so one instance loads at most once. mLoadedPluginSucceeded is set on the background
     * thread only after the proxy's load call returns without throwing.
     */
    private boolean mStartLoading, mLoadedPluginSucceeded;
    /**
     * Guarded by synchronizing on the list itself, because getView can run on the background
     * executor through getViewAsync while destroy runs on another thread.
     */
    private List<SliderContainer> sliderContainers;

    /**
     * Rejects an empty tag id, an empty config key and a null listener, so the background task can
     * use them without further checks.
     */
    MimoNativeAd(String tagId, String configKey, IMimoNativeAdListener adListener) throws Exception {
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
     * Called only inside the background task started by load, never on the caller's thread.
     */
    private IPluginMimoNativeAd createPluginChameleonNativeAdProxyBlocked() {
        return PluginHelper.getInstance().createNativeAd();
    }

    @Override
    public synchronized void load(UpdateRequest updateRequest) {
        try {
            // Returning here leaves mStartLoading false, so a later call can retry once the plugin
            // is ready; no listener callback fires in this case.
            if (!PluginHelper.getInstance().isLoadSucceeded()) {
                Logger.debug(TAG, "Plugin hasn't been ready, please wait");
                return;
            }
            // Because the method is synchronized, two concurrent calls cannot both pass this
            // check, and every later call does nothing, even one with a different request.
            if (!mStartLoading) {
                mStartLoading = true;
                Logger.debug(TAG, "MimoNativeAd load in.");
                ExecutorHolder.BACKGROUND_EXECUTOR.execute(new SafeRunnable(TAG, "Load exception") {
                    @Override
                    protected void execute() throws Exception {
                        try {
                            Logger.debug(TAG, "execute in");
                            mPluginMimoNativeAdProxy = createPluginChameleonNativeAdProxyBlocked();
                            Logger.debug(TAG, "proxy build");
                            // A null proxy means the plugin could not build an ad: the listener
                            // hears onAdLoadFailed and the success flag stays false, so getView
                            // keeps throwing.
                            if (mPluginMimoNativeAdProxy == null) {
                                Logger.error(TAG, "Load plugin failed!");
                                mAdListener.onAdLoadFailed(MimoNativeAd.this);
                                return;
                            }
                            Logger.debug(TAG, "Load");
                            mPluginMimoNativeAdProxy.init(mTagId, mConfigKey, new MimoNativeAdListenerWrapper(mAdListener, MimoNativeAd.this));
                            Logger.debug(TAG, "init");
                            // The request is passed to the plugin in its string form. The flag is
                            // set only after this call returns, so it means the request was handed
                            // over, not that an ad has arrived.
                            mPluginMimoNativeAdProxy.load(updateRequest.toString());
                            mLoadedPluginSucceeded = true;
                        } catch (Exception e) {
                            Logger.error(TAG, "Load exception", e);
                            mAdListener.onAdLoadFailed(MimoNativeAd.this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, "Load ad exception", e);
        }
    }

    @Override
    public View getView(View convertView, int position) {
        // This check sits outside the try: a call before load, or before the background task
        // succeeded, throws IllegalStateException to the caller instead of returning null.
        ensureLoaded("getView");
        try {
            // Any exception from the proxy or the SliderContainer constructor is caught below and
            // turned into a null return.
            SliderContainer sliderContainer = new SliderContainer(mTagId, mConfigKey, mPluginMimoNativeAdProxy.getView(convertView, position, null), mAdListener, this);
            synchronized (sliderContainers) {
                sliderContainers.add(sliderContainer);
            }
            return sliderContainer;
        } catch (Exception e) {
            Logger.error(TAG, "Get view exception", e);
            return null;
        }
    }

    @Override
    public void getViewAsync(final View convertView, final int position, final IAdViewGenerateListener adViewGenerateListener) {
        if (adViewGenerateListener == null) {
            throw new IllegalArgumentException("AdViewGenerateListener can't be null!");
        }
        ensureLoaded("getViewAsync");
        // ensureLoaded ran on the calling thread, so its exception reaches the caller. The view is
        // then built on the background executor and delivered on the main thread; if getView
        // returned null, onViewGenerated still fires with null.
        ExecutorHolder.BACKGROUND_EXECUTOR.execute(new SafeRunnable(TAG, "Generate ad view async exception") {
            @Override
            protected void execute() throws Exception {
                final View view = getView(convertView, position);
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
            // From here on, getTagId returns null.
            mTagId = null;
            Logger.debug(TAG, "some one called destroy");
            if (mPluginMimoNativeAdProxy != null) {
                mPluginMimoNativeAdProxy.destroy();
                mPluginMimoNativeAdProxy = null;
            }
            List<SliderContainer> containers;
            // The list is copied under the lock so that recycle runs outside it and cannot block
            // getView callers adding to the list; the list itself is left unchanged.
            synchronized (sliderContainers) {
                containers = new ArrayList<SliderContainer>(sliderContainers);
            }
            for (SliderContainer container : containers) {
                container.recycle();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Destroy exception", e);
        }
    }

    @Override
    public int getCirculationMaxTime(String callType) {
        try {
            // Without a proxy (before the background task ran, after destroy, or when creation
            // failed) the result is 0, the same as when the proxy throws.
            if (null == mPluginMimoNativeAdProxy) {
                return 0;
            }
            return mPluginMimoNativeAdProxy.getCirculationMaxTime(callType);
        } catch (Exception e) {
            Logger.error(TAG, "getCirculationMaxTime exception:", e);
        }
        return 0;
    }

    @Override
    public long getGlobalRefreshInterval() {
        try {
            if (null == mPluginMimoNativeAdProxy) {
                // 30 * 1000L, that is 30000, is returned whenever there is no proxy or the proxy
                // throws.
                return 30 * 1000L;
            }
            return mPluginMimoNativeAdProxy.getGlobalRefreshInterval();
        } catch (Exception e) {
            Logger.error(TAG, "getGlobalRefreshInterval exception:", e);
        }
        return 30 * 1000L;
    }

    /**
     * The flags are checked in order, so the message shows whether load was never called or its
     * background step has not yet succeeded.
     */
    private void ensureLoaded(String method) {
        if (!mStartLoading) {
            throw new IllegalStateException("Invoke load before " + method);
        }
        if (!mLoadedPluginSucceeded) {
            throw new IllegalStateException("Don't invoke " + method + " before load plugin succeeded");
        }
    }

    private void ensureRunOnMainThread(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

}
