/*
 * Loads one native ad and reports it to a NativeAd.NativeAdLoadListener. loadAd stores the
 * listener, checks SDK init and submits a one-ad request to AdRequestManager with a
 * MainThreadLoadListener, whose posted tasks come back through dispatchAdList or
 * dispatchLoadFailed. handleAdList keeps the first ad, passes its DSP weight array to a mediation
 * listener, gives the ad to the NativeAdClickBinder and wraps it in a NativeAdImpl.
 * bindInteraction and destroy then work on that same binder.
 */
package com.miui.zeus.mimo.sdk;

import android.view.View;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class NativeAdLoader {
    private static final String TAG = "y";
    private NativeAdClickBinder agent;
    private NativeAd.NativeAdLoadListener listener;

    public NativeAdLoader() {
        // When the SDK is not initialized, agent stays null here; handleAdList creates it later if
        // a load succeeds.
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        agent = new NativeAdClickBinder();
    }

    private void handleAdList(List<BaseAdInfo> adList) {
        //判空处理
        if (adList == null || adList.size() <= 0) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
            return;
        }
        //取第一条
        BaseAdInfo ad = adList.get(0);
        if (ad == null) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
            return;
        }
        //mediation
        notifyMediation(ad);
        if (agent == null) {
            agent = new NativeAdClickBinder();
        }
        agent.setAdInfo(ad);

        //拼出NativeAd
        NativeAdImpl nativeAd = new NativeAdImpl();
        nativeAd.setAdInfo(ad);
        if (listener != null) {
            listener.onAdLoadSuccess(nativeAd);
        }
    }

    private void notifyMediation(BaseAdInfo ad) {
        JSONArray jsonArray = ad.getDspWeight();
        if (jsonArray == null) {
            Logger.w(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }

        try {
            // Only listeners whose class name contains this marker get the weights, through
            // setDspWeight looked up on the named mediation class; a reflection failure, or a null
            // listener, is just logged.
            if (listener.getClass().toString().contains("MiMoAdFeedAdapter")) {
                Class clz = Class.forName("com.xiaomi.ad.mediation.mimo.MediationFeedAdLoadListener");
                Method method = clz.getMethod("setDspWeight", JSONArray.class);
                method.setAccessible(true);
                method.invoke(listener, jsonArray);
            }
        } catch (Exception e) {
            Logger.e(TAG, "callBackDataToMediation:", e);
        }
    }

    private void notifyLoadFailed(AdErrorInfo errorInfo) {
        Logger.d(TAG, "notifyLoadFailederrorCode=" + errorInfo.getErrorCode() + ",errorMsg=" + errorInfo.getErrorMessage());
        if (listener != null) {
            listener.onAdLoadFailed(errorInfo.getErrorCode(), errorInfo.getErrorMessage());
        }
    }

    /**
     * Static entry points used by LoadFailedTask and LoadSuccessTask; they only forward to the
     * private handlers.
     */
    public static void dispatchLoadFailed(NativeAdLoader loader, AdErrorInfo error){
        loader.notifyLoadFailed(error);
    }

    public static void dispatchAdList(NativeAdLoader loader, List adList) {
        loader.handleAdList(adList);
    }

    public void bindInteraction(View container, NativeAd.NativeAdInteractionListener listener) {
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        this.agent.bindAdView(container, listener);
    }

    public void loadAd(String upId, NativeAd.NativeAdLoadListener listener) {
        // Stored before the init checks so ERROR_1001 and ERROR_1002 still reach the caller; a
        // later loadAd replaces it, so pending results go to the newest listener.
        this.listener = listener;

        if (!MimoSdk.isHasInit()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1001));
            return;
        }

        if (!MimoSdk.isInitSuccess()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1002));
            return;
        }

        UnionRequestInfo requestInfo = new UnionRequestInfo();
        // One ad is requested, matching handleAdList, which reads only index 0.
        requestInfo.adCount = 1;
        requestInfo.upId = upId;
        // 请求的 SDK 类型标识
        requestInfo.unionSdkRequestType = String.valueOf(1);
        requestInfo.request = new MainThreadLoadListener(this);
        AdRequestManager.getInstance().startRequest(requestInfo);
    }

    /**
     * Releases the binder only after successful init; the stored load listener is kept.
     */
    public void destroy() {
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        if (agent != null) {
            agent.release();
        }
    }
}
