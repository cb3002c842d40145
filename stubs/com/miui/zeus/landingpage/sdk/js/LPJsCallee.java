/*
 * Stand-in for the landing-page SDK's JS bridge object, which is not to be had here: a page calls
 * downloadStart(url) when it starts an app download, and the stand-in hands the URL to the app
 * that views it (browser or market).
 */
package com.miui.zeus.landingpage.sdk.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class LPJsCallee {
    /**
     * The name a page reaches the bridge under (window.LPJsCallee).
     */
    public static final String NAME = "LPJsCallee";

    protected Context mContext;
    protected WebView mWebView;

    public LPJsCallee(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    @JavascriptInterface
    public void downloadStart(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception ignored) {
            // no app views the URL
        }
    }

    public void onDestroy() {
        mWebView = null;
    }
}
