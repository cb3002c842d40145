/*
 * Shows an ad's landing page in a web view and routes navigation away from it. onCreate wires the
 * header buttons and passes the launch intent to handleIntent. handleIntent looks up the ad by its
 * identify_id in AdInfoCache, builds the event tracker from the config extra, and calls loadPage
 * with load_url or the ad's landing page URL. loadPage puts a new web view in the container: an
 * LPWebView for landing-page URLs, an AdWebView otherwise. Its clients open non-HTTP links
 * externally, hand links of the other page kind to a new instance of this activity, and report
 * main-frame load errors.
 */
package com.miui.zeus.mimo.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.landingpage.sdk.LPWebView;
import com.miui.zeus.mimo.sdk.AdEventTracker;
import com.miui.zeus.mimo.sdk.UrlUtils;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.AdWebView;
import com.miui.zeus.mimo.sdk.ExecutorHolder;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.BaseActivity;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.AdInfoCache;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {


    private static final String TAG = WebViewActivity.class.getSimpleName();
    private static final String DEFAULT_BROWSER_PACKAGE = "com.android.browser";
    private static final String DEFAULT_BROWSER_ACTIVITY = "com.android.browser.BrowserActivity";

    private FrameLayout webContainer;
    private WebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    /**
     * Created in handleIntent before any page loads, so the web view callbacks that reach it
     * through reportLaunchFail do not see it null.
     */
    private AdEventTracker<BaseAdInfo> landingHelper;


    /**
     * Resolved from AdInfoCache by identifyId; a null result makes the activity finish before
     * anything loads.
     */
    private BaseAdInfo adInfo;
    /**
     * Cache key passed on unchanged to each new instance started for a cross-kind link.
     */
    private String identifyId;
    /**
     * Set only by loadPage, so it holds the URL the current web view was created for, not the page
     * it has since navigated to; shouldOverrideUrlLoading compares links against it.
     */
    private String currentUrl;

    private AdWebView createWebView() {
        AdWebView newWebView = new AdWebView(getApplicationContext());
        newWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        newWebView.setScrollBarSize(SystemInfoUtils.dpToPx(this, 3.0f));
        newWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        newWebView.setVerticalScrollBarEnabled(true);
        // Only the AdWebView gets the ad info and the download listener; landing-page views get
        // neither.
        newWebView.setAdInfo(adInfo);
        newWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.info(TAG, "download find! url is ", url);
                try {
                    // Downloads are handed to a browser activity instead of being fetched here. If
                    // no browser resolves, the fixed default package and activity are used; if
                    // that activity is not installed, startActivity throws and the exception is
                    // only logged.
                    ActivityInfo browserInfo = findDefaultBrowser(WebViewActivity.this);
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    String browserPackage = DEFAULT_BROWSER_PACKAGE;
                    if (browserInfo != null) {
                        browserPackage = browserInfo.packageName;
                    }
                    String browserActivity = DEFAULT_BROWSER_ACTIVITY;
                    if (browserInfo != null) {
                        browserActivity = browserInfo.name;
                    }
                    downloadIntent.setClassName(browserPackage, browserActivity);
                    downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(downloadIntent);
                } catch (Exception e) {
                    Logger.error(TAG, "onDownloadStart e : ", e);
                }
            }
        });
        return newWebView;
    }

    private LPWebView createLandingPageView() {
        LPWebView lpWebView = new LPWebView(getApplicationContext());
        lpWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        lpWebView.setScrollBarSize(SystemInfoUtils.dpToPx(this, 3.0f));
        lpWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        lpWebView.setVerticalScrollBarEnabled(true);
        return lpWebView;
    }

    /**
     * finish() does not end onCreate, so each failure path returns here to keep the rest from
     * running without ad info.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        identifyId = intent.getStringExtra("identify_id");
        adInfo = AdInfoCache.getAdInfo(identifyId);
        if (adInfo == null) {
            finish();
            return;
        }
        initLandingHelper(intent.getStringExtra("config"));
        String loadUrl = intent.getStringExtra("load_url");
        // An empty or missing load_url falls back to the ad's own landing page, which is how the
        // first instance starts; instances started from shouldOverrideUrlLoading carry the clicked
        // URL.
        if (!TextUtils.isEmpty(loadUrl)) {
            loadPage(loadUrl);
        } else {
            loadPage(adInfo.getLandingPageUrl());
        }
    }

    private void initLandingHelper(String mimoConfig) {
        landingHelper = new AdEventTracker<>(this, mimoConfig);
    }

    /**
     * Returns the first activity that handles a VIEW of a bare http URL in the browser category.
     * Returns null if none resolves, if its package or class name is empty, or if the query
     * throws.
     */
    private ActivityInfo findDefaultBrowser(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_APP_BROWSER);
            Uri content_url = Uri.parse("http://");
            intent.setDataAndType(content_url, null);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);//获取手持机中所有的浏览器信息
            if (list.size() > 0) {
                ActivityInfo info = list.get(0).activityInfo;
                if (info == null) {
                    return null;
                }
                if (TextUtils.isEmpty(info.packageName)) {
                    return null;
                }

                if (TextUtils.isEmpty(info.name)) {
                    return null;
                }
                Logger.info(TAG, "browser is ", info.packageName, ", ", info.name);
                return info;
            }
        } catch (Exception e) {
            Logger.error(TAG, "getDefaultBrowserInfo e : ", e);
        }
        return null;
    }

    /**
     * Runs on the background executor so the report does not block the UI thread; adInfo is read
     * when the task runs, and a missing ad sends a null passback.
     */
    private void reportLaunchFail() {
        ExecutorHolder.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                landingHelper.reportEvent(AdEvent.APP_H5_LAUNCH_FAIL, adInfo == null ? null : adInfo.getAdPassBack());
            }
        });
    }

    /**
     * History belongs to the current web view only. loadPage builds a new view each time, so going
     * back never returns to a page loaded by an earlier loadPage call.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId("mimo_view_webview"));

        titleView = (TextView) findViewById(ResourceUtils.getViewId("mimo_webview_header_title"));
        webContainer = (FrameLayout) findViewById(ResourceUtils.getViewId("mimo_webView_container"));

        backButton = (ImageView) findViewById(ResourceUtils.getViewId("mimo_webview_iv_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        closeButton = (ImageView) findViewById(ResourceUtils.getViewId("mimo_webview_iv_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        handleIntent(intent);
    }

    /**
     * Public and callable more than once: each call empties the container and loads url into a
     * newly built view.
     */
    public void loadPage(String url) {
        webContainer.removeAllViews();
        currentUrl = url;
        if (UrlUtils.isLandingPageUrl(url)) {
            webView = createLandingPageView();
        } else {
            webView = createWebView();
        }
        webContainer.addView(webView);

        // resumeTimers acts on all web views in the process, restarting JavaScript timers that
        // another view may have paused.
        webView.resumeTimers();
        webView.setBackground(new ColorDrawable(0xffffffff));
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Pins the text scale at 100 percent so the system font-size setting does not resize page
        // text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setAllowFileAccess(true);
        // The setting exists from API 21; with NEVER_ALLOW a secure page cannot load insecure
        // subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info(TAG, "shouldOverrideUrlLoading : url ", url);
                // A URL without an http or https prefix, such as a custom-scheme deep link, is
                // handed to the system. True is returned even if no app accepts it, so the web
                // view never tries to load it.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(deepLinkIntent);
                    } catch (Exception e) {
                        Logger.error(TAG, "shouldOverrideUrlLoading e : ", e);
                    }
                    return true;
                }
                // Switching between landing-page and ordinary pages opens a new activity with the matching web view
                if ((UrlUtils.isLandingPageUrl(currentUrl) && !UrlUtils.isLandingPageUrl(url)) ||
                        (!UrlUtils.isLandingPageUrl(currentUrl) && UrlUtils.isLandingPageUrl(url))) {
                    // Example: currentUrl is a landing page and the link is an ordinary https
                    // page, giving true || false. A new instance loads the link in an AdWebView
                    // and this view stays put; same-kind links return false and load here.
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra("identify_id", identifyId);
                    intent.putExtra("load_url", url);
                    intent.putExtra("config", getIntent().getStringExtra("config"));
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the overload below does the reporting and this one only logs
                // nothing, so each error is reported once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        // Logging is wrapped so that a failure while formatting or reading the
                        // error cannot skip the report.
                        Logger.error(TAG, String.format("onReceivedError failingUrl : %s, errorCode : %s,   errorMessage : %s",
                                failingUrl, errorCode, description));
                    } catch (Exception e) {
                    }
                    reportLaunchFail();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        Logger.error(TAG, String.format("onReceivedHttpError failingUrl : %s, errorCode : %s,  errorMessage : %s",
                                request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase()));

                    } catch (Exception e) {
                    }
                    // Only main-frame HTTP errors count as a launch failure; failed images or
                    // scripts are only logged.
                    if (request.isForMainFrame()) {
                        reportLaunchFail();
                    }
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (request.isForMainFrame()) {
                        try {
                            Logger.error(TAG, String.format("onReceivedError failingUrl : %s, errorCode : %s,   errorMessage : %s",
                                    request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString()));
                        } catch (Exception e) {
                        }
                        reportLaunchFail();
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });

        // Removes any objects registered under these names so page scripts cannot reach them
        // through this view.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it walks the view's history before closing, the same as the
        // header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading a blank page first stops the current page before the view is detached and
        // cleared.
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            webView.onPause();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearDisappearingChildren();
            webView.clearHistory();
            webView.clearAnimation();
            webView.removeAllViews();
            // An AdWebView is torn down through its own release method; any other web view is
            // destroyed directly.
            if (webView instanceof AdWebView) {
                ((AdWebView) webView).release();
            } else {
                webView.destroy();
            }
            webView = null;
        }
    }
}
