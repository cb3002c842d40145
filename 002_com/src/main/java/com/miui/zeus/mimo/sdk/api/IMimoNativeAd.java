/*
 * Declares the native ad handle callers use: load it with an UpdateRequest, get its view directly
 * or through a listener, read its refresh settings, then destroy it.
 */
package com.miui.zeus.mimo.sdk.api;

import android.view.View;

import com.xiaomi.ad.common.request.UpdateRequest;

public interface IMimoNativeAd {

    void load(UpdateRequest request);


    View getView(View view, int index);

    void getViewAsync(View view, int index, IAdViewGenerateListener listener);

    String getTagId();

    int getCirculationMaxTime(String tagId);

    long getGlobalRefreshInterval();

    void destroy();
}
