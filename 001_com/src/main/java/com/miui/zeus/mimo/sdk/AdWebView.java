package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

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
