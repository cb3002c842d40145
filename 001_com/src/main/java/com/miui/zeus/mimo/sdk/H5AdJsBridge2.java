/*
 * Turns the JavaScript calls of the template page into calls on the one TemplateActionListener
 * given at construction. The bridge holds no other state. Each call only logs and posts a Runnable
 * that invokes the matching listener method.
 */
package com.miui.zeus.mimo.sdk;

import android.webkit.JavascriptInterface;

/**
 * The template page's JS interface "JSHandler". The page calls it on the WebView's bridge thread;
 * each call reaches the renderer's listener on the main thread. onClick carries a ClickAreaType tag.
 */
public class H5AdJsBridge2 {
    private static final String TAG = "d5";
    /**
     * Not checked for null here. It is first used inside the posted Runnable, so a null listener
     * fails only when that Runnable runs.
     */
    private TemplateAdRenderer.TemplateActionListener listener;

    public H5AdJsBridge2(TemplateAdRenderer.TemplateActionListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onClose() {
        Logger.debug(TAG, "H5 ad onClose");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onDismissed();
            }
        });
    }

    @JavascriptInterface
    public void onClick(final String data) {
        Logger.debug(TAG, "H5 ad onClick");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onAreaClick(data);
            }
        });
    }

    @JavascriptInterface
    public void clickAppPrivacy() {
        Logger.debug(TAG, "H5 ad clickAppPrivacy");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onPrivacyClicked();
            }
        });
    }

    @JavascriptInterface
    public void clickAppPermission() {
        Logger.debug(TAG, "H5 ad clickAppPermission");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onPermissionClicked();
            }
        });
    }
}
