/*
 * Routes ad clicks to the right action and tracks each step through the event tracker. A click
 * must pass a one-second throttle and then runs on a background executor. For a download ad, an
 * installed app is opened by deep link or package name. Otherwise the ad is recorded as pending
 * install, and the code tries the market app, then the landing page, or a direct download task.
 * Other ads try their deep link and then the landing page. The pending-install map and both
 * broadcast receivers share this object's lock; the package receiver removes entries as installs
 * arrive and unregisters both receivers once the map empties.
 */
package com.miui.zeus.mimo.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.click.ClickEventType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class AdClickHandler<T extends BaseAdInfo> {

    private static final String TAG = "b";
    /**
     * Lowest version code of the market package accepted by isMarketInstalled; with a lower
     * version startMarketDownload returns false and the caller falls back.
     */
    private static final int MIN_MARKET_VERSION = 1914670;
    /**
     * A click within this many milliseconds of the last accepted click is dropped by
     * isClickIntervalPassed; a gap of exactly 1000 is still dropped.
     */
    private static final long CLICK_INTERVAL_MS = 1000L;

    private Context context;
    private AdEventTracker<T> listener;
    private MarketDownloadReceiver marketReceiver;
    private PackageInstallReceiver packageReceiver;
    /**
     * Shared callback attached to the market receiver; its delegate is null, so it only tracks
     * events, and its ad is set when the market receiver is registered.
     */
    private DownloadCallback downloadListener = new DownloadCallback(null);
    /**
     * Last direct download task, kept so a later click neither restarts a running download nor
     * downloads a finished file again.
     */
    private DownloadTask downloadTask;
    private LandingPageDownloader deepLinkValidator;
    /**
     * Ad of the most recently handled click; registerMarketReceiver copies this field into the
     * shared callback.
     */
    private T adInfo;
    // Clicked download ads awaiting install, by package name. Guarded by this.
    private final Map<String, T> pendingInstalls = new HashMap<>();
    /**
     * Epoch milliseconds of the last accepted click; starting at zero means the first click always
     * passes.
     */
    private long lastClickTime;

    public AdClickHandler(Context context, AdEventTracker<T> listener) {
        // The application context is stored, so receivers are registered on it and activity starts
        // below need FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.listener = listener;
        deepLinkValidator = new LandingPageDownloader(SdkGlobals.getAppContext());
    }

    /**
     * Side-effect free apart from logging: false for a null ad or for an area that ClickEventType
     * maps to CLICK_DISABLE, true otherwise, including when the area is null.
     */
    public boolean checkClickable(T adInfo, @Nullable ClickAreaType areaType) {
        if (adInfo == null) {
            Logger.e(TAG, "adInfo is null，不可点击");
            return false;
        }
        if (areaType != null) {
            ClickEventType eventType = ClickEventType.typeOf(areaType, adInfo);
            if (eventType == ClickEventType.CLICK_DISABLE) {
                // 区域不可点击
                if (adInfo.isAppDownloadAd()) {
                    Logger.i(TAG, "可下载类广告，" + areaType.getDescribe() + "区域不可点击");
                } else {
                    Logger.i(TAG, "非下载类广告，" + areaType.getDescribe() + "区域不可点击");
                }
                return false;
            }
        }
        return true;
    }

    private boolean isClickIntervalPassed() {
        long currentTime = System.currentTimeMillis();
        // With the last click at 10000 ms, a click at 10900 gives 900, not above 1000, so it is
        // dropped and lastClickTime stays; a click at 11001 passes and becomes the new reference.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    public void onAdClick(final T adInfo) {
        if (!isClickIntervalPassed()) {
            // 两次点击间隔不能小于1s
            return;
        }
        // Handling is queued on the shared cached executor and onAdClick returns at once, so
        // handlers below can run on different threads, which is why shared state is locked.
        ThreadUtils.cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handleAdClick(adInfo);
            }
        });
    }

    /**
     * Applies the same disable rule as checkClickable but acts on it: a null area goes straight to
     * onAdClick without setting a click event type, and a disabled area is ignored.
     */
    public void handleAreaClick(final T adInfo, @Nullable ClickAreaType areaType) {
        if (adInfo == null) {
            Logger.e(TAG, "adInfo is null，不可点击");
            return;
        }
        if (areaType == null) {
            Logger.i(TAG, "点击了未知区域，默认下载方式");
            onAdClick(adInfo);
            return;
        }
        ClickEventType eventType = ClickEventType.typeOf(areaType, adInfo);
        if (eventType == ClickEventType.CLICK_DISABLE) {
            // 区域不可点击
            if (adInfo.isAppDownloadAd()) {
                Logger.i(TAG, "可下载类广告，" + areaType.getDescribe() + "区域不可点击");
            } else {
                Logger.i(TAG, "非下载类广告，" + areaType.getDescribe() + "区域不可点击");
            }
            return;
        }
        switch (eventType) {
            case CLICK_AUTO_DOWNLOAD:
                Logger.i(TAG, "可下载类广告，点击了" + areaType.getDescribe() + "区域，自动下载方式");
                break;
            case CLICK_NO_AUTO_DOWNLOAD:
                Logger.i(TAG, "可下载类广告，点击了" + areaType.getDescribe() + "区域，非自动下载方式");
                break;
            case DEFAULT:
                if (adInfo.isAppDownloadAd()) {
                    Logger.i(TAG, "可下载类广告，点击了" + areaType.getDescribe() + "区域，默认下载方式");
                } else {
                    Logger.i(TAG, "非下载类广告，" + areaType.getDescribe() + "区域可点击");
                }
                break;
            default:
                break;
        }
        // The type is set on the ad before the throttle check in onAdClick, so it stays set even
        // when that click is then dropped.
        adInfo.setClickEventType(eventType);
        onAdClick(adInfo);
    }

    private void handleAdClick(T adInfo) {
        if (adInfo == null) {
            Logger.e(TAG, "no handle click, adInfo is null");
            return;
        }
        // Stored in the field because registerMarketReceiver reads the field, not a parameter.
        this.adInfo = adInfo;
        String defaultJumpType = adInfo.getJumpTargetType();
        // Only the exact string "browser" makes handleLandingPage send an http(s) URL to
        // openDeepLink instead of the in-app web view.
        boolean targetBrowser = TextUtils.equals("browser", defaultJumpType);
        if (adInfo.isAppDownloadAd()) {
            if (SystemInfoUtils.isPackageInstalled(context, adInfo.getPackageName())) {
                // A true result counts as a launch and an empty deep link is tracked as a
                // package-name launch; otherwise the app is started by package name.
                if (handleDeepLink(adInfo)) {
                    if (TextUtils.isEmpty(adInfo.getDeeplink())) {
                        listener.trackEvent(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
                    } else {
                        listener.trackEvent(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
                    }
                } else {
                    launchByPackageName(adInfo);
                }
            } else {
                String landingPageUrl;
                // Non-empty float card data replaces the landing page as the market URL; the
                // fallback handleLandingPage still reads the ad's real landing page URL.
                if (!TextUtils.isEmpty(adInfo.getFloatCardData())) {
                    landingPageUrl = adInfo.getFloatCardData();
                } else {
                    landingPageUrl = adInfo.getLandingPageUrl();
                }
                Logger.i(TAG, "landingPageUrl = \"" + landingPageUrl + "\"");
                // The ad is recorded before any download starts, so a later install broadcast can
                // be matched by package name; a repeat click for the same package replaces the
                // earlier entry.
                synchronized (this) {
                    pendingInstalls.put(adInfo.getPackageName(), adInfo);
                    registerPackageReceiver();
                }
                // With a URL the market app is tried first and the landing page opened if it
                // fails; without one the APK is downloaded directly.
                if (!TextUtils.isEmpty(landingPageUrl)) {
                    registerMarketReceiver(adInfo.getPackageName());
                    boolean result = startMarketDownload(landingPageUrl);
                    if (!result) {
                        handleLandingPage(adInfo, targetBrowser);
                    }
                } else {
                    startDownloadTask(adInfo);
                }
            }
        } else {
            // An empty deep link or one that fails to open falls through to the landing page.
            if (!TextUtils.isEmpty(adInfo.getDeeplink())) {
                if (handleDeepLink(adInfo)) {
                    listener.trackEvent(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
                    return;
                }
            }
            handleLandingPage(adInfo, targetBrowser);
        }
    }

    /**
     * Keeps at most one package receiver, which stays until the pending map empties or destroy
     * runs; the package data scheme is needed for the added and replaced broadcasts to match.
     */
    private synchronized void registerPackageReceiver() {
        if (packageReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            // 优先级调为最高
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            packageReceiver = new PackageInstallReceiver();
            context.registerReceiver(packageReceiver, filter);
        }
    }

    /**
     * Start is tracked first, then success or failure; a null package name counts as a failure
     * without calling launchApp.
     */
    private void launchByPackageName(T adInfo) {
        listener.trackEvent(AdEvent.APP_LAUNCH_START_PACKAGENAME, adInfo);
        if (adInfo.getPackageName() != null && SystemInfoUtils.launchApp(context, adInfo.getPackageName())) {
            listener.trackEvent(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
        } else {
            listener.trackEvent(AdEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo);
        }
    }

    private void handleLandingPage(T adInfo, boolean targetBrowser) {
        String landingPageUrl = adInfo.getLandingPageUrl();
        if (!TextUtils.isEmpty(landingPageUrl)) {
            listener.trackEvent(AdEvent.APP_H5_LAUNCH_START, adInfo);
            // Network URLs open in WebViewActivity unless the ad targets the browser; other
            // schemes and browser targets go to openDeepLink with no package.
            if (URLUtil.isNetworkUrl(landingPageUrl) && !targetBrowser) {
                startWebActivity(context, adInfo);
            } else {
                openDeepLink(adInfo.getLandingPageUrl(), null);
            }
        }
    }

    private void startWebActivity(Context context, T baseAdInfo) {
        if (baseAdInfo == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(baseAdInfo.getLandingPageUrl())) {
                return;
            }
            // The ad reaches WebViewActivity through AdInfoCache under a generated id; the intent
            // carries only that id and a config name.
            String identifyId = IdGenerator.generateId();
            AdInfoCache.addEntry(identifyId, baseAdInfo);

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify_id", identifyId);
            intent.putExtra("config", "mimosdk_adfeedback");
            context.startActivity(intent);
            Logger.d(TAG, "startWebActivity");
        } catch (Exception e) {
            Logger.e(TAG, "showWebActivity", e);
        }
    }

    /**
     * True when the validator accepts the validation info, package and deep link, or when opening
     * the deep link for the package succeeds; any throwable, including from the validator, gives
     * false.
     */
    private boolean handleDeepLink(BaseAdInfo adInfo) {
        try {
            String deepLink = adInfo.getDeeplink();
            String gpUrl = adInfo.getValidationInfo();
            if (deepLinkValidator.isSupported(gpUrl, adInfo.getPackageName(), deepLink)) {
                return true;
            } else {
                return openDeepLink(adInfo.getDeeplink(), adInfo.getPackageName());
            }
        } catch (Throwable e) {
            Logger.e(TAG, "handleDeepLink e:", e);
            return false;
        }
    }

    private boolean openDeepLink(String deepLink, String packageName) {
        Logger.i(TAG, "handleOpenClick url: ", deepLink);
        // A null packageName, as passed from handleLandingPage, gives tryStartUrlForPackage no
        // package.
        return AdRecordFactory.create().tryStartUrlForPackage(context, deepLink, packageName);
    }

    private boolean startMarketDownload(String downloadUrl) {
        // Only URLs with a market prefix go to the market app, and only when its version code
        // reaches MIN_MARKET_VERSION; a failed start is logged and returns false so the caller can
        // fall back.
        if (!TextUtils.isEmpty(downloadUrl) && isMarketUrl(downloadUrl) && isMarketInstalled(context)) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(downloadUrl));
                // Setting the package limits the intent to the market app, so no other handler of
                // the scheme receives it.
                intent.setPackage("com.xiaomi.market");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.getApplicationContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "startDownloadByMiMarket", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Registers once; while the receiver is registered, later calls ignore their package name, and
     * the shared callback is given the current click's ad just before it is attached.
     */
    private synchronized void registerMarketReceiver(String packageName) {
        if (downloadListener == null) {
            return;
        }
        if (marketReceiver == null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
            MarketDownloadReceiver mReceiver = new MarketDownloadReceiver(packageName);
            marketReceiver = mReceiver;
            downloadListener.adInfo = adInfo;
            mReceiver.setListener(downloadListener);
            // RECEIVER_EXPORTED is required because the install result broadcast is sent by
            // another app.
            ContextCompat.registerReceiver(context, marketReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    private boolean isMarketUrl(String url) {
        // Case-sensitive prefix test; "mimarket" needs its own check because it does not begin
        // with "market".
        return url.startsWith("market") || url.startsWith("mimarket");
    }

    /**
     * The receiver's own unregister runs before it is removed from the context; an exception from
     * either step is logged and leaves marketReceiver set.
     */
    public synchronized void unregisterMarketReceiver() {
        try {
            if (marketReceiver != null) {
                marketReceiver.unregister();
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "unRegisterMarketReceiver", e);
        }
    }

    public boolean isMarketInstalled(Context context) {
        return SystemInfoUtils.getVersionCode(context, "com.xiaomi.market") >= MIN_MARKET_VERSION;
    }

    /**
     * Releases the market receiver, then the package receiver, in one try block; pendingInstalls
     * is not cleared here.
     */
    public synchronized void destroy() {
        try {
            if (marketReceiver != null) {
                marketReceiver.unregister();
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
            if (packageReceiver != null) {
                context.unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "destroy");
        }
    }

    private synchronized void startDownloadTask(T ad) {
        // A running task is left alone, so repeat clicks during a download do nothing.
        if (downloadTask != null && downloadTask.running)
            return;

        // A finished task whose file still exists is installed again; otherwise the manager
        // returns or creates a task with a new callback bound to this ad.
        if (downloadTask != null
                && downloadTask.status == DownloadManager.STATUS_SUCCESSFUL
                && FileUtils.isPathExists(downloadTask.filePath)) {
            downloadTask.install();
        } else {
            DownloadTaskManager manager = DownloadTaskManager.getInstance();
            DownloadCallback callback = new DownloadCallback(null);
            callback.adInfo = ad;
            downloadTask = manager.getOrCreateTask(context, ad, callback);
        }
    }

    private void deleteApkInBackground(final T adInfo) {
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The path is the resolved APK directory plus the encoded action URL and ".apk";
                // deletion runs on the executor, off the receiver's thread.
                FileUtils.deleteFile(ApkPathResolver.resolveDir(context) + "/" + CacheKeyUtils.encode(adInfo.getActionUrl()) + ".apk");
            }
        });
    }

    /**
     * Matches install and replace broadcasts to pending ads by package name; broadcasts for
     * packages not in pendingInstalls change nothing.
     */
    public class PackageInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REPLACED:
                    if (intent.getData() != null) {
                        String packageName = intent.getData().getSchemeSpecificPart();
                        final T adInfo;
                        // Removal and the empty check share the outer lock with handleAdClick's
                        // put, so no pending ad can be added between them; matching the last
                        // pending ad unregisters both receivers.
                        synchronized (AdClickHandler.this) {
                            adInfo = pendingInstalls.remove(packageName);
                            if (adInfo != null && pendingInstalls.isEmpty()) {
                                unregisterMarketReceiver();
                                try {
                                    // The platform throws IllegalArgumentException for a receiver
                                    // that is not registered; it is logged and packageReceiver
                                    // then stays set.
                                    AdClickHandler.this.context.unregisterReceiver(AdClickHandler.this.packageReceiver);
                                    AdClickHandler.this.packageReceiver = null;
                                } catch (IllegalArgumentException e) {
                                    Logger.e(TAG, "Failed to unregister receiver", e);
                                }
                            }
                        }
                        // Tracking runs outside the lock; when isAA() is true the installed app is
                        // opened on the executor, and a failure is tracked as a deep-link failure.
                        if (adInfo != null) {
                            Logger.i(TAG, "onAppInstallFinished");
                            listener.trackEvent(AdEvent.APP_INSTALL_SUCCESS, adInfo);
                            if (adInfo.isAA()) {
                                ThreadUtils.cachedExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener == null || adInfo == null) {
                                            return;
                                        }
                                        if (handleDeepLink(adInfo)) {
                                            if (TextUtils.isEmpty(adInfo.getDeeplink())) {
                                                listener.trackEvent(AdEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo);
                                            } else {
                                                listener.trackEvent(AdEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo);
                                            }
                                        } else {
                                            listener.trackEvent(AdEvent.APP_LAUNCH_FAIL_DEEPLINK, adInfo);
                                        }
                                    }
                                });
                            }
                            // The downloaded APK is deleted after every matched install, whether
                            // or not the app was opened.
                            deleteApkInBackground(adInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns download and install callbacks into events tracked against its ad and passes download
     * events to an optional delegate; install and cancel events are not passed on.
     */
    public class DownloadCallback implements AppDownloadListener {
        public AppDownloadListener delegate;
        // The ad of the click that started this download; each event is tracked against it.
        T adInfo;

        public DownloadCallback(AppDownloadListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onInstallFailed(int status) {
            Logger.e(TAG, "onInstallFailed code=" + status);
            listener.trackEvent(AdEvent.APP_INSTALL_FAIL, adInfo);
        }

        @Override
        public void onDownloadFailed(DownloadTask t, int code) {
            Logger.i(TAG, "onDownloadFailed code=", Integer.valueOf(code));
            listener.trackEvent(AdEvent.APP_DOWNLOAD_FAIL, adInfo);
            if (delegate != null) {
                delegate.onDownloadFailed(t, code);
            }
        }

        @Override
        public void onInstallSuccess() {
            Logger.i(TAG, "onInstallSuccess");
        }

        @Override
        public void onDownloadPaused(DownloadTask t) {
            Logger.i(TAG, "onDownloadPaused");
            if (delegate != null) {
                delegate.onDownloadPaused(t);
            }
        }

        @Override
        public void onInstallStart() {
            Logger.i(TAG, "onInstallStart");
            listener.trackEvent(AdEvent.APP_INSTALL_START, adInfo);
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, "onCancelDownload");
            listener.trackEvent(AdEvent.APP_DOWNLOAD_CANCEL, adInfo);
        }

        @Override
        public void onDownloadStart(DownloadTask t) {
            Logger.i(TAG, "onDownloadStarted");
            // 点击下载后，预先克隆一份当前的adInfo，其持有下载开始的时间戳
            BaseAdInfo cloneAdInfo = cloneAdInfo(adInfo);
            if (cloneAdInfo != null) {
                cloneAdInfo.setDownloadStartTime(System.currentTimeMillis());
            }
            // 提前保存adInfo
            PopupActivateManager.getInstance().putAdInfo(cloneAdInfo);

            listener.trackEvent(AdEvent.APP_START_DOWNLOAD, adInfo);
            if (delegate != null) {
                delegate.onDownloadStart(t);
            }
        }

        @Override
        public void onDownloadProgress(DownloadTask t, int progress) {
            Logger.i(TAG, "onDownloadProgressUpdated progress=", Integer.valueOf(progress));
            if (delegate != null) {
                delegate.onDownloadProgress(t, progress);
            }
        }

        @Override
        public void onDownloadSuccess(DownloadTask t, String filePath) {
            Logger.i(TAG, "onDownloadFinished filePath=", filePath);
            listener.trackEvent(AdEvent.APP_DOWNLOAD_SUCCESS, adInfo);
            if (delegate != null) {
                delegate.onDownloadSuccess(t, filePath);
            }

            // A missing file ends with only the download success event; an existing one also
            // tracks install start and goes to SystemInfoUtils.installApk.
            if (FileUtils.isPathExists(filePath)) {
                listener.trackEvent(AdEvent.APP_INSTALL_START, adInfo);
                SystemInfoUtils.installApk(context, filePath);
            }
        }
    }

    /**
     * Wraps cloneByJson and returns null for a null ad instead of throwing.
     */
    private BaseAdInfo cloneAdInfo(BaseAdInfo adInfo) {
        if (adInfo == null) {
            return null;
        }
        return adInfo.cloneByJson();
    }
}
