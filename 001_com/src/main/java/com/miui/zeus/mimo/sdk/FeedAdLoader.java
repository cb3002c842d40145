/*
 * Loads one feed ad and caches its media before telling the caller it is ready. loadAd checks that
 * the SDK is initialized and asks AdRequestManager for one ad. On success it reports request
 * success, then prepareResources looks up the video (for video ads) and the asset image in the
 * shared resource cache and downloads whatever is missing. The imageReady and videoReady flags
 * gate onAdResourceCached, and DownloadCallback sets them as downloads finish or reports error
 * 3000. renderAd, getAdView, setMute and destroy hand the stored adInfo to FeedAdPresenter.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

import java.util.List;

/**
 * 信息流广告加载器
 */

public class FeedAdLoader {
    private static final String TAG = "p";

    /**
     * Shared cache from ResourceCacheManager. It stays null if the SDK was not ready when the
     * constructor ran, and loadAd then fills it in.
     */
    private ResourceDownloadManager resourceCache;
    private BaseAdInfo adInfo;
    private FeedAd.FeedLoadListener loadListener;
    private FeedAdPresenter feedAdRenderer;
    /**
     * A flag is true once its resource has a local path or the ad needs none; loadAd resets both
     * flags for each load.
     */
    private boolean imageReady = false;
    private boolean videoReady = false;
    /**
     * Non-null only while registered as a listener on resourceCache. Every place that removes the
     * listener also clears this field.
     */
    private DownloadCallback downloadCallback;

    /**
     * With the SDK not initialized, both fields stay null and loadAd creates them later, so
     * creating a loader before init is allowed.
     */
    public FeedAdLoader() {
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        resourceCache = ResourceCacheManager.getInstance();
        feedAdRenderer = new FeedAdPresenter();
    }

