/*
 * Loads a single template ad and later renders it into a container. load checks the SDK init
 * state, then requests one ad through AdRequestManager. On success it keeps the first ad, may pass
 * DSP weights to a mediation listener by reflection, and reports onAdLoaded. show needs the same
 * init state plus a loaded ad, and hands the ad to a TemplateAdRenderer that is created on demand.
 * Callers must wait for onAdLoaded before show, otherwise show fails with ERROR_2002.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class TemplateAdLoader {
    private static final String TAG = "o0";
    private BaseAdInfo adInfo;

    private TemplateAd.TemplateAdLoadListener adLoadListener;
    private TemplateAd.TemplateAdInteractionListener adInteractionListener;

    private TemplateAdRenderer templateAdShower;

    /**
     * The renderer is created here if the SDK was initialized successfully, otherwise on the first
     * show. show and destroy recheck the init state before using it.
     */
    public TemplateAdLoader() {
        if (MimoSdk.isHasInit() && MimoSdk.isInitSuccess()) {
            templateAdShower = new TemplateAdRenderer();
        }
    }

    /**
     * 兼容聚合：MediationTemplateAdLoadListener 的 setDspWeight 需要兼容
     *
     */
    private void callBackDataToMediation(BaseAdInfo adInfo) {
        // Without DSP weight data there is nothing to forward, so the reflective call is skipped.
        if (adInfo.getDspWeight() == null) {
            Logger.debug(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }

        try {
            // Only listener classes whose name contains the adapter name get the weights.
            // Reflection lets this work without a compile-time dependency on the mediation
            // library, and any failure is logged at debug level and otherwise ignored.
            if (adLoadListener.getClass().toString().contains("MiMoAdTemplateAdapter")) {
                Class mediationTemplateAdLoadListener = Class.forName("com.xiaomi.ad.mediation.mimo.MediationTemplateAdLoadListener");
                Method method = mediationTemplateAdLoadListener.getMethod("setDspWeight", JSONArray.class);
                method.setAccessible(true);
                method.invoke(adLoadListener, adInfo.getDspWeight());
            }
        } catch (Exception e) {
            Logger.debug(TAG, "callBackDataToMediation:", e);
        }
    }

    private void handleAdRequestSuccess(BaseAdInfo adInfo) {
        Logger.debug(TAG, "handleAdRequestSuccess");
        // Stored ad is what show later renders; a new successful load replaces it.
        this.adInfo = adInfo;

        if (adLoadListener != null) {
            adLoadListener.onAdLoaded();
        }
    }

    private void notifyLoadFailed(AdErrorInfo error) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + error.getErrorCode()+",error.msg="+error.getErrorMessage());

        if (adLoadListener != null) {
            adLoadListener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The listener is stored before the init checks, so even init failures are reported to it.
     */
    public void load(String upId, TemplateAd.TemplateAdLoadListener adLoadListener) {
        Logger.debug(TAG, "load");
        this.adLoadListener = adLoadListener;

        if (!MimoSdk.isHasInit()) {
            // "Not initialised" (ERROR_1001) is checked before "init failed" (ERROR_1002), so a
            // missing init always reports 1001.
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1001));
            return;
        }

        if (!MimoSdk.isInitSuccess()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1002));
            return;
        }

        final UnionRequestInfo unionRequestInfo = new UnionRequestInfo();
        // Requests exactly one ad. The request type is the string "0".
        unionRequestInfo.adCount = 1;
        unionRequestInfo.upId = upId;
        unionRequestInfo.unionSdkRequestType = String.valueOf(0);
        unionRequestInfo.request = new AdRequestCallback() {
            @Override
            public void onSuccess(List<BaseAdInfo> baseAdInfos) {
                // A null or empty list and a null first element both count as no ad (ERROR_2001).
                // Entries after the first are ignored.
                if (null != baseAdInfos && baseAdInfos.size() > 0) {
                    BaseAdInfo adInfo = baseAdInfos.get(0);
                    if (adInfo == null) {
                        notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                        return;
                    }
                    Logger.debug(getTag(), "onLoad() onSuccess()");
                    // Weights are forwarded before onAdLoaded, so a mediation listener has them
                    // when the load callback arrives.
                    callBackDataToMediation(adInfo);
                    handleAdRequestSuccess(adInfo);
                } else {
                    notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                }
            }

            @Override
            public void onFailure(AdErrorInfo error) {
                Logger.error(getTag(), "loadAndShow onFailure errorCode=" + error.getErrorCode());
                notifyLoadFailed(error);
            }
        };
        AdRequestManager.getInstance().startRequest(unionRequestInfo);
    }

    public void show(ViewGroup container, TemplateAd.TemplateAdInteractionListener interactionListener) {
        Logger.debug(TAG, "show");
        // Checks run in the same order as in load, then a loaded ad is required; each failure goes
        // to onAdRenderFailed only when a listener is given.
        if (!MimoSdk.isHasInit()) {
            if (interactionListener != null) {
                MimoAdError error = MimoAdError.ERROR_1001;
                interactionListener.onAdRenderFailed(error.ERROR_CODE, error.ERROR_MSG);
            }
            return;
        }

        if (!MimoSdk.isInitSuccess()) {
            if (interactionListener != null) {
                MimoAdError error = MimoAdError.ERROR_1002;
                interactionListener.onAdRenderFailed(error.ERROR_CODE, error.ERROR_MSG);
            }
            return;
        }

        if (adInfo == null) {
            if (interactionListener != null) {
                MimoAdError error = MimoAdError.ERROR_2002;
                interactionListener.onAdRenderFailed(error.ERROR_CODE, error.ERROR_MSG);
            }
            return;
        }

        this.adInteractionListener = interactionListener;
        // Covers the case where the constructor ran before the SDK had initialised successfully.
        if (templateAdShower == null) {
            templateAdShower = new TemplateAdRenderer();
        }
        templateAdShower.showAd(adInfo, container, interactionListener);
    }

    public void destroy() {
        // Does nothing unless the SDK has initialised successfully. If show was never called, the
        // renderer may not exist, hence the null check.
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        Logger.debug(TAG, "destroy");
        if (templateAdShower != null) {
            templateAdShower.destroy();
        }
    }
}
