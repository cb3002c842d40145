/*
 * Native ad object that hands loading and view creation to a proxy from the plugin, obtained
 * through PluginHelper. load checks that the plugin is ready. On the shared executor it then gets
 * the proxy, initialises it with the tag id, config key and a wrapped listener, and requests an
 * ad; the result comes back through that listener. getView and getViewAsync need a started load
 * whose proxy calls returned normally. They wrap the plugin view in a NativeAdView and keep it so
 * destroy can recycle each view handed out. The remaining getters forward to the proxy and fall
 * back to fixed values when it is absent.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.logger.MLog;
import com.miui.zeus.mimo.sdk.BitmapCreatorWrapper;
import com.miui.zeus.mimo.sdk.api.IAdViewGenerateListener;
import com.miui.zeus.mimo.sdk.api.IBitmapCreator;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.view.NativeAdView;
import com.miui.zeus.mimo.sdk.listener.MimoNativeAdListenerWrapper;
import com.miui.zeus.utils.ExecutorUtils;
import com.miui.zeus.utils.task.SafeTask;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

import java.util.ArrayList;
import java.util.List;

final class MimoNativeAd implements IMimoNativeAd {
    private static final String TAG = "MimoNativeAd";
    private String mTagId;
    private String mConfigKey;
    private IMimoNativeAdListener mAdListener;
    private IPluginMimoNativeAd mPluginMimoNativeAdProxy;
    /**
     * Holds each NativeAdView returned by getView. It is guarded by synchronizing on the list
     * itself, because getView also runs on executor threads through getViewAsync.
     */
    private List<NativeAdView> sliderContainers;

    /**
     * Set by the first load call that finds the plugin ready and never reset, so later load calls
     * on the same object do nothing.
     */
    private boolean mStartLoading;
    /**
     * Set on the executor thread only after both proxy.init and proxy.load return without
     * throwing; ensureLoaded checks it before any view is built.
     */
    private boolean mLoadedPluginSucceeded;

    /**
     * upId is stored as the tag id, which is why the error message says TagId.
     */
    MimoNativeAd(String upId, String configKey, IMimoNativeAdListener listener) throws Exception {
        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("TagId can't be null!");
        } else if (TextUtils.isEmpty(configKey)) {
            throw new IllegalArgumentException("ConfigKey can't be null!");
        } else if (listener == null) {
            throw new IllegalArgumentException("ChameleonNativeAdListener can't be null!");
        }
        this.sliderContainers = new ArrayList<NativeAdView>();
        this.mTagId = upId;
        this.mConfigKey = configKey;
        this.mAdListener = listener;
    }

    /**
     * Called only from the executor task in load, never on the caller's thread.
     */
    private IPluginMimoNativeAd createPluginChameleonNativeAdProxyBlocked() {
        return PluginHelper.getInstance().createPluginMimoNativeAdProxyBlocked();
    }

    /**
     * Returns quietly, without notifying the listener, when the plugin is not ready. In that case
     * mStartLoading stays false, so the caller can call load again later.
     */
    @Override
    public synchronized void load(AdRequest adRequest) {
        try {
            if (!PluginHelper.getInstance().isLoadSucceeded()) {
                MLog.d(TAG, "Plugin hasn't been ready, please wait");
                return;
            }
            if (!mStartLoading) {
                mStartLoading = true;
                MLog.d(TAG, "MimoNativeAd load in");
                SafeTask task = new SafeTask(TAG, "Load exception") {
                    @Override
                    protected void execute() throws Exception {
                        try {
                            MLog.d(TAG, "execute in");
                            mPluginMimoNativeAdProxy = createPluginChameleonNativeAdProxyBlocked();
                            MLog.d(TAG, "proxy build");
                            // A null proxy is reported through onAdLoadFailed and leaves
                            // mLoadedPluginSucceeded false.
                            if (mPluginMimoNativeAdProxy == null) {
                                MLog.e(TAG, "Load plugin failed!");
                                mAdListener.onAdLoadFailed(MimoNativeAd.this);
                                return;
                            }
                            MLog.d(TAG, "Load");
                            // The listener is passed to the plugin wrapped together with this
                            // object.
                            mPluginMimoNativeAdProxy.init(mTagId, mConfigKey, new MimoNativeAdListenerWrapper(mAdListener, MimoNativeAd.this));
                            MLog.d(TAG, "init");
                            // The request crosses to the plugin in serialized form rather than as
                            // an AdRequest object.
                            mPluginMimoNativeAdProxy.load(adRequest.serialize());
                            // Any exception in the steps above skips this line and goes to
                            // onAdLoadFailed, so getView and getViewAsync keep throwing
                            // IllegalStateException for this object.
                            mLoadedPluginSucceeded = true;
                        } catch (Exception e) {
                            MLog.e(TAG, "Load exception", e);
                            mAdListener.onAdLoadFailed(MimoNativeAd.this);
                        }
                    }
                };
                ExecutorUtils.EXECUTOR.execute(task);
            }
        } catch (Exception e) {
            MLog.e(TAG, "Load ad exception", e);
        }
    }

    /**
     * ensureLoaded sits outside the try, so misuse throws IllegalStateException. A failure while
     * building the view is only logged, and the method returns null. A null bitmapCreator is
     * passed on as null rather than wrapped.
     */
    @Override
    public View getView(View oldView, int orientation, IBitmapCreator bitmapCreator) {
        ensureLoaded("getView");
        try {
            BitmapCreatorWrapper bitmapCreatorWrapper = bitmapCreator == null ? null : new BitmapCreatorWrapper(bitmapCreator);
            NativeAdView nativeAdView = new NativeAdView(mTagId, mConfigKey, mPluginMimoNativeAdProxy.getView(oldView, orientation, bitmapCreatorWrapper), mAdListener, this);
            synchronized (sliderContainers) {
                sliderContainers.add(nativeAdView);
            }
            return nativeAdView;
        } catch (Exception e) {
            MLog.e(TAG, "Get view exception", e);
        }
        return null;
    }

    @Override
    public void getViewAsync(final View oldView, final int orientation, final IBitmapCreator bitmapCreator, final IAdViewGenerateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("AdViewGenerateListener can't be null!");
        }
        // The check runs on the caller's thread before the task is queued, so misuse throws right
        // away instead of inside the executor.
        ensureLoaded("getViewAsync");
        ExecutorUtils.EXECUTOR.execute(new SafeTask(TAG, "Generate ad view async exception") {
            @Override
            protected void execute() throws Exception {
                // The view is built on the executor thread; the result, which may be null, is
                // handed to the listener on the main thread.
                final View view = MimoNativeAd.this.getView(oldView, orientation, bitmapCreator);
                ensureRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onViewGenerated(MimoNativeAd.this, view);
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
            // From here on getTagId returns null.
            mTagId = null;
            MLog.d(TAG, "some one called destroy");
            if (mPluginMimoNativeAdProxy != null) {
                mPluginMimoNativeAdProxy.destroy();
                mPluginMimoNativeAdProxy = null;
            }
            // Each view handed out by getView is recycled, including views whose ad was already
            // recycled through recycleResourceForSliderAd.
            synchronized (sliderContainers) {
                for (NativeAdView view : sliderContainers) {
                    view.recycle();
                }
            }
        } catch (Exception e) {
            MLog.e(TAG, "Destroy exception", e);
        }
    }

    /**
     * After the proxy is dropped here, getCirculationMaxTime returns 0 and
     * getGlobalRefreshInterval returns 30000 for this object.
     */
    @Override
    public void recycleResourceForSliderAd(int n) {
        try {
            if (mPluginMimoNativeAdProxy != null) {
                mPluginMimoNativeAdProxy.recycleResourceForSliderAd(n);
                mPluginMimoNativeAdProxy = null;
            }
        } catch (Exception e) {
            MLog.e(TAG, "RecycleResourceForSliderAd exception:", e);
        }
    }

    /**
     * Returns 0 when there is no proxy or when the plugin call throws.
     */
    @Override
    public int getCirculationMaxTime(String tagid) {
        try {
            if (mPluginMimoNativeAdProxy == null) {
                return 0;
            }
            return mPluginMimoNativeAdProxy.getCirculationMaxTime(tagid);
        } catch (Exception e) {
            MLog.e(TAG, "getCirculationMaxTime exception:", e);
        }
        return 0;
    }

    /**
     * Falls back to 30000 ms (30 seconds) when there is no proxy or when the plugin call throws.
     */
    @Override
    public long getGlobalRefreshInterval() {
        try {
            if (mPluginMimoNativeAdProxy == null) {
                return 30000l;
            }
            return mPluginMimoNativeAdProxy.getGlobalRefreshInterval();
        } catch (Exception e) {
            MLog.e(TAG, "getGlobalRefreshInterval exception:", e);
        }
        return 30000l;
    }

    /**
     * Tells two cases apart: load was never started, or load started but the proxy is not ready
     * yet or failed.
     */
    private void ensureLoaded(String methodName) {
        if (!mStartLoading) {
            throw new IllegalStateException("Invoke load before " + methodName);
        } else if (!mLoadedPluginSucceeded) {
            throw new IllegalStateException("Don't invoke " + methodName + " before load plugin succeeded");
        }
    }

    private void ensureRunOnMainThread(Runnable runnable) {
        ExecutorUtils.runOnMainThread(runnable);
    }
}
