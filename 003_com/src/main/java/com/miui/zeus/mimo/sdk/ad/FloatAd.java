/*
 * Shows a native ad in a floating window added through the WindowManager rather than in a view
 * hierarchy. loadAndShow checks readiness and the upId, recycles any earlier ad, then posts a task
 * through AppContext that creates a MimoNativeAd and requests one ad. On success the ad's view is
 * wrapped in a FloatAdView and added as an overlay at the shared static gravity. Failure,
 * impression, click and close are relayed to the MimoAdListener, and close also recycles.
 * mPendingLoad ties the posted task to the latest request, so recycle() or a newer loadAndShow
 * cancels it.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.mimo.sdk.floatad.FloatAdView;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.task.ExecutableTask;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.pojo.AdError;

public class FloatAd implements IAdWorker {
    private static final String TAG = "FloatAd";
    /**
     * Static, so shared by every FloatAd; it is read when a window is created, so setGravity
     * affects later windows while already added ones keep their position.
     */
    private static int sGravity = Gravity.TOP | Gravity.LEFT;

    private Context mContext;
    private IMimoNativeAd mMimoNativeAd;
    private MimoAdListener mListener;
    private FloatAdView mFloatView;
    private WindowManager mWindowManager;
    /**
     * Holds the task most recently posted by loadAndShow until it starts running; null when
     * nothing is pending.
     */
    private ExecutableTask mPendingLoad;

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

    @Override
    public void loadAndShow(final String upId) throws Exception {
        if (!PluginHelper.getInstance().isLoadSucceeded()) {
            throw new InterruptedException("Plugin hasn't been ready, please wait");
        }

        if (TextUtils.isEmpty(upId)) {
            throw new IllegalArgumentException("Illegal Argument : upId is empty");
        }

        try {
            // Cleanup errors are swallowed so that a failed teardown of the previous ad does not
            // block the new load.
            recycle();
        } catch (Exception e) {

        }

        final IMimoNativeAdListener listener = new IMimoNativeAdListener() {
            @Override
            public void onAdLoadFailed(IMimoNativeAd ad) {
                Logger.d(TAG, "onAdLoadFailed in");
                // Every failure is reported with the fixed ERROR_NO_AD name, whatever the actual
                // cause.
                mListener.onAdFailed(AdError.ERROR_NO_AD.name());
            }

            @Override
            public void onAdLoadSucceeded(IMimoNativeAd ad) {
                Logger.d(TAG, "Ad load success at upId:" + ad.getTagId());
                // Uses the callback's ad rather than the field; a null view shows nothing and
                // reports nothing.
                View view = ad.getView(null, 0, null);
                if (view != null) {
                    createSmallWindow(mContext, view);
                }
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
            public void onOtherEvent(int errorCode) {
            }
        };

        // Creation and loading are posted, so loadAndShow returns before mMimoNativeAd is set. Only
        // the latest posted load runs, and none after a recycle() in that gap.
        mPendingLoad = new ExecutableTask("", "") {
            @Override
            protected void execute() throws Exception {
                // Example: two quick loadAndShow calls post tasks A then B; when A runs,
                // mPendingLoad is B, so A returns and only B creates and loads an ad.
                if (mPendingLoad != this) {
                    return;
                }
                mPendingLoad = null;
                Logger.d(TAG, "SplashAd execute in");
                mMimoNativeAd = new MimoNativeAd(upId, "mimosdk_adfeedback",
                        listener);
                mMimoNativeAd.load(buildRequest(upId));
            }
        };
        AppContext.getInstance().post(mPendingLoad);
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
        Logger.d(TAG, "recycle in");
        // mWindowManager is set by createSmallWindow, which is also the only place mFloatView is
        // set, so whenever a floating view exists here a manager exists to remove it.
        mPendingLoad = null;
        if (mMimoNativeAd != null) {
            mMimoNativeAd.destroy();
            mMimoNativeAd = null;
        }
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }

    private AdRequest buildRequest(String upId) {
        AdRequest request = new AdRequest();
        request.upId = upId;
        request.adCount = 1;
        return request;
    }

    public void createSmallWindow(Context context, View view) {
        // Any earlier floating view is removed before it is replaced, so repeated successful loads
        // leave at most one overlay from this worker.
        WindowManager windowManager = getWindowManager(context);
        if (mFloatView != null) {
            windowManager.removeView(mFloatView);
        }
        mFloatView = new FloatAdView(context, view);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // 设置window type
        params.type = 1999;

        params.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        params.gravity = sGravity;

        // 设置x、y初始值（相对于gravity）
        params.x = 0;
        params.y = 0;

        // 设置悬浮窗口长宽数据
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The params are also set on the view itself before addView applies them to the new
        // window.
        mFloatView.setLayoutParams(params);

        // 动态添加View
        windowManager.addView(mFloatView, params);
    }

    /**
     * Affects every instance; takes Gravity flags such as the default TOP | LEFT, and the window's
     * x and y offsets of zero are measured from that edge.
     */
    public static void setGravity(int gravity) {
        sGravity = gravity;
    }

    private WindowManager getWindowManager(Context context) {
        // Looked up from the first context passed in and cached; later calls reuse it even when
        // given a different context.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
