package com.miui.zeus.mimo.sdk;

import android.webkit.JavascriptInterface;

public class H5AdJsBridge {
    private static final String TAG = "d5";

    @JavascriptInterface
    public void onClose() {
        Logger.debug(TAG, "H5 ad onClose");
    }

    @JavascriptInterface
    public void onClick(String data) {
        Logger.debug(TAG, "H5 ad onClick");
    }

    @JavascriptInterface
    public void clickAppPrivacy() {
        Logger.debug(TAG, "H5 ad clickAppPrivacy");
    }

    @JavascriptInterface
    public void clickAppPermission() {
        Logger.debug(TAG, "H5 ad clickAppPermission");
    }
}
