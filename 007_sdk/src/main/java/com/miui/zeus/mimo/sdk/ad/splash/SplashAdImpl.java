/*
 * Loads one splash ad for an ad unit and shows it in the caller's container. loadAndShow clears
 * the container on the main thread and sends a single-ad request through AdRequestInvoker; on
 * success the first AdInfo goes to handleAd. If its resource already has a cached local path, the
 * ad is shown at once; otherwise a download callback is registered with the shared cache and the
 * download started, and the ad is shown when that same URL finishes. Every failure reaches the
 * listener through notifyLoadFailed, and release frees the UI controller and unregisters any
 * pending download callback.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.server.AdLoadCallback;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.cache.AdCacheManager;
import com.miui.zeus.mimo.sdk.server.cache.ResourceDownloader;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class SplashAdImpl {
    private static final String TAG = "SplashAdImpl";

    private Context context;
    private ViewGroup container;
    private SplashAd.SplashAdListener listener;
    private SplashAdUIController uiController;
    /**
     * Shared AdCacheManager singleton, so callbacks registered on it may also hear about downloads
     * for other URLs.
     */
    private ResourceDownloader resourceCache;
    /**
     * Kept only while a download is pending, so release can unregister it; cleared once that
     * download succeeds or fails.
     */
    private AdResourceCallback downloadCallback;

    public SplashAdImpl(Context context) {
        this.context = context;
        this.uiController = new SplashAdUIController(this.context);
        this.resourceCache = AdCacheManager.getInstance();
    }

    public void loadAndShow(ViewGroup container, String adUnitId, SplashAd.SplashAdListener listener) {
        // Stored before the context check so that even the early ERROR_9000 failure can reach the
        // caller.
        this.listener = listener;
        if (this.context == null) {
            // 通知客户端
            notifyLoadFailed(new AdError(ErrorCode.ERROR_9000));
            return;
        }

        this.container = container;
        // Clearing is posted to the main thread and does not block; the request below is sent
        // without waiting for it.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SplashAdImpl.this.container.removeAllViews();
            }
        });

        // Step1: request ads data
        AdRequest req = new AdRequest();
        // Only one ad is asked for, which is why handleAdList looks at index 0 alone.
        req.adCount = 1;
        req.adUnitId = adUnitId;
        req.callback = new AdLoadCallback() {
            @Override
            public void onFailure(AdError error) {
                Logger.error(TAG, "loadAndShow onFailure errorCode=" + error.getCode());

                onLoadError(error);
            }

            @Override
            public void onSuccess(List<AdInfo> ads) {
                Logger.debug(TAG, "onLoad() onSuccess()");

                handleAdList(ads);
            }
        };
        AdRequestInvoker.getInstance().load(req);
    }

    private void handleAdList(List<AdInfo> adInfoList) {

        // 此处拿到可展示的广告数据
        if (adInfoList == null || adInfoList.size() == 0) {
            // A null or empty result counts as a load failure with ERROR_2001 rather than a silent
            // no-op.
            notifyLoadFailed(new AdError(ErrorCode.ERROR_2001));
            return;
        }

        handleAd(adInfoList.get(0));
    }

    private void handleAd(AdInfo adInfo) {
        // 此处已经拿到广告数据，接下来检查是否有缓存数据
        String resourceUrl = adInfo.getResourceUrl();
        String resourcePath = resourceCache.getCachedPath(resourceUrl);
        // A null or empty path means the resource is not cached yet, which sends control to the
        // download branch.
        if (!TextUtils.isEmpty(resourcePath)) {
            Logger.debug(TAG, "Resource is cached: ", resourceUrl);
            // 资源已缓存，直接展示
            adInfo.setResourceLocalPath(resourcePath);
            showAd(adInfo);
        } else {
            Logger.debug(TAG, "Start download resource: ", resourceUrl);
            // 资源没有缓存，注册下载完成事件
            downloadCallback = new AdResourceCallback(adInfo);
            resourceCache.addDownloadCallback(downloadCallback);
            resourceCache.download(resourceUrl);
        }
    }

    /**
     * onAdLoaded fires before rendering starts, so a listener can get onAdLoaded and then a render
     * failure from the UI controller.
     */
    private void showAd(AdInfo adInfo) {
        if (listener != null) {
            listener.onAdLoaded();
        }

        uiController.show(adInfo, container, listener);
    }

    private void onLoadError(AdError error) {
        notifyLoadFailed(error);
    }

    private void notifyLoadFailed(AdError error) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + error.getCode()
                + ",error.msg=" + error.getMessage());

        if (listener != null) {
            listener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

    /**
     * Ties download events to one AdInfo; events whose URL differs from the ad's resource URL are
     * ignored because the cache is shared.
     */
    private class AdResourceCallback implements ResourceDownloader.ResourceDownloadCallback {

        private AdInfo ad;

        private AdResourceCallback(AdInfo ad) {
            this.ad = ad;
        }

        @Override
        public void onDownloadSuccess(String resourceUrl) {
            Logger.debug(TAG, "Resource download successful: ", resourceUrl);
            if (ad != null && TextUtils.equals(resourceUrl, ad.getResourceUrl())) {
                // The local path is read back from the cache after the download instead of being
                // passed in, then the ad is shown and this callback unregisters itself.
                ad.setResourceLocalPath(resourceCache.getCachedPath(resourceUrl));
                showAd(ad);
                resourceCache.removeDownloadCallback(this);
                downloadCallback = null;
            }
        }

        @Override
        public void onDownloadFailed(String resourceUrl) {
            Logger.error(TAG, "Resource download failed: " + resourceUrl);
            if (ad != null && TextUtils.equals(resourceUrl, ad.getResourceUrl())) {
                // A failed download is reported as ERROR_3000 and the callback is unregistered so
                // it cannot fire again.
                onLoadError(new AdError(ErrorCode.ERROR_3000));
                resourceCache.removeDownloadCallback(this);
                downloadCallback = null;
            }
        }
    }

    /**
     * Safe to call when no download is pending; downloadCallback is then already null and only the
     * UI controller is released.
     */
    public void release() {
        if (uiController != null) {
            uiController.release();
        }
        if (downloadCallback != null) {
            resourceCache.removeDownloadCallback(downloadCallback);
            downloadCallback = null;
        }
    }
}
