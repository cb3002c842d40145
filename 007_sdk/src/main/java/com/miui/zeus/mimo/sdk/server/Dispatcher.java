/*
 * Runs ad requests on a shared cached thread pool with at most ten in flight and queues the rest
 * in arrival order. enqueue and onRequestFinished are synchronized and together maintain the
 * running and pending deques: a finished request is removed, and the oldest waiting one is moved
 * to running and started. Each worker gets the response from AdServerManager, turns the JSON ad
 * units into AdInfo objects that carry the response's refreshInterval and carouselLimit, and calls
 * one callback of the request, success or failure.
 */
package com.miui.zeus.mimo.sdk.server;

import android.content.Context;

import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.AdResponse;
import com.miui.zeus.mimo.sdk.server.http.HttpResult;
import com.miui.zeus.mimo.sdk.utils.AppUtils;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dispatcher {
    private static final String TAG = "Dispatcher";

    private static final String KEY_REFRESH_INTERVAL = "refreshInterval";
    private static final String KEY_CAROUSEL_LIMIT = "carouselLimit";

    /**
     * Cap on requests executing at once; later requests wait in pendingRequests.
     */
    private final int maxRunningRequests = 10;

    private final Deque<AdRequest> pendingRequests = new ArrayDeque<>();
    private final Deque<AdRequest> runningRequests = new ArrayDeque<>();

    /**
     * Read once, when the dispatcher is built, and passed to every server request.
     */
    private Context context = AppUtils.getContext();

    // 完成广告请求request
    public synchronized void enqueue(AdRequest adRequest) {
        // 判断当前运行中的请求数
        if (runningRequests.size() < maxRunningRequests) {
            // 加入运行队列
            runningRequests.add(adRequest);
            // 开始执行
            executeRequest(adRequest);
        } else {
            // 加入等待队列
            pendingRequests.add(adRequest);
        }
    }

    /**
     * Runs on a worker thread. Its finally block always frees the slot, so the next pending
     * request can start.
     */
    private void executeRequest(final AdRequest adRequest) {
        ThreadUtils.cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Set just before a callback is called, so an exception thrown by that callback
                // does not lead to a second, failure callback.
                boolean notified = false;
                try {
                    HttpResult<AdResponse> httpResult = AdServerManager.getInstance().request(context, adRequest);
                    // Success needs a non-null, successful result that has ads. A successful reply
                    // with no ads goes to the failure path.
                    if (httpResult != null && httpResult.isSuccessful() && httpResult.getResult().hasAds()) {
                        List<AdInfo> ads = parseAds(httpResult.getResult());
                        notified = true;
                        adRequest.callback.onSuccess(ads);
                    } else {
                        // A null result leaves the AdError at its default values.
                        AdError error = new AdError();
                        if (httpResult != null) {
                            // A non-zero server error code and its message are preferred;
                            // otherwise the transport error's code is used.
                            if (httpResult.getResult() != null && httpResult.getResult().getErrorCode() != 0) {
                                error.setErrorCode(httpResult.getResult().getErrorCode());
                                error.setErrorMessage(httpResult.getResult().getErrorMessage());
                            } else {
                                error.setErrorCode(httpResult.getError().getCode());
                            }
                        }
                        Logger.error(TAG, "request error errorCode=" + error.getErrorCode());
                        notified = true;
                        adRequest.callback.onFailure(error);
                    }
                } catch (Exception e) {
                    AdError error = new AdError();
                    error.setErrorMessage("Dispatcher request exception");
                    // Reached when the exception came before any callback, for example while
                    // parsing ads.
                    if (!notified) {
                        adRequest.callback.onFailure(error);
                    }
                    Logger.error(TAG, "execute exception:" + e.getMessage());
                } finally {
                    // Without this step a failed request would keep its slot, and once ten were
                    // lost no pending request would ever run.
                    onRequestFinished(adRequest);
                }
            }
        });
    }

    /**
     * Returns an empty list for a null response or one without ads. An ad unit whose getJSONObject
     * call throws JSONException is skipped, and the rest are still returned.
     */
    private List<AdInfo> parseAds(AdResponse adResponse) {
        List<AdInfo> ads = new ArrayList<>();
        if (adResponse == null || !adResponse.hasAds()) {
            return ads;
        }

        JSONArray adUnits = adResponse.getAdUnits();
        JSONObject adSdkInfo = adResponse.getAdSdkInfo();
        for (int i = 0; i < adUnits.length(); i++) {
            try {
                JSONObject object = adUnits.getJSONObject(i);
                AdInfo adInfo = GsonHolder.getGson().fromJson(object.toString(), AdInfo.class);
                // add adSdkInfo
                applyAdSdkInfo(adSdkInfo, adInfo);
                ads.add(adInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ads;
    }

    private void applyAdSdkInfo(JSONObject adSdkInfo, AdInfo adInfo) {
        if (adSdkInfo == null || adInfo == null) {
            return;
        }

        try {
            // optLong and optInt return 0 when the key is missing, so an adSdkInfo without these
            // keys sets both values to 0.
            long refreshInterval = adSdkInfo.optLong(KEY_REFRESH_INTERVAL);
            int carouselLimit = adSdkInfo.optInt(KEY_CAROUSEL_LIMIT);
            adInfo.setRefreshInterval(refreshInterval);
            adInfo.setCarouselLimit(carouselLimit);
        } catch (Exception e) {
            Logger.error(TAG, "addAdSdkInfo e : ", e);
        }
    }

    /**
     * Synchronized with enqueue, so the size checks and promotions see consistent deques. Example:
     * with 10 running and 3 pending, one finishes, leaving 9 running; one is promoted, giving 10
     * running and 2 pending.
     */
    private synchronized void onRequestFinished(AdRequest call) {
        // 从运行队列中移除
        runningRequests.remove(call);
        // 等待队列不为空
        if (pendingRequests.size() > 0) {
            // 从等待队列中获取请求
            AdRequest waiting = pendingRequests.poll();
            // 放入运行队列
            runningRequests.add(waiting);
            // 运行请求
            executeRequest(waiting);
        }
    }
}
