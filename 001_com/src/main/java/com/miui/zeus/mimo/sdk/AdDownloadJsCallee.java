/*
 * JavaScript bridge for an ad landing page: when the page starts a download, the base bridge
 * handles it first, then the value from the ad's cloneByJson, stamped with the start time, goes to
 * the activate-popup manager.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.miui.zeus.landingpage.sdk.js.LPJsCallee;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public class AdDownloadJsCallee extends LPJsCallee {
    private BaseAdInfo adInfo;

    public AdDownloadJsCallee(Context context, WebView webView, BaseAdInfo adInfo) {
        super(context, webView);
        this.adInfo = adInfo;
    }

    private BaseAdInfo cloneAdInfo(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        return adInfo.cloneByJson();
    }

    @Override
    public void downloadStart(String url) {
        super.downloadStart(url);
        // The held ad is never stamped, only the value cloneByJson returns; with a null ad, null
        // is passed on.
        BaseAdInfo cloneAdInfo = cloneAdInfo(adInfo);
        if (cloneAdInfo != null) {
            cloneAdInfo.setDownloadStartTime(System.currentTimeMillis());
        }
        PopupActivateManager.getInstance().putAdInfo(cloneAdInfo);
    }
}
