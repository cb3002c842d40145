/*
 * Drives one video ad shown in a container the caller supplies. A MimoNativeAd loads the ad and
 * builds its view, and a media proxy obtained through the plugin class loader handles playback.
 * mIsRunning and mIsLoaded form a small transaction: load starts it, and the ad listener ends it
 * with success or failure. show also ends it as not loaded, so each shown ad needs a fresh load.
 * mStatus records the last playback state, set by play, pause and the ad's event callbacks, and
 * getStatus reads it.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.mimo.sdk.listener.MimoVideoListener;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.xiaomi.ad.api.IMediaManagerProxy;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.request.UpdateRequest;
import com.xiaomi.ad.common.pojo.AdError;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PlasterVideoAd implements IVideoAdWorker {
    private static final String TAG = "PlasterVideoAd";
    /**
     * Stays null when the plugin class loader is unavailable; play and pause then return false.
     */
    IMediaManagerProxy mProxy;
    private IMimoNativeAd mMimoNativeAd;
    private Context mContext;
    private MimoVideoListener mListener;
    private View mCurrentView;
    private String mPositionId;
    /**
     * Volatile because the listener callbacks that end a transaction can run on the background
     * executor rather than on the thread calling isReady or show.
     */
    private volatile boolean mIsRunning;
    private volatile boolean mIsLoaded;
    private int mStatus = FLOW_VIDEO_UNKNOWN;


    PlasterVideoAd(Context context, String posId) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }
        if (TextUtils.isEmpty(posId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }

        // The class loader is fetched on a new thread and awaited for at most 1000 ms; on timeout,
        // future.get throws TimeoutException out of the constructor.
        FutureTask<ClassLoader> future = new FutureTask<ClassLoader>(new Callable<ClassLoader>() {
            @Override
            public ClassLoader call() throws Exception {
                return PluginHelper.getInstance().getPluginClassLoader();
            }
        });
        new Thread(future).start();
        ClassLoader classLoader = future.get(1000, TimeUnit.MILLISECONDS);
        // A null loader is only logged: construction succeeds, but mProxy, mPositionId and
        // mContext stay null.
        if (classLoader == null) {
            Logger.warn(TAG, "Plugin Classloader is null?");
            return;
        }

        // A null proxy from join fails construction, unlike the null class loader above.
        mProxy = IMediaManagerProxy.Joiner.join(classLoader);
        if (mProxy == null) {
            throw new Exception("Media proxy init fail");
        }
        mPositionId = posId;
        mContext = context;
    }

    @Override
    public void setListener(MimoVideoListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isReady() throws Exception {
        if (mIsRunning) {
            Logger.debug(TAG, "There is already a task running, please wait");
        }

        if (!mIsLoaded) {
            Logger.debug(TAG, "There are no ad loaded");
        }

        // For example, after a successful load mIsRunning is false and mIsLoaded is true, giving
        // true. While a load is in flight, or after show, the result is false.
        return !mIsRunning && mIsLoaded;
    }

    @Override
    public void show(final ViewGroup container) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }
        if (container == null) {
            throw new Exception("Container is null");
        }
        if (!isReady()) {
            throw new Exception("Ad is not ready!");
        }
        // Index 0 takes the first ad, and load requests a count of 1.
        mCurrentView = mMimoNativeAd.getView(null, 0);
        if (mCurrentView == null) {
            mListener.onAdFailed(AdError.ERROR_CREATE_VIEW.name());
            return;
        }
        Logger.error(TAG, "Ready to add view");
        // The container add is posted to the main handler and any exception there is swallowed;
        // stopTransaction below runs without waiting for it.
        SdkGlobals.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    container.addView(mCurrentView);
                } catch (Exception e) {

                }
            }
        });
        // Marks the ad as used, so isReady turns false and a new load is needed before the next
        // show.
        stopTransaction(false);

    }

    @Override
    public boolean play() throws Exception {
        if (mProxy == null) {
            return false;
        }
        // mStatus changes only when the proxy reports success; otherwise the previous state is
        // kept. pause follows the same rule.
        if (mProxy.play(mPositionId)) {
            mStatus = FLOW_VIDEO_START;
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() throws Exception {
        if (mProxy == null) {
            return false;
        }
        if (mProxy.pause(mPositionId)) {
            Logger.debug(TAG, "real pause");
            mStatus = FLOW_VIDEO_PAUSE;
            return true;
        }
        return false;
    }

    @Override
    public void load() throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }
        // Only an already loaded ad is skipped. A load during a running transaction goes ahead,
        // and startTransaction destroys the ad still in flight.
        if (mIsLoaded) {
            Logger.debug(TAG, "There is an ad loaded, skip");
            return;
        }
        startTransaction();
        IMimoNativeAdListener listener = new IMimoNativeAdListener() {
            @Override
            public void onAdLoadFailed(IMimoNativeAd imimoNativeAd) {
                // Each failure path ends the transaction as not loaded before notifying, so
                // isReady is already false when onAdFailed runs.
                stopTransaction(false);
                mListener.onAdFailed(AdError.ERROR_NO_AD.name());
            }

            @Override
            public void onAdLoadSucceeded(IMimoNativeAd imimoNativeAd, int i) {
                if (i <= 0) {
                    Logger.error(TAG, "Load success with size 0 ??");
                    stopTransaction(false);
                    mListener.onAdFailed(AdError.ERROR_NO_AD.name());
                    return;
                }
                // Success is recorded before onAdLoaded, so a listener that calls isReady or show
                // straight away finds the ad ready.
                stopTransaction(true);
                mListener.onAdLoaded(i);
            }

            @Override
            public void onAdImpressed(IMimoNativeAd imimoNativeAd) {
                mListener.onAdPresent();
            }

            @Override
            public void onAdClicked(IMimoNativeAd imimoNativeAd) {
                mListener.onAdClick();
            }

            @Override
            public void onAdClosed(IMimoNativeAd imimoNativeAd) {
                mListener.onAdDismissed();
            }

            @Override
            public void onStimulateSuccess(IMimoNativeAd imimoNativeAd) {

            }

            @Override
            public void onOtherEvent(int event) {
                // 3: video started, 4: video paused, 5: video completed
                switch (event) {
                    case 3:
                        mStatus = FLOW_VIDEO_START;
                        mListener.onVideoStart();
                        break;
                    case 4:
                        mStatus = FLOW_VIDEO_PAUSE;
                        mListener.onVideoPause();
                        break;
                    case 5:
                        mStatus = FLOW_VIDEO_COMPLETE;
                        mListener.onVideoComplete();
                        break;
                    default:
                        break;
                }
            }
        };
        mMimoNativeAd = new MimoNativeAd(mPositionId, "mimosdk_adfeedback", listener);
        mMimoNativeAd.load(buildRequest(mPositionId, 1));

    }

    /**
     * Clears mIsLoaded and destroys the previous ad before load creates a new one, so at most one
     * MimoNativeAd is held.
     */
    private void startTransaction() {
        mIsRunning = true;
        mIsLoaded = false;
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
    }

    private void stopTransaction(boolean success) {
        mIsRunning = false;
        mIsLoaded = success;
    }

    private UpdateRequest buildRequest(String upId, int count) {
        UpdateRequest request = new UpdateRequest();
        request.upId = upId;
        request.adCount = count;
        return request;
    }

    @Override
    public void recycle() throws Exception {
        Logger.debug("Dana", "recycle at sdk");
        // mCurrentView is only ever set from MimoNativeAd.getView, whose views are SliderContainer
        // instances, so the cast holds.
        if (mCurrentView != null) {
            ((SliderContainer) mCurrentView).cancelPendingUpdates();
        }
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        // Tells the media proxy to release this position id; mStatus is left unchanged.
        if (mProxy != null) {
            mProxy.release(mPositionId);
        }
    }

    @Override
    public int getStatus() {
        return mStatus;
    }


}
