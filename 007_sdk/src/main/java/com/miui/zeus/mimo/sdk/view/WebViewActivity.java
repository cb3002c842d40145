/*
 * Shows an H5 ad landing page in a WebView inside an activity with back and close buttons.
 * onCreate binds the views, then handleIntent reads the url, config and passBack extras, builds
 * the EventTracker from config and calls loadUrl. Inside the WebView, http and https links load in
 * place, other schemes go to the system as view intents, downloads open in a browser activity, and
 * main-frame load errors post a launch-failure event off the UI thread. The back key and the back
 * button step back through WebView history before closing.
 */
package com.miui.zeus.mimo.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.tracker.EventTracker;
import com.miui.zeus.mimo.sdk.utils.AdThreadPool;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;

import java.util.List;

public class WebViewActivity extends Activity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Fallback browser component for downloads, used when findDefaultBrowser resolves nothing.
     */
    private static final String BROWSER_PACKAGE = "com.android.browser";
    private static final String BROWSER_ACTIVITY = "com.android.browser.BrowserActivity";

    private WebView webView;
    private View toolBar;
    private ImageView backButton;
    private ImageView closeButton;
    /**
     * Both are set in handleIntent before loadUrl starts any load, so the error callbacks that
     * read them find them set.
     */
    private EventTracker tracker;
    private String passBackData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("mimo_view_webview"));

        webView = (WebView) findViewById(ResourceUtils.getId("mimo_webView"));
        toolBar = findViewById(ResourceUtils.getId("mimo_webview_rl_tool_bar"));
        backButton = (ImageView) findViewById(ResourceUtils.getId("mimo_webview_iv_back"));
        closeButton = (ImageView) findViewById(ResourceUtils.getId("mimo_webview_iv_close"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after the views are bound, because loadUrl configures webView.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Without extras there is no url to show, so the activity closes; finish does not end
        // onCreate, hence the return.
        if (bundle == null) {
            finish();
            return;
        }
        String config = bundle.getString("config");
        passBackData = bundle.getString("passBack");

        initTracker(config);
        loadUrl(bundle.getString("url"));
    }

    private void initTracker(String config) {
        tracker = new EventTracker(this, config);
    }

    /**
     * JavaScript is switched on only after both clients are attached, just before the page starts
     * loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(String url) {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets page media start playing without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "shouldOverrideUrlLoading : url ", url);
                // Returning false lets the WebView load web links itself; a link such as tel:...
                // falls through to the system below.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                try {
                    // NEW_TASK is added for the launched app; a failure such as no handler for the
                    // scheme is only logged, and true is still returned so the WebView does not
                    // try the scheme itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, "shouldOverrideUrlLoading e : ", e);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The version checks split reporting between the two overloads, so one failure is
                // reported by only one of them: this legacy one below API 23, the request-based
                // one from 23.
                if (Build.VERSION.SDK_INT < 23) {
                    Logger.error(TAG, String.format("onReceivedError failingUrl : %s, errorCode : %s", failingUrl, errorCode));
                    reportLaunchFailure();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
                super.onReceivedError(view, request, e);
                // Failures of sub-resources such as images are ignored; only a failing main
                // document counts as a launch failure.
                if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame()) {
                    Logger.error(TAG, String.format("onReceivedError failingUrl : %s, errorCode : %s", request.getUrl().toString(), e.getErrorCode()));
                    reportLaunchFailure();
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.debug(TAG, "download find! url is ", url);
                try {
                    // Prefers the resolved default browser and otherwise uses the fixed package
                    // and activity; if that component is not installed, startActivity throws and
                    // the error is only logged.
                    ActivityInfo activityInfo = findDefaultBrowser(WebViewActivity.this);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setClassName(
                            activityInfo != null ? activityInfo.packageName : BROWSER_PACKAGE,
                            activityInfo != null ? activityInfo.name : BROWSER_ACTIVITY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, "onDownloadStart e : ", e);
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    private ActivityInfo findDefaultBrowser(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_APP_BROWSER);
            intent.setDataAndType(Uri.parse("http://"), null);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() <= 0) {
                return null;
            }
            // Only the first entry is used, in the order PackageManager returns them.
            ActivityInfo activityInfo = list.get(0).activityInfo;
            if (activityInfo == null || TextUtils.isEmpty(activityInfo.packageName) || TextUtils.isEmpty(activityInfo.name)) {
                return null;
            }
            Logger.debug(TAG, "browser is ", activityInfo.packageName, ", ", activityInfo.name);
            return activityInfo;
        } catch (Exception e) {
            Logger.error(TAG, "getDefaultBrowserInfo e : ", e);
        }
        return null;
    }

    private void reportLaunchFailure() {
        // The event is tracked on the shared pool rather than on the UI thread where WebView
        // callbacks arrive.
        AdThreadPool.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                tracker.track(AnalyticsEvent.APP_H5_LAUNCH_FAIL, passBackData);
            }
        });
    }

    /**
     * Shared by the back button and the back key, so both walk WebView history first and close the
     * activity only when nothing is left.
     */
    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default Activity handling from finishing while WebView
        // history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
