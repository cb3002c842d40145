/*
 * Loads one native ad in advance and later shows it full screen in a PopupView anchored to a view,
 * as separate load, isReady and show steps. loadAndShow and the size-based calls throw
 * UnsupportedOperationException. Two volatile flags track a load: startTransaction sets running
 * and clears loaded, and stopTransaction clears running and records whether an ad is held. The
 * native ad's listener ends the transaction and forwards events to the MimoAdListener, while
 * clicks and closes dismiss the popup. Dismissing the popup always resets the loaded flag, so each
 * shown ad needs a new load.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.popup.PopupView;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.request.UpdateRequest;

class InterstitialAd implements IAdWorker {

    private static final String TAG = "InterstitialAd";
    private Context mContext;
    private View mAnchor;
    private MimoAdListener mListener;
    private IMimoNativeAd mMimoNativeAd;
    private PopupView mViewContainer;
    private View mCurrentView;
    /**
     * Set when the ad itself reports a close, so the popup's onDismiss callback does not report a
     * second dismissal.
     */
    private boolean mSkipped;
    /**
     * True from startTransaction until the next stopTransaction, which comes from a load callback
     * or from dismissPopup.
     */
    private volatile boolean mIsRunning;
    /**
     * True only after a load reported at least one ad, and cleared again by dismissPopup or by a
     * new load.
     */
    private volatile boolean mIsLoaded;

    /**
     * The anchor parameter receives the container passed in by AdWorkerFactory. init rejects a
     * null context, anchor or listener.
     */
    InterstitialAd(Context context, View anchor, MimoAdListener listener) throws IllegalArgumentException {
        init(context, anchor, listener);
    }

    /**
     * A running load or an already loaded ad makes this return silently, before the upId and
     * plugin checks are made. startTransaction destroys any earlier native ad before the new one
     * is built, and the result arrives later through the listener.
     */
    public void load(String upId) throws Exception {
        if (mIsRunning) {
            Logger.d(TAG, "There is already a interstitial task running, please wait");
            return;
        }
        if (mIsLoaded) {
            Logger.d(TAG, "There is an ad loaded, skip");
            return;
        }
        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }
        startTransaction(mListener);
        mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", new IMimoNativeAdListener() {
            @Override
            public void onAdLoadFailed(IMimoNativeAd ad) {
                stopTransaction(false);
                mListener.onAdFailed(AdError.ERROR_NO_AD.name());
            }

            @Override
            public void onAdLoadSucceeded(IMimoNativeAd ad, int size) {
                // A successful load with size zero is treated like a failure and leaves mIsLoaded
                // false.
                if (size > 0) {
                    stopTransaction(true);
                    mListener.onAdLoaded(size);
                } else {
                    Logger.e(TAG, "Load success with size 0 ??");
                    stopTransaction(false);
                    mListener.onAdFailed(AdError.ERROR_NO_AD.name());
                }
            }

            @Override
            public void onAdImpressed(IMimoNativeAd ad) {
                mListener.onAdPresent();
            }

            @Override
            public void onAdClicked(IMimoNativeAd ad) {
                mListener.onAdClick();
                try {
                    dismissPopup();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAdClosed(IMimoNativeAd ad) {
                mSkipped = true;
                try {
                    dismissPopup();
                } catch (Exception ignored) {
                }
                mListener.onAdDismissed();
            }

            @Override
            public void onStimulateSuccess(IMimoNativeAd ad) {

            }

            @Override
            public void onOtherEvent(int event) {
            }
        });
        mMimoNativeAd.load(buildRequest(upId, 1));
    }

    /**
     * Each flag is logged on its own. The result is true only when no load is running and an ad is
     * held, for example after onAdLoadSucceeded with size 1.
     */
    public boolean isReady() {
        if (mIsRunning) {
            Logger.d(TAG, "There is already a interstitial task running, please wait");
        }
        if (!mIsLoaded) {
            Logger.d(TAG, "There are no ad loaded");
        }
        return !mIsRunning && mIsLoaded;
    }

    /**
     * The checks run in the order plugin, anchor, readiness, and each one throws. After that, a
     * null view is reported as ERROR_CREATE_VIEW, and any other exception while building the popup
     * is only logged, not thrown.
     */
    public void show() throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }
        if (mAnchor == null) {
            throw new Exception("InterstitialAd don't have an anchor!");
        }
        if (!isReady()) {
            throw new Exception("Ad is not ready!");
        }

        try {
            mCurrentView = mMimoNativeAd.getView(null, 0);
            if (mCurrentView == null) {
                mListener.onAdFailed(AdError.ERROR_CREATE_VIEW.name());
                return;
            }
            // Cleared before each show, so that a dismissal not preceded by the ad's own close
            // reaches onAdDismissed through onDismiss.
            mSkipped = false;
            mViewContainer = new PopupView(mContext);
            mViewContainer.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mViewContainer.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mViewContainer.setOutsideTouchable(false);
            mViewContainer.setContentView(mCurrentView);
            mViewContainer.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
            mViewContainer.setListener(new PopupView.PopupListener() {
                @Override
                public void onShow(PopupView popupView) {
                }

                @Override
                public void onDismiss(PopupView popupView) {
                    if (!mSkipped) {
                        mListener.onAdDismissed();
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "show exception:", e);
        }
    }

    public void load(String upId, int size) throws Exception {
        throw new UnsupportedOperationException("Don't support load() operation");
    }

    public void show(int size) throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    public View updateAdView(View rootView, int size) throws Exception {
        throw new UnsupportedOperationException("Don't support updateAdView() operation");
    }

    public void loadAndShow(String upId) throws Exception {
        throw new UnsupportedOperationException("Don't support loadAndShow() operation");
    }

    /**
     * Recycles the current slider view, closes the popup if it is showing and drops it, then ends
     * the transaction with no ad loaded, so isReady stays false until the next load.
     */
    private void dismissPopup() {
        Logger.d(TAG, "dismissPopup in");
        if (mCurrentView != null) {
            ((SliderContainer) mCurrentView).recycle();
        }
        if (mViewContainer != null && mViewContainer.isShowing()) {
            Logger.d(TAG, "dismissPopup in");
            mViewContainer.cancel();
            mViewContainer = null;
        }
        stopTransaction(false);
    }

    /**
     * Pending slider updates are cancelled before dismissPopup recycles the view, and the native
     * ad is destroyed last. Both flags end up false, so load() can start a new ad afterwards.
     */
    public void recycle() throws Exception {
        if (mCurrentView != null) {
            ((SliderContainer) mCurrentView).cancelPendingUpdates();
        }
        dismissPopup();
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
    }

    /**
     * Marks a load as running with nothing loaded, and destroys any earlier native ad so that only
     * one is held.
     */
    private void startTransaction(MimoAdListener listener) {
        mListener = listener;
        mIsRunning = true;
        mIsLoaded = false;

        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
    }

    private void stopTransaction(boolean result) {
        mIsRunning = false;
        mIsLoaded = result;
    }

    private void init(Context context, View anchor, MimoAdListener listener) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }
        if (anchor == null) {
            throw new IllegalArgumentException("Illegal Argument : anchor is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }
        mContext = context;
        mAnchor = anchor;
        mListener = listener;
    }

    private UpdateRequest buildRequest(String upId, int size) {
        UpdateRequest request = new UpdateRequest();
        request.upId = upId;
        // adCount is fixed at 1 for every request.
        request.adCount = 1;
        return request;
    }
}
