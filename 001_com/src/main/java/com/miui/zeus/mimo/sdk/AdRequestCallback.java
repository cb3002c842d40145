package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.List;

/**
 * Result of one ad request, called on the request's worker thread: exactly one of the two.
 */
public interface AdRequestCallback {
    void onSuccess(List<BaseAdInfo> adInfos);

    void onFailure(AdErrorInfo error);
}
