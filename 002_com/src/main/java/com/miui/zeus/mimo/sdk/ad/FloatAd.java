/*
 * Shows one native ad in a small floating window added through the WindowManager, rather than
 * inside an app layout. loadAndShow validates its input, then posts a SafeRunnable to the main
 * handler, and that runnable creates and loads the MimoNativeAd. When a load succeeds with a view,
 * createSmallWindow wraps it in a FloatWindowSmallView and adds it at the shared static gravity.
 * recycle cancels a pending post, destroys the native ad and removes the window; it runs on failed
 * loads and when the ad is closed. An instance holds at most one ad, so a second loadAndShow is
 * ignored until recycle.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.floatwindow.FloatWindowSmallView;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.SafeRunnable;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.request.UpdateRequest;

public class FloatAd implements IAdWorker {
    private static final String TAG = "FloatAd";
    private MimoAdListener mListener;
    private Context mContext;
    private WindowManager mWindowManager;
    private FloatWindowSmallView mFloatView;
    private IMimoNativeAd mMimoNativeAd;
    /**
     * The runnable posted by the latest loadAndShow that has not yet run. It is cleared when it
     * runs or when recycle() is called, and it is compared by identity so a stale post can tell
     * that it was cancelled.
     */
    private SafeRunnable mPendingLoad;
    /**
     * Shared by all FloatAd instances and read only when a window is created, so setGravity
     * affects later windows, not one already shown.
     */
    private static int sGravity = Gravity.TOP | Gravity.LEFT;

    FloatAd(Context context, MimoAdListener listener) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Illegal Argument : context is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal Argument : listener is null");
        }
        mContext = context;
        mListener = listener;
    }

    public void load(String upId) throws Exception {
        throw new UnsupportedOperationException("Don't support load() operation");
    }

    public boolean isReady() throws Exception {
        throw new UnsupportedOperationException("Don't support isReady() operation");
    }

    public void show() throws Exception {
        throw new UnsupportedOperationException("Don't support show() operation");
    }

    /**
     * Returns before any ad exists. The load itself runs later on the main thread through the
     * posted runnable, and the listener reports the outcome.
     */
    public void loadAndShow(final String upId) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }
        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }
        // One float ad per instance: while an ad exists or is pending this call is ignored, so
        // recycle() must run before loading again.
        if (mMimoNativeAd != null || mPendingLoad != null) {
            Logger.e(TAG, "FloatAd has existed, call recycle() first");
            return;
        }
        final IMimoNativeAdListener listener = new IMimoNativeAdListener() {
            @Override
            public void onAdLoadFailed(IMimoNativeAd ad) {
                Logger.d(TAG, "onAdLoadFailed in");
                mListener.onAdFailed(AdError.ERROR_NO_AD.name());
            }

            @Override
            public void onAdLoadSucceeded(IMimoNativeAd ad, int size) {
                Logger.d(TAG, "Ad load success at upId:" + ad.getTagId());
                // With at least one ad and a non-null view, the window is shown and the method
                // returns. A zero size or a null view falls through to recycle() and an
                // ERROR_NO_AD failure.
                if (size > 0) {
                    View view = ad.getView(null, 0);
                    if (null != view) {
                        createSmallWindow(mContext, view);
                        return;
                    }
                } else {
                    Logger.e(TAG, "Load success with size 0 ??");
                }
                try {
                    recycle();
                } catch (Exception e) {
                    Logger.e(TAG, "onAdLoadSucceeded exception : ", e);
                }
                mListener.onAdFailed(AdError.ERROR_NO_AD.name());
            }

            @Override
            public void onAdImpressed(IMimoNativeAd ad) {
                mListener.onAdPresent();
            }

            @Override
            public void onAdClicked(IMimoNativeAd ad) {
                mListener.onAdClick();
            }

            @Override
            public void onAdClosed(IMimoNativeAd ad) {
                mListener.onAdDismissed();
                try {
                    recycle();
                } catch (Exception e) {
                    Logger.e(TAG, "onAdClosed exception : ", e);
                }
            }

            @Override
            public void onOtherEvent(int event) {
            }

            @Override
            public void onStimulateSuccess(IMimoNativeAd ad) {

            }
        };
        mPendingLoad = new SafeRunnable("", "") {
            @Override
            protected void execute() throws Exception {
                // If recycle() ran after the post, mPendingLoad is null; if a new loadAndShow
                // followed that recycle, the field holds a different runnable. In either case this
                // stale run does nothing.
                if (mPendingLoad != this) {
                    return;
                }
                mPendingLoad = null;
                mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback", listener);
                mMimoNativeAd.load(buildRequest(upId, 1));
            }
        };
        SdkGlobals.getMainHandler().post(mPendingLoad);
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

    public void recycle() throws Exception {
        Logger.d(TAG, "recycle in");
        mPendingLoad = null;
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        if (mFloatView != null) {
            // createSmallWindow sets mWindowManager before it assigns mFloatView, so the manager
            // is non-null whenever there is a view to remove.
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }

    private UpdateRequest buildRequest(String upId, int size) {
        UpdateRequest request = new UpdateRequest();
        request.upId = upId;
        // adCount is fixed at 1 for every request.
        request.adCount = 1;
        return request;
    }

    /**
     * 创建一个小悬浮窗。
     */
    public void createSmallWindow(Context context, View view) {
        WindowManager windowManager = getWindowManager(context);
        mFloatView = new FloatWindowSmallView(context, view);

        LayoutParams smallWindowParams = new LayoutParams();
        smallWindowParams.type = 1999;
        smallWindowParams.format = PixelFormat.RGBA_8888;
        // The window wraps its content at the sGravity corner with zero offset. FLAG_NOT_FOCUSABLE
        // keeps key input with other windows, and FLAG_NOT_TOUCH_MODAL lets touches outside the
        // window reach the windows behind it.
        smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        smallWindowParams.gravity = sGravity;
        smallWindowParams.width = LayoutParams.WRAP_CONTENT;
        smallWindowParams.height = LayoutParams.WRAP_CONTENT;
        smallWindowParams.x = 0;
        smallWindowParams.y = 0;
        mFloatView.setLayoutParams(smallWindowParams);
        windowManager.addView(mFloatView, smallWindowParams);
    }

    /**
     * 设置float ad的位置
     *
     * @param gravity 设置广告显示的位置
     */
    public static void setGravity(int gravity) {
        sGravity = gravity;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 用于获取WindowManager的Context
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
