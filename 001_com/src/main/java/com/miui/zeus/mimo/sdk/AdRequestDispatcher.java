/*
 * Runs ad requests with at most 20 in flight and gives each caller either a parsed ad list or an
 * error. submit either puts a request in runningQueue and starts it on ThreadUtils.cachedExecutor,
 * or parks it in pendingQueue. When a running request ends, onRequestFinished removes it and
 * starts the oldest pending one. Both queues are changed only inside the synchronized submit and
 * onRequestFinished, so the instance lock guards them. On success, values from the response's
 * extra info are copied onto each ad before the listener receives the list.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;

public class AdRequestDispatcher {

    private static final String TAG = "r1";

    /**
     * A server reply with code 300255 reaches the caller as code 2002, with a message about the
     * access method chosen by the request type.
     */
    public static final int ERROR_CODE_SPECIAL = 300255;
    public static final int ERROR_CODE_REQUEST_FAILED = 2002;

    private static final String REFRESH_INTERVAL_KEY = "refreshInterval";
    private static final String CAROUSEL_LIMIT_KEY = "carouselLimit";

    /**
     * Caps runningQueue, so the twenty-first request submitted while twenty are running waits in
     * pendingQueue.
     */
    private final int maxConcurrent = 20;
    private final Deque<UnionRequestInfo> pendingQueue = new ArrayDeque<>();
    private final Deque<UnionRequestInfo> runningQueue = new ArrayDeque<>();

    /**
     * Runs one request on the cached executor. If the caller's listener is set, it gets exactly
     * one of onSuccess or onFailure. The finally block frees the slot even when the request
     * throws.
     */
    private void dispatchRequest(UnionRequestInfo request) {
        ThreadUtils.cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean notified = false;
                try {
                    ApiResult<UnionAdResponse> response = AdRequestManager.getInstance().requestAds(SdkGlobals.getAppContext(), request);
                    // Success needs a non-null result, isSuccess true and hasAds true. Any other
                    // outcome goes to the failure branch.
                    if (response != null && response.isSuccess() && response.getData().hasAds()) {
                        List<BaseAdInfo> adlist = parseAdList(response.getData());
                        if (request.request != null) {
                            notified = true;
                            request.request.onSuccess(adlist);
                        }
                    } else {
                        AdErrorInfo errorInfo = new AdErrorInfo();
                        // A non-zero server code takes priority. Without one, the code is the
                        // value of the ApiResult error. A null response keeps the default of -1
                        // and an empty message.
                        if (response!=null){
                            if(response.getData() != null && response.getData().getErrorCode() != 0) {
                                int errorCode = response.getData().getErrorCode();
                                String errorMessage = response.getData().getErrorMessage();
                                if (errorCode == ERROR_CODE_SPECIAL) {
                                    errorInfo.setErrorCode(ERROR_CODE_REQUEST_FAILED);
                                    errorInfo.setErrorMessage(buildAccessErrorMessage(request.upId, request.unionSdkRequestType));
                                } else {
                                    errorInfo.setErrorCode(errorCode);
                                    errorInfo.setErrorMessage(errorMessage);
                                }
                                Logger.error(TAG, "request error errorCode=" + errorCode);
                            } else {
                                errorInfo.setErrorCode(response.getError().value());
                                Logger.error(TAG, "request error errorCode=" + errorInfo.getErrorCode());
                            }
                        } else {
                            Logger.error(TAG, "request error errorCode=" + errorInfo.getErrorCode());
                        }
                        if (request.request != null) {
                            notified = true;
                            request.request.onFailure(errorInfo);
                        }
                    }
                } catch (Exception e) {
                    AdErrorInfo errorInfo = new AdErrorInfo();
                    errorInfo.setErrorMessage(AdErrorInfo.MESSAGE_REQUEST_EXCEPTION);
                    // notified stops a second callback when the listener itself threw. If
                    // onSuccess throws, the caller does not also get onFailure.
                    if (request.request != null && !notified) {
                        request.request.onFailure(errorInfo);
                    }
                    Logger.error(TAG, "execute exception:", e);
                } finally {
                    onRequestFinished(request);
                }
            }
        });
    }

    /**
     * Type "0" yields the template message and "1" the native message. Any other value, including
     * null, yields the generic text.
     */
    private String buildAccessErrorMessage(String upId, String unionSdkRequestType) {
        if(TextUtils.equals(unionSdkRequestType, String.valueOf(0))) {
            return "Currently used upId: " + upId + " not a template type ad, please use the correct access method";
        } else if(TextUtils.equals(unionSdkRequestType, String.valueOf(1))) {
            return "Currently used upId: " + upId + " not a native type ad, please use the correct access method";
        } else {
            return "Please use the correct access method";
        }
    }

    private List<BaseAdInfo> parseAdList(UnionAdResponse response) {
        List<BaseAdInfo> adInfos = new ArrayList<>();
        if (response != null && response.hasAds()) {
            List<BaseAdInfo> adDataList = response.getAdInfos();
            JSONObject extObject = response.getExtraInfo();
            // An ad whose processing throws is logged and left out, so the returned list can be
            // shorter than the response's list.
            for (int i=0;i<adDataList.size();i++) {
                try {
                    BaseAdInfo adInfo = adDataList.get(i);
                    applyAdSdkInfo(extObject, adInfo);
                    adInfos.add(adInfo);
                } catch (Exception e) {
                    Logger.error(TAG, "parseResponse Exception e:", e);
                }
            }
        }
        return adInfos;
    }

    private void applyAdSdkInfo(JSONObject extObject, BaseAdInfo adInfo) {
        if(extObject == null || adInfo == null) {
            return;
        }
        try {
            // optLong and optInt return 0 for missing keys, so an extra-info object without these
            // keys sets both values to 0.
            long refreshInterval = extObject.optLong(REFRESH_INTERVAL_KEY);
            int carouselLimit = extObject.optInt(CAROUSEL_LIMIT_KEY);
            adInfo.setRefreshInterval(refreshInterval);
            adInfo.setCirculationMaxTime(carouselLimit);
        } catch (Exception e) {
            Logger.error(TAG, "addAdSdkInfo e : ", e);
        }
    }

    /**
     * The next pending request is started while the lock is still held, so a concurrent submit
     * cannot overtake it. dispatchRequest only posts work to the executor, so this does not
     * recurse on the current stack.
     */
    private synchronized void onRequestFinished(UnionRequestInfo request) {
        runningQueue.remove(request);
        if (pendingQueue.size() > 0) {
            UnionRequestInfo next = pendingQueue.poll();
            runningQueue.add(next);
            dispatchRequest(next);
        }
    }

    public synchronized void submit(UnionRequestInfo request) {
        // Below the cap a request starts at once. At the cap it waits in first-in, first-out
        // order.
        if (runningQueue.size() < maxConcurrent) {
            runningQueue.add(request);
            dispatchRequest(request);
        } else {
            pendingQueue.add(request);
        }
    }
}
