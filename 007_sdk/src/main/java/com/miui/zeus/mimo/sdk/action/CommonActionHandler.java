/*
 * Handles ad clicks on a background executor. A download ad whose app is installed is launched.
 * Otherwise its app is fetched through a market deep link, a landing page or the SDK's own
 * downloader, and its install broadcast is awaited. Other ads try their deeplink and fall back to
 * a landing page. Clicked download ads are kept by package name in pendingInstalls, guarded by
 * this instance's monitor. A lazily registered install receiver consumes those entries, tracks the
 * install, may auto-launch the app, and unregisters both receivers once the map is empty.
 */
package com.miui.zeus.mimo.sdk.action;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.HashMap;
import java.util.Map;

import com.miui.zeus.mimo.sdk.download.DownloadCallback;
import com.miui.zeus.mimo.sdk.download.DownloadManager2;
import com.miui.zeus.mimo.sdk.download.DownloadTask;
import com.miui.zeus.mimo.sdk.download.InstallResultReceiver;
import com.miui.zeus.mimo.sdk.landingpage.LandingPageLauncher;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.utils.android.ApkInstaller;
import com.miui.zeus.mimo.sdk.utils.AppUtils;
import com.miui.zeus.mimo.sdk.utils.io.FileUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

/**
 * 剥离广告点击事件逻辑
 */
public class CommonActionHandler<T extends AdInfo> {
    private static final String TAG = "CommonActionHandler";

    /**
     * isMarketInstalled compares the market app's version code with this floor; below it,
     * startMarketDownload returns false and the click falls back to the H5 page.
     */
    private static final int MARKET_MIN_VERSION = 1914670; //versionCode 1914670

    /**
     * Ads with this target type never use the in-SDK web view, even for http(s) URLs; openH5Page
     * hands them to LandingPageLauncher instead.
     */
    private static final String BROWSER_TYPE = "browser";
    private Context context;
    @Nullable
    private T adInfo;
    private AdTracker<T> tracker;
    /**
     * Last self-download task; startDownload reuses it to skip a running download or install an
     * already finished APK.
     */
    private DownloadTask downloadTask;
    private InstallResultReceiver marketReceiver;
    private PackageInstallReceiver installReceiver;
    private RemoteInstallProxy remoteProxy;
    // Clicked download ads awaiting install, by package name. Guarded by this.
    private final Map<String, T> pendingInstalls = new HashMap<>();

    public CommonActionHandler(Context context, AdTracker<T> tracker) {
        this.context = context.getApplicationContext();
        this.tracker = tracker;
        // The proxy is built from AppUtils' stored context rather than the constructor's;
        // tryLaunchApp asks it first before opening a deeplink locally.
        remoteProxy = new RemoteInstallProxy(AppUtils.getContext());
    }

