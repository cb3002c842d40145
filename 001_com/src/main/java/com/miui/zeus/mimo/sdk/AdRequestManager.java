/*
 * Serves ad requests through one lazily created shared instance. startRequest checks connectivity
 * first. With no network it reports a "no network" failure to the request's callback; otherwise it
 * hands the request to an AdRequestDispatcher. requestAds instead runs a request directly against
 * the configured ad URL and returns the result to the caller.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public class AdRequestManager implements AdRequestService {
    private static final String TAG = "n2";
    private AdRequestDispatcher adRequester;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AdRequestManager instance = null;
    private AdRequestManager() {
        this.adRequester = new AdRequestDispatcher();
    }
    public static AdRequestService getInstance() {
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }
    @Override
    public void startRequest(UnionRequestInfo requestInfo) {
        Logger.debug(TAG, "startRequest");
        try {
            if (!NetworkUtils.isNetworkAvailable(SdkGlobals.getAppContext())) {
                Logger.error(TAG, "network is not accessible");
                AdErrorInfo error = new AdErrorInfo();
                error.setErrorMessage("no network");
                AdRequestCallback callback = requestInfo.request;
                if (callback != null) {
                    callback.onFailure(error);
                }
            } else {
                adRequester.submit(requestInfo);
            }
        } catch (Exception e) {
            // Exceptions from the network check or from submitting are only logged, so the
            // callback hears nothing of them.
            Logger.error(TAG, "getAdResponse exception:", e);
        }
    }

    /**
     * A new AdRequest per call, since AdRequest keeps the call's state in fields.
     */
    @Override
    public ApiResult<UnionAdResponse> requestAds(Context context, UnionRequestInfo requestInfo) {
        return new AdRequest(AdServerConfig.getAdUrl()).performRequest(context, requestInfo);
    }
}
