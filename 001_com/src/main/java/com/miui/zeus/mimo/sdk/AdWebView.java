package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.miui.zeus.landingpage.sdk.js.LPJsCallee;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public class AdWebView extends WebView {

    private AdDownloadJsCallee callee;

    public AdWebView(Context context) {
        super(context);
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public AdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds the landing-page JS bridge for the ad: a download the page starts keeps the ad for the
     * activate popup.
     */
    public void setAdInfo(BaseAdInfo adInfo) {
        callee = new AdDownloadJsCallee(getContext(), this, adInfo);
        addJavascriptInterface(callee, LPJsCallee.NAME);
    }

    /**
     * Calls onDestroy on the JS callee first, then destroys the WebView itself; use this in place
     * of destroy().
     */
    public void release() {
        if (callee != null) {
            callee.onDestroy();
        }
        destroy();
    }
}