    public void loadAd(String posId, FeedAd.FeedLoadListener loadListener) {
        Logger.debug(TAG, "start load feedAd, upId=" + posId);
        // The listener is stored before the init checks, so even the 1001 and 1002 errors below
        // reach it.
        this.loadListener = loadListener;
        // 1001 means init was never called and 1002 means init ran but failed; both stop the load
        // before any request is sent.
        if (!MimoSdk.isHasInit()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1001));
            return;
        } else if (!MimoSdk.isInitSuccess()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1002));
            return;
        }
        if (resourceCache == null) {
            resourceCache = ResourceCacheManager.getInstance();
            feedAdRenderer = new FeedAdPresenter();
        }
        // Resetting here keeps readiness from a previous loadAd on this instance from counting
        // toward the new ad.
        imageReady = false;
        videoReady = false;
        UnionRequestInfo requestInfo = new UnionRequestInfo();
        requestInfo.adCount = 1;
        requestInfo.upId = posId;
        requestInfo.unionSdkRequestType = String.valueOf(0);
        requestInfo.request = new AdRequestCallback() {
            @Override
            public void onSuccess(List<BaseAdInfo> baseAdInfos) {
                // Only the first ad is used. A null or empty list, or a null first element, both
                // fail with 2001.
                if (baseAdInfos != null && baseAdInfos.size() > 0) {
                    BaseAdInfo adInfo = baseAdInfos.get(0);
                    if (adInfo == null) {
                        notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                        return;
                    } else {
                        Logger.debug(TAG, "onLoad() onSuccess()");
                        onAdInfoReceived(adInfo);
                    }
                } else {
                    notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                }
            }

            @Override
            public void onFailure(AdErrorInfo adErrorInfo) {
                Logger.error(TAG, "loadAndShow onFailure errorCode=" + adErrorInfo.getErrorCode());
                notifyLoadFailed(adErrorInfo);
            }
        };
        AdRequestManager.getInstance().startRequest(requestInfo);

    }

    /**
     * Request success is reported before any resource work, so the listener sees
     * onAdRequestSuccess first, then either onAdResourceCached or onAdLoadFailed.
     */
    private void onAdInfoReceived(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        notifyRequestSuccess();
        prepareResources(adInfo);
    }

    private void prepareResources(BaseAdInfo adInfo) {
        // Ads that are not video count the video as ready. A video ad with an empty video URL
        // fails with 3000 and returns before the image is looked at.
        if (adInfo.isVideoAd()) {
            String videoUrl = adInfo.getVideoUrl();
            if (TextUtils.isEmpty(videoUrl)) {
                notifyLoadFailedAsync(new AdErrorInfo(MimoAdError.ERROR_3000));
                resourceCache.removeListener(downloadCallback);
                downloadCallback = null;
                return;
            }
            // A non-empty path means the file is already cached. The path is stored on adInfo and
            // the video is ready at once, with no download.
            String localPath = resourceCache.getResource(videoUrl, adInfo.isUseMsaDiskLruCache());
            if (!TextUtils.isEmpty(localPath)) {
                Logger.debug(TAG, "Resource is cached: ", videoUrl);
                adInfo.setVideoLocalPath(localPath);
                videoReady = true;
            } else {
                Logger.debug(TAG, "Start download resource: ", videoUrl);
                downloadResource(videoUrl, adInfo.isUseMsaDiskLruCache());
            }
        } else {
            videoReady = true;
        }
        String imgUrl = adInfo.getAssetImageUrl();
        // An empty image URL needs no download and counts as ready.
        if (TextUtils.isEmpty(imgUrl)) {
            imageReady = true;
        } else {
            String localPath = resourceCache.getResource(imgUrl, adInfo.isUseMsaDiskLruCache());
            if (!TextUtils.isEmpty(localPath)) {
                Logger.debug(TAG, "Resource is cached: ", imgUrl);
                adInfo.setImgLocalPath(localPath);
                imageReady = true;
            } else {
                Logger.debug(TAG, "Start download resource: ", imgUrl);
                downloadResource(imgUrl, adInfo.isUseMsaDiskLruCache());
            }
        }

        // This only fires here when nothing had to be downloaded. For example, an image-only ad
        // whose image is cached reports onAdResourceCached right away; otherwise DownloadCallback
        // calls this again later.
        checkResourcesReady();
    }

    /**
     * One DownloadCallback serves both the video and the image download; it is registered only by
     * the first download that is needed.
     */
    private void downloadResource(String url, boolean onDiskDownloadFailedFallbackMemLru) {
        if (downloadCallback == null) {
            downloadCallback = new DownloadCallback();
            resourceCache.addListener(downloadCallback);
        }

        resourceCache.requestDownload(url, onDiskDownloadFailedFallbackMemLru);
    }

    /**
     * Both flags must be set. The listener is then unregistered so later download events no longer
     * change this loader.
     */
    private void checkResourcesReady() {
        if (imageReady && videoReady) {
            notifyResourceCachedAsync();
            resourceCache.removeListener(downloadCallback);
            downloadCallback = null;
        }
    }

    private void notifyResourceCachedAsync() {
        // Posted to the main thread, while the request-stage notifications run on whichever thread
        // delivered the request callback.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyResourceCached();
            }
        });
    }

    private void notifyLoadFailedAsync(final AdErrorInfo adErrorInfo) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(adErrorInfo);
            }
        });
    }

    /**
     * Called directly on the current thread. With no listener, the error is only logged.
     */
    private void notifyLoadFailed(AdErrorInfo adErrorInfo) {
        Logger.error(TAG, "notifyLoadFailederrorCode=" + adErrorInfo.getErrorCode() + ",errorMsg=" + adErrorInfo.getErrorMessage());
        if (loadListener != null) {
            loadListener.onAdLoadFailed(adErrorInfo.getErrorCode(), adErrorInfo.getErrorMessage());
        }
    }

    private void notifyRequestSuccess() {
        Logger.error(TAG, "notifyRequestSuccess");
        if (loadListener != null) {
            loadListener.onAdRequestSuccess();
        }
    }

    private void notifyResourceCached() {
        if (loadListener != null) {
            loadListener.onAdResourceCached();
        }
    }

    /**
     * Init failures go to onRenderFail. Otherwise the presenter gets adInfo, which is still null
     * if no load has succeeded.
     */
    public void renderAd(Activity activity, ViewGroup adContainer, FeedAd.FeedInteractionListener interactionListener) {
        if (!MimoSdk.isHasInit()) {
            if (interactionListener != null) {
                interactionListener.onRenderFail(MimoAdError.ERROR_1001.ERROR_CODE, MimoAdError.ERROR_1001.ERROR_MSG);
            }
            return;
        } else if (!MimoSdk.isInitSuccess()) {
            if (interactionListener != null) {
                interactionListener.onRenderFail(MimoAdError.ERROR_1002.ERROR_CODE, MimoAdError.ERROR_1002.ERROR_MSG);
            }
            return;
        }
        if (feedAdRenderer != null) {
            feedAdRenderer.registerInteraction(activity,
                    adContainer, adInfo, interactionListener);
        }
    }

    /**
     * Returns null when the SDK is not ready or no presenter exists.
     */
    public View getAdView() {
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return null;
        }
        if (feedAdRenderer != null) {
            return feedAdRenderer.getAdView(adInfo);
        }
        return null;
    }

    /**
     * Unregisters a pending download listener so downloads that finish later cannot update this
     * loader, then releases the presenter.
     */
    public void destroy() {
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        if (resourceCache != null && downloadCallback != null) {
            resourceCache.removeListener(downloadCallback);
            downloadCallback = null;
        }
        if (feedAdRenderer != null) {
            feedAdRenderer.release();
        }
    }

    public void setMute(boolean mute) {
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        if (feedAdRenderer != null) {
            feedAdRenderer.setVideoMute(mute);
        }
    }

    /**
     * Matches each finished URL against the current ad's image and video URLs. Any other URL
     * leaves both flags unchanged, though checkResourcesReady still runs.
     */
    private class DownloadCallback implements ResourceDownloadManager.DownloadListener2 {

        @Override
        public void onDownloadSuccess(String url) {
            Logger.debug(TAG, "Resource download successful: ", url);
            if (adInfo != null) {
                // The image is checked first. If the image and video URLs are equal, only
                // imageReady is set by this branch.
                if (TextUtils.equals(url, adInfo.getAssetImageUrl())) {
                    imageReady = true;
                    adInfo.setImgLocalPath(resourceCache.getResource(url, adInfo.isUseMsaDiskLruCache()));
                } else if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    videoReady = true;
                    adInfo.setVideoLocalPath(resourceCache.getResource(url, adInfo.isUseMsaDiskLruCache()));
                }
            }
            checkResourcesReady();
        }

        @Override
        public void onDownloadFailure(String url) {
            Logger.error(TAG, "Resource download failed: " + url);
            if (adInfo != null) {
                // Failure of either resource fails the whole load with 3000. Failures of other
                // URLs are ignored and the listener stays registered.
                if (TextUtils.equals(url, adInfo.getAssetImageUrl()) ||
                        TextUtils.equals(url, adInfo.getVideoUrl())) {
                    notifyLoadFailedAsync(new AdErrorInfo(MimoAdError.ERROR_3000));
                    resourceCache.removeListener(this);
                    downloadCallback = null;
                }
            }
        }
    }
}
