/*
 * Frames a WebView that fills this layout, loads template ad HTML into it, and exposes an
 * H5AdJsBridge2 to the page as JSHandler. setTemplateUIControllerAdListener must come before
 * loadTemplate, because the bridge captures the listener when it is created. Detaching from the
 * window destroys the WebView, and the next loadTemplate builds and adds a new one.
 */
package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

/**
 * 该类仅用于承载模板广告的容器类，仅用于sdk内部
 */
public class TemplateWebContainer extends EventRecordFrameLayout {
    private static final String TAG = TemplateWebContainer.class.getSimpleName();
    private WebView webView;
    private H5AdJsBridge2 jsBridge;
    private TemplateAdRenderer.TemplateActionListener templateListener;

    public TemplateWebContainer(Context context) {
        super(context);
        initWebView(context);
    }

    public TemplateWebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public TemplateWebContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        // Uses the application context so the WebView does not hold a reference to the activity
        // this layout lives in.
        webView = new WebView(context.getApplicationContext());
        // Color 0 makes the WebView transparent, so the container shows through behind the
        // template.
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later, the request-based overload's super call forwards main-frame
                // errors to this method, so the version check keeps each error from being logged
                // twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        Logger.error(TAG, String.format("onReceivedError failingUrl : %s, errorCode : %s,   errorMessage : %s",
                                failingUrl, errorCode, description));
                    } catch (Exception ignore) {
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The try block keeps any exception thrown while building the log message from
                // escaping the WebView callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Logger.error(TAG, String.format("onReceivedHttpError failingUrl : %s, errorCode : %s,  errorMessage : %s",
                                request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase()));
                    } catch (Exception ignore) {
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures are logged; errors for sub-resources of the page are
                // passed over.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                    try {
                        Logger.error(TAG, String.format("onReceivedError failingUrl : %s, errorCode : %s,   errorMessage : %s",
                                request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString()));
                    } catch (Exception ignore) {
                    }
                }
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript must be on for the page to call JSHandler. File access is allowed, and mixed
        // content is blocked from LOLLIPOP on, where the setting exists.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置模板广告子View事件监听
     */
    public void setTemplateUIControllerAdListener(TemplateAdRenderer.TemplateActionListener listener) {
        templateListener = listener;
    }

    /**
     * 加载模板广告
     */
    public void loadTemplate(String htmlContent) {
        if (TextUtils.isEmpty(htmlContent)) {
            return;
        }
        // A fresh bridge is made for every load, so a listener set after this point does not reach
        // the current page.
        jsBridge = new H5AdJsBridge2(templateListener);
        if (webView == null) {
            // Runs after a detach has destroyed the WebView; initWebView also adds the new view
            // back into this layout.
            initWebView(getContext());
        }
        // Makes sure WebView timers run. WebView timers are process-wide, so they are shared
        // with other WebViews.
        webView.resumeTimers();
        // These three names are removed before the single JSHandler interface is added, so only
        // JSHandler remains exposed under the names handled here.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.addJavascriptInterface(jsBridge, "JSHandler");
        // With a null base URL, the HTML string is loaded directly as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAllViews();
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        jsBridge = null;
    }
}
