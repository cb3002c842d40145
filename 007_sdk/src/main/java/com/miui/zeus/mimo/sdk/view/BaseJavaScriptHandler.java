/*
 * Exposes onClose and onClick to page JavaScript through the JavascriptInterface annotation; each
 * call only writes a debug log line.
 */
package com.miui.zeus.mimo.sdk.view;

import android.webkit.JavascriptInterface;

import com.miui.zeus.mimo.sdk.utils.Logger;

public class BaseJavaScriptHandler {

    private static final String TAG = "BaseJavaScriptHandler";

    @JavascriptInterface
    public void onClose() {
        Logger.debug(TAG, "H5 ad onClose");
    }

    @JavascriptInterface
    public void onClick() {
        Logger.debug(TAG, "H5 ad onClick");
    }
}
