package com.miui.zeus.mimo.sdk;

import android.content.Context;

/**
 * What AdRequestManager.getInstance() offers: startRequest queues a request and answers through
 * its callback; requestAds performs one request against the ad server, blocking.
 */
public interface AdRequestService {
    void startRequest(UnionRequestInfo requestInfo);

    ApiResult<UnionAdResponse> requestAds(Context context, UnionRequestInfo requestInfo);
}
