package com.miui.zeus.mimo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.miui.zeus.landingpage.sdk.js.LPJsCallee;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's part that Robolectric leaves out, for the example and the tests: apps that take the
 * click's intents (an installed app with a deep link, the market app, a browser, the package
 * installer; activities that nothing resolves fail to start), the download provider behind
 * DownloadManager, the install of a package (package-added broadcast), the market app's result
 * broadcast, and the user's tap on a landing page's download link, which the page hands to the
 * landing-page bridge.
 */
public class DeviceStandIn {
    public static final String INSTALLED_APP = "com.example.standin.installed";
    public static final String MARKET = "com.xiaomi.market";
    public static final String BROWSER = "com.example.standin.browser";
    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");
    private static final Pattern PAGE_DOWNLOAD = Pattern.compile("href=\"([^\"]+)\"[^>]*LPJsCallee\\.downloadStart");

    private final Application mApp;
    private final ShadowPackageManager mPackages;
    private long mNextDownload;

    public DeviceStandIn(Application app) {
        mApp = app;
        mPackages = shadowOf(app.getPackageManager());
        shadowOf(app).checkActivities(true);
        addApp(INSTALLED_APP, 1, filter(Intent.ACTION_VIEW, "standin", null));
        addApp(MARKET, 1914670, filter(Intent.ACTION_VIEW, "market", null));
        IntentFilter browser = filter(Intent.ACTION_VIEW, "http", null);
        browser.addCategory(Intent.CATEGORY_APP_BROWSER);
        addApp(BROWSER, 1, browser);
        addApp("com.example.standin.installer", 1, filter(Intent.ACTION_VIEW, "content", "application/vnd.android.package-archive"));
    }

    private static IntentFilter filter(String action, String scheme, String type) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return filter;
    }

    /**
     * Adds a package whose one activity is its launcher and takes the given filter.
     */
    private void addApp(String packageName, int versionCode, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        mPackages.installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        mPackages.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            mPackages.addIntentFilterForActivity(activity, launcher);
            if (filter != null) {
                mPackages.addIntentFilterForActivity(activity, filter);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs the package, as the installer does when the user accepts it, and broadcasts it.
     */
    public void install(String packageName) {
        addApp(packageName, 1, null);
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /**
     * The market app's download-and-install result for the package (0: installed).
     */
    public void sendMarketResult(String packageName, int code) {
        mApp.sendBroadcast(new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT")
                .putExtra("packageName", packageName).putExtra("errorCode", code));
    }

    /**
     * Serves the DownloadManager requests enqueued since the last call: each file is fetched into
     * its destination on a background thread; then running, half done and successful are reported
     * one after the other on the main thread, each as a change of the downloads' content URI.
     */
    public void runDownloads() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));
        for (DownloadManager.Request request; (request = downloads.getRequest(mNextDownload)) != null; mNextDownload++) {
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            new Thread(() -> fetch(shadow), "DownloadProvider").start();
        }
    }

    private void fetch(ShadowDownloadManager.ShadowRequest request) {
        long size;
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            File file = new File(request.getDestination().getPath());
            file.getParentFile().mkdirs();
            size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            report(request, DownloadManager.STATUS_FAILED, 0, 0, null);
            return;
        }
        report(request, DownloadManager.STATUS_RUNNING, 0, size,
                () -> report(request, DownloadManager.STATUS_RUNNING, size / 2, size,
                        () -> report(request, DownloadManager.STATUS_SUCCESSFUL, size, size, null)));
    }

    private void report(ShadowDownloadManager.ShadowRequest request, int status, long bytes, long size, Runnable next) {
        new Handler(Looper.getMainLooper()).post(() -> {
            request.setStatus(status);
            request.setBytesSoFar(bytes);
            request.setTotalSize(size);
            mApp.getContentResolver().notifyChange(DOWNLOADS, null);
            if (next != null) {
                next.run();
            }
        });
    }

    /**
     * Taps the download link of the page the web view shows, whose click hands its URL to the
     * landing-page bridge; returns the URL, or null when the page offers none.
     */
    public static String tapPageDownload(WebView webView) throws Exception {
        String page = shadowOf(webView).getLastLoadedUrl();
        Object bridge = shadowOf(webView).getJavascriptInterface(LPJsCallee.NAME);
        if (page == null || bridge == null) {
            return null;
        }
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = PAGE_DOWNLOAD.matcher(html);
        if (!link.find()) {
            return null;
        }
        String url = new URL(new URL(page), link.group(1)).toString();
        ((LPJsCallee) bridge).downloadStart(url);
        return url;
    }
}