    public void onClick(@Nullable final T adInfo, final DownloadCallback mCallBack) {
        // The whole click is handled on the cached executor, so onClick returns at once and the
        // callbacks may run on a background thread.
        ThreadUtils.cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleClick(adInfo, mCallBack);
            }
        });
    }

    private void handleClick(@Nullable T adInfo, final DownloadCallback mCallBack) {
        if (adInfo == null) {
            Logger.error(TAG, "no handle click, adInfo is null");
            return;
        }

        // Each click overwrites this field. The install receiver and download listener keep the
        // ad of their own click.
        this.adInfo = adInfo;
        boolean isLinkDownload = TextUtils.equals(BROWSER_TYPE, adInfo.getTargetType());
        if (adInfo.isDownloadAd()) {
            // Installed app: tracking records the deeplink or the package-name success, depending
            // on whether a deeplink exists. If tryLaunchApp fails, reportAppLaunch tries a plain
            // package launch.
            if (ApkInstaller.isAppInstalled(context, adInfo.getPackageName())) {
                if (tryLaunchApp(adInfo)) {
                    if (TextUtils.isEmpty(adInfo.getDeeplink())) {
                        tracker.track(AnalyticsEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
                    } else {
                        tracker.track(AnalyticsEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
                    }
                } else {
                    reportAppLaunch(adInfo);
                }
            } else {
                String marketDownloadUrl;
                if (!TextUtils.isEmpty(adInfo.getMarketDownloadUrl())) {
                    marketDownloadUrl = adInfo.getMarketDownloadUrl();
                } else {
                    marketDownloadUrl = adInfo.getLandingPageUrl();
                }

                // The ad is recorded before any download starts, so an install broadcast cannot
                // arrive before the entry exists. A second click for the same package replaces the
                // earlier ad.
                synchronized (this) {
                    pendingInstalls.put(adInfo.getPackageName(), adInfo);
                    registerInstallReceiver();
                }

                if (!TextUtils.isEmpty(marketDownloadUrl)) {
                    // Registered before launching the market so its install-result broadcast is
                    // caught; it is skipped when there is no callback.
                    registerMarketReceiver(adInfo.getPackageName(), mCallBack);
                    if (!startMarketDownload(marketDownloadUrl)) {
                        openH5Page(adInfo, isLinkDownload);
                    }
                } else {
                    startDownload(adInfo, mCallBack);
                }
            }

        } else {
            // Deeplink launch is attempted only when a deeplink exists; otherwise, or on failure,
            // the landing page is opened.
            if (!TextUtils.isEmpty(adInfo.getDeeplink()) && tryLaunchApp(adInfo)) {
                tracker.track(AnalyticsEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
            } else {
                openH5Page(adInfo, isLinkDownload);
            }
        }
    }

    /**
     * One receiver serves every pending package. The "package" data scheme is required because
     * these broadcasts carry a package: URI, and a filter without it would never match them.
     */
    private synchronized void registerInstallReceiver() {
        if (installReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addDataScheme("package");

            installReceiver = new PackageInstallReceiver();
            context.registerReceiver(installReceiver, intentFilter);
        }
    }

    private void reportAppLaunch(T adInfo) {
        tracker.track(AnalyticsEvent.APP_LAUNCH_START_PACKAGENAME, adInfo);
        // A null package name counts as a launch failure without trying to launch.
        if (adInfo.getPackageName() != null && ApkInstaller.launchApp(context, adInfo.getPackageName())) {
            tracker.track(AnalyticsEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
        } else {
            tracker.track(AnalyticsEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo);
        }
    }

    /**
     * An empty landing URL does nothing and tracks nothing. An http(s) URL on a non-browser ad
     * opens WebViewActivity; any other URL or a browser ad goes to LandingPageLauncher with no
     * package name.
     */
    private void openH5Page(T adInfo, boolean isLinkDownload) {
        String url = adInfo.getLandingPageUrl();
        if (!TextUtils.isEmpty(url)) {
            tracker.track(AnalyticsEvent.APP_H5_LAUNCH_START, adInfo);
            if (URLUtil.isNetworkUrl(url) && !isLinkDownload) {
                startWebActivity(context, url, adInfo);
            } else {
                openLandingPage(adInfo.getLandingPageUrl(), null);
            }
        }
    }

    private void startWebActivity(Context context, String url, T adInfo) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            // NEW_TASK is needed because the context is the application context, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("config", "mimosdk_adfeedback");
            if (adInfo != null) {
                bundle.putString("passBack", adInfo.getPassBack());
            }
            intent.putExtras(bundle);
            Logger.info(TAG, "startWebActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "showWebActivity", e);
        }
    }

    /**
     * The remote service gets the first chance to open the deeplink or app. Only when it returns
     * false is the deeplink opened locally, restricted to the ad's package.
     */
    private boolean tryLaunchApp(AdInfo adInfo) {
        //尝试通过mimo手G服务跳转
        final String deeplink = adInfo.getDeeplink();
        if (!remoteProxy.handleDeeplinkViaMsa(adInfo.getThirdPartyId(), adInfo.getPackageName(), deeplink)) {
            return openLandingPage(adInfo.getDeeplink(), adInfo.getPackageName());
        }
        return true;
    }

    private boolean openLandingPage(String landingpageUrl, String packageName) {
        Logger.debug(TAG, "handleOpenClick url: ", landingpageUrl);
        return LandingPageLauncher.getInstance().open(context, landingpageUrl, packageName);
    }


    private boolean startMarketDownload(String url) {
        // Requires a market scheme and a new-enough market app. The intent targets the market
        // package explicitly, and its flags keep the market screen in its own task, out of
        // recents.
        if (!TextUtils.isEmpty(url) && isMarketScheme(url) && isMarketInstalled(context)) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setPackage("com.xiaomi.market");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.getApplicationContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.error(TAG, "startDownloadByMiMarket", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Only the first registration takes effect: later clicks keep the existing receiver, its
     * package name and its callback until it is unregistered.
     */
    private synchronized void registerMarketReceiver(String packageName, DownloadCallback mCallBack) {
        if (mCallBack == null || marketReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        marketReceiver = new InstallResultReceiver(packageName);
        marketReceiver.setCallback(mCallBack);
        context.registerReceiver(marketReceiver, intentFilter);
    }

    public synchronized void unregisterMarketReceiver() {
        try {
            if (marketReceiver != null) {
                // The callback is detached before unregistering, so a broadcast in flight no
                // longer reaches the caller.
                marketReceiver.clearCallback();
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "unRegisterMarketReceiver", e);
        }
    }

    private boolean isMarketScheme(String url) {
        return url.startsWith("market") || url.startsWith("mimarket");
    }

    public boolean isMarketInstalled(Context context) {
        return ApkInstaller.getVersionCode(context, "com.xiaomi.market") >= MARKET_MIN_VERSION;
    }

    private synchronized void startDownload(T adInfo, @Nullable DownloadCallback mCallBack) {
        // While a download runs, further clicks are ignored and their callback is not attached.
        if (downloadTask != null && downloadTask.downloading) {
            return;
        }

        // a finished task whose apk file still exists is installed directly
        if (downloadTask != null && downloadTask.status == DownloadManager.STATUS_SUCCESSFUL) {
            if (FileUtils.exists(downloadTask.apkPath)) {
                downloadTask.installApk();
                return;
            }
        }

        // Each new task gets its own listener bound to this click's ad, so tracking stays correct
        // even after this.adInfo is overwritten.
        ActionDownloadListener listener = new ActionDownloadListener(mCallBack);
        listener.adInfo = adInfo;
        downloadTask = DownloadManager2.getInstance().download(context, adInfo, listener);

    }

    /**
     * Reacts only to packages of clicked ads still awaiting install; each is tracked only once.
     * Both receivers are unregistered once no install is pending.
     */
    private class PackageInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only PACKAGE_ADDED and PACKAGE_REPLACED are handled; other actions and intents
            // without data are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED:
                    if (intent.getData() != null) {
                        // For a "package:" URI the scheme-specific part is the bare package name,
                        // matching the pendingInstalls keys.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        final T adInfo;
                        synchronized (CommonActionHandler.this) {
                            // remove makes tracking happen once per pending package; installs of
                            // unrelated packages find null and are ignored.
                            adInfo = pendingInstalls.remove(packageName);
                            // Both receivers go away only when the last pending install arrives.
                            // An exception leaves installReceiver set, so a later
                            // registerInstallReceiver will not register a duplicate.
                            if (adInfo != null && pendingInstalls.isEmpty()) {
                                unregisterMarketReceiver();
                                try {
                                    CommonActionHandler.this.context.unregisterReceiver(installReceiver);
                                    installReceiver = null;
                                } catch (IllegalArgumentException e) {
                                    Logger.error(TAG, "Failed to unregister receiver", e);
                                }
                            }
                        }
                        // Tracking and auto-launch run outside the lock; the auto-launch goes to
                        // the executor because tryLaunchApp may block on the remote service.
                        if (adInfo != null) {
                            Logger.debug(TAG, "onAppInstallFinished");
                            tracker.track(AnalyticsEvent.APP_INSTALL_SUCCESS, adInfo);
                            if (adInfo.isAutoLaunch()) {
                                ThreadUtils.cachedExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tryLaunchApp(adInfo)) {
                                            if (TextUtils.isEmpty(adInfo.getDeeplink())) {
                                                tracker.track(AnalyticsEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
                                            } else {
                                                tracker.track(AnalyticsEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
                                            }
                                        } else {
                                            tracker.track(AnalyticsEvent.APP_LAUNCH_FAIL_DEEPLINK, adInfo);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Wraps the caller's optional callback: started, failed and successful downloads are tracked
     * for this listener's own ad before being forwarded. Cancel and progress events are forwarded
     * only.
     */
    protected class ActionDownloadListener implements DownloadCallback {
        DownloadCallback listener;
        T adInfo;

        protected ActionDownloadListener(DownloadCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadFailed(DownloadTask downloader) {
            tracker.track(AnalyticsEvent.APP_DOWNLOAD_FAIL, adInfo);
            if (listener != null) {
                listener.onDownloadFailed(downloader);
            }
        }

        @Override
        public void onDownloadSuccess(DownloadTask downloader, String file) {
            tracker.track(AnalyticsEvent.APP_DOWNLOAD_SUCCESS, adInfo);
            if (listener != null) {
                listener.onDownloadSuccess(downloader, file);
            }
            // Installation starts only when the reported file exists; it is marked
            // APP_INSTALL_START, and the install broadcast later completes the flow through
            // PackageInstallReceiver.
            if (FileUtils.exists(file)) {
                tracker.track(AnalyticsEvent.APP_INSTALL_START, adInfo);
                ApkInstaller.installApk(context, file);
            }
        }

        @Override
        public void onDownloadCancelled(DownloadTask downloader) {
            if (listener != null) {
                listener.onDownloadCancelled(downloader);
            }
        }

        @Override
        public void onProgressUpdate(DownloadTask downloader, int progress) {
            if (listener != null) {
                listener.onProgressUpdate(downloader, progress);
            }
        }

        @Override
        public void onDownloadStarted(DownloadTask downloader) {
            tracker.track(AnalyticsEvent.APP_START_DOWNLOAD, adInfo);
            if (listener != null) {
                listener.onDownloadStarted(downloader);
            }
        }
    }

    /**
     * Unregisters both receivers under the same monitor as registration; pendingInstalls is left
     * as is.
     */
    public synchronized void destroy() {
        try {
            if (marketReceiver != null) {
                marketReceiver.clearCallback();
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
            if (installReceiver != null) {
                context.unregisterReceiver(installReceiver);
                installReceiver = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "destroy");
        }
    }
}
