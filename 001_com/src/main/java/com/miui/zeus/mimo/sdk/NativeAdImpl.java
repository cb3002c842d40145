package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

/**
 * The NativeAdData the loader builds: it alone sets the ad behind the host-facing getters.
 */
public class NativeAdImpl extends NativeAdData {

    public void setAdInfo(BaseAdInfo adInfo) {
        mAdInfo = adInfo;
    }
}
