/*
 * Loads one interstitial ad and makes sure its media file is on local storage before reporting
 * success. loadAd sends a one-ad request, and its success callback passes the result list to a
 * background executor. That worker takes the first ad and either uses the cached path for its
 * resource URL or registers a download listener and starts a download. Success reaches the caller
 * on the main thread through notifyAdLoaded, which also stores the ad that showAd hands to the UI
 * controller. At most one download listener is registered at a time, and release detaches it.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.server.AdLoadCallback;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.cache.AdCacheManager;
import com.miui.zeus.mimo.sdk.server.cache.ResourceDownloader;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.AdThreadPool;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class InterstitialAdLoader {
    private static final String TAG = "InterstitialAdImpl";
    private Activity activity;

    /**
     * The listener for the current download: replaced before each new download and set to null
     * after it succeeds, fails or the loader is released.
     */
    private ResourceDownloadListener downloadListener;
    private ResourceDownloader resourceCache;

    private InterstitialAd.InterstitialAdLoadListener adLoadListener;

    /**
     * Set only by notifyAdLoaded, so it stays null until a load succeeds; showAd passes it on as
     * is, and the UI controller reports a render failure for null.
     */
    private AdInfo adInfo;
    private InterstitialUiController uiController;

    public InterstitialAdLoader(Activity activity) {
        this.activity = activity;
        this.resourceCache = AdCacheManager.getInstance();
        uiController = new InterstitialUiController(this.activity);
    }

    /**
     * The listener is stored before the request is sent because every later success or failure
     * path reads adLoadListener.
     */
    public void loadAd(String placementId, InterstitialAd.InterstitialAdLoadListener listener) {
        adLoadListener = listener;

        AdRequest adRequest = new AdRequest();
        adRequest.adCount = 1;
        adRequest.placementId = placementId;

        // A request failure is reported straight from this callback; a success continues in
        // handleAdList.
        adRequest.callback = new AdLoadCallback() {
            @Override
            public void onFailure(AdError error) {
                notifyLoadFailed(error);
            }

            @Override
            public void onSuccess(List<AdInfo> ads) {
                handleAdList(ads);
            }
        };
        AdRequestInvoker.getInstance().invoke(adRequest);
    }

    private void handleAdList(final List<AdInfo> ads) {
        // The list check and the cache lookup run on AdThreadPool.EXECUTOR, not on the thread that
        // delivered the callback.
        AdThreadPool.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // A null or empty list fails with ERROR_2001, reported directly from the worker
                // thread.
                if (ads == null || ads.size() == 0) {
                    notifyLoadFailed(new AdError(ErrorCode.ERROR_2001));
                    return;
                }
                // Only the first ad is used, even if more are returned.
                AdInfo adInfo = ads.get(0);
                prepareAdResource(adInfo);
            }
        });
    }

    private void prepareAdResource(AdInfo adInfo) {
        String videoUrl = adInfo.getResourceUrl();
        String filePath = resourceCache.getCachedPath(videoUrl);

        // A non-empty cached path means the file is already local, so success is reported at once
        // with no download.
        if (!TextUtils.isEmpty(filePath)) {
            Logger.debug(TAG, "Resource is cached: ", videoUrl);
            adInfo.setResourceLocalPath(filePath);
            notifyAdLoaded(adInfo);
        } else {
            Logger.debug(TAG, "Start download resource: ", videoUrl);
            // Unregisters the listener from any earlier download so its callbacks no longer reach
            // this loader before a new one is added.
            if (downloadListener != null) {
                resourceCache.removeDownloadListener(downloadListener);
            }
            downloadListener = new ResourceDownloadListener(adInfo);
            resourceCache.addDownloadListener(downloadListener);
            resourceCache.download(videoUrl);
        }
    }

    /**
     * The ad is stored before the main-thread post, so a showAd call made from onAdLoadSuccess
     * already sees it.
     */
    private void notifyAdLoaded(AdInfo adInfo) {
        this.adInfo = adInfo;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adLoadListener.onAdLoadSuccess();
            }
        });
    }

    private void postLoadFailed(final AdError adError) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(adError);
            }
        });
    }

    public void showAd(InterstitialAd.InterstitialAdInteractionListener listener) {
        uiController.show(adInfo, listener);
    }

    /**
     * Detaches the pending download listener so a download that ends after release cannot notify
     * this loader.
     */
    public void release() {
        uiController.release();
        if (downloadListener != null) {
            resourceCache.removeDownloadListener(downloadListener);
            downloadListener = null;
        }
        activity = null;
    }

    /**
     * With no listener, for example when release runs before loadAd, failures are dropped
     * silently.
     */
    private void notifyLoadFailed(AdError error) {
        if (adLoadListener != null) {
            adLoadListener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    /**
     * Registered with the shared downloader, which may report other URLs, so each callback acts
     * only when the URL matches its own ad.
     */
    private class ResourceDownloadListener implements ResourceDownloader.ResourceDownloadCallback {
        private AdInfo adInfo;

        private ResourceDownloadListener(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onDownloadSuccess(String resource) {
            Logger.debug(TAG, "Resource download successful: ", resource);
            // A callback for a different URL is ignored, and the listener stays registered for its
            // own URL.
            if (adInfo == null || !TextUtils.equals(resource, adInfo.getResourceUrl())) {
                return;
            }
            // The local path is read again from the cache now that the download has stored the
            // file.
            String path = resourceCache.getCachedPath(resource);
            adInfo.setResourceLocalPath(path);
            notifyAdLoaded(adInfo);
            // Unregistering after a match keeps one download from reporting its result twice.
            resourceCache.removeDownloadListener(this);
            downloadListener = null;
        }

        @Override
        public void onDownloadFailed(String resource) {
            Logger.error(TAG, "Resource download failed: " + resource);
            if (adInfo == null || !TextUtils.equals(resource, adInfo.getResourceUrl())) {
                return;
            }
            // Download failure is reported as ERROR_3000, posted to the main thread.
            postLoadFailed(new AdError(ErrorCode.ERROR_3000));
            resourceCache.removeDownloadListener(this);
            downloadListener = null;
        }
    }
}
