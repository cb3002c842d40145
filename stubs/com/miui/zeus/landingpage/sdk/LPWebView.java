/*
 * Stand-in for the landing-page SDK's web view, which is not to be had here: a plain WebView.
 */
package com.miui.zeus.landingpage.sdk;

import android.content.Context;
import android.webkit.WebView;

public class LPWebView extends WebView {
    public LPWebView(Context context) {
        super(context);
    }
}
