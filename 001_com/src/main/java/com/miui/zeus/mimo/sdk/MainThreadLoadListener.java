/*
 * Request callback that NativeAdLoader.loadAd creates for each request; both outcomes are wrapped
 * in a task and passed to ThreadUtils.runOnMainThread, so the loader sees results only through
 * those posted tasks.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.List;

public class MainThreadLoadListener implements AdRequestCallback {
    public final NativeAdLoader loader;

    public MainThreadLoadListener(NativeAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onFailure(AdErrorInfo error) {
        ThreadUtils.runOnMainThread(new LoadFailedTask(this, error));
    }

    @Override
    public void onSuccess(List<BaseAdInfo> adInfos) {
        ThreadUtils.runOnMainThread(new LoadSuccessTask(this, adInfos));
    }
}
