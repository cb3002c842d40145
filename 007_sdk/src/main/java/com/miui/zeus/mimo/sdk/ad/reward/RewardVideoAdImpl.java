/*
 * Loads one reward video ad for a position id and prepares it for showing. The server reply is
 * handled on a thread pool. Video, icon and optional end image are each marked ready when they
 * have no URL, are already cached, or finish downloading through a shared listener. When all three
 * flags are set, a launch intent is built and success is posted once to the UI thread. A download
 * failure for any of the ad's URLs posts error 3000 instead. showAd depends on a successful load,
 * because it uses adInfo and launchIntent.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.server.AdLoadCallback;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.cache.DefaultResourceDownloader;
import com.miui.zeus.mimo.sdk.server.cache.ResourceDownloader;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadPools;
import com.miui.zeus.mimo.sdk.utils.UiThreadUtils;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

/**
 * 激励视频广告
 */
public class RewardVideoAdImpl {

    private static final String TAG = "RewardVideoAdImpl";

    private Activity activity;

    private RewardVideoAd.RewardVideoLoadListener loadListener;

    private BaseAdInfo adInfo;

    private ResourceDownloader resourceDownloader;

    private ResourceDownloadListener downloadListener;

    /**
     * These three flags together gate success and are reset on each loadAd. loadNotified keeps
     * success from being sent twice for one load.
     */
    private boolean videoReady = false;
    private boolean endImageReady = false;
    private boolean iconReady = false;
    private boolean loadNotified = false;

    /**
     * Built only when all resources are ready; showAd starts it.
     */
    private Intent launchIntent;

    public RewardVideoAdImpl(Activity activity) {
        this.activity = activity;
        this.resourceDownloader = DefaultResourceDownloader.getInstance();
    }

    /**
     * The listener is stored before the activity check, so a load after release still reports
     * ERROR_9000 to it.
     */
    public void loadAd(String posId, @NonNull RewardVideoAd.RewardVideoLoadListener loadListener) {
        this.loadListener = loadListener;
        if (activity == null) {
            notifyLoadFailed(new AdError(ErrorCode.ERROR_9000));
            return;
        }
        videoReady = false;
        endImageReady = false;
        iconReady = false;
        loadNotified = false;
        AdRequest loadAdParams = new AdRequest();
        // Only one ad is requested, and only the first item of the reply is used.
        loadAdParams.adCount = 1;
        loadAdParams.tagId = posId;
        loadAdParams.callback = new AdLoadCallback() {
            @Override
            public void onFailed(AdError error) {
                notifyLoadFailed(error);
            }

            @Override
            public void onLoaded(List<BaseAdInfo> adInfos) {
                onAdInfosReceived(adInfos);
            }
        };
        AdRequestInvoker.getInstance().execute(loadAdParams);
    }

    private void onAdInfosReceived(final List<BaseAdInfo> adInfos) {
        // Cache checks run on the thread pool. A null or empty list posts ERROR_2001 to the UI
        // thread.
        ThreadPools.executor.submit(new Runnable() {
            @Override
            public void run() {
                if (adInfos == null || adInfos.size() == 0) {
                    reportLoadError(new AdError(ErrorCode.ERROR_2001));
                    return;
                }
                handleAdInfo(adInfos.get(0));
            }
        });
    }

    /**
     * Example: with the video cached, an empty icon URL and no end image, all flags become true
     * here and success is sent from notifyIfReady without any download.
     */
    private void handleAdInfo(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        /********   资源检验和处理 begin ********/
        String videoUrl = adInfo.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            videoReady = true;
        } else {
            String videoPath = resourceDownloader.getCachedPath(videoUrl);
            if (!TextUtils.isEmpty(videoPath)) {
                LogUtils.d(TAG, "Resource is cached: ", videoUrl);
                adInfo.setVideoLocalPath(videoPath);
                videoReady = true;
            } else {
                LogUtils.d(TAG, "Start download resource: ", videoUrl);
                downloadResource(videoUrl);
            }
        }
        String iconUrl = adInfo.getIconUrl();
        if (TextUtils.isEmpty(iconUrl)) {
            iconReady = true;
        } else {
            String iconPath = resourceDownloader.getCachedPath(iconUrl);
            if (!TextUtils.isEmpty(iconPath)) {
                LogUtils.d(TAG, "Resource is cached: ", iconUrl);
                adInfo.setIconLocalPath(iconPath);
                iconReady = true;
            } else {
                LogUtils.d(TAG, "Start download resource: ", iconUrl);
                downloadResource(iconUrl);
            }
        }
        if (adInfo.hasEndImage()) {
            String endImgUrl = adInfo.getEndImageUrl();
            String endImgPath = resourceDownloader.getCachedPath(endImgUrl);
            if (!TextUtils.isEmpty(endImgPath)) {
                LogUtils.d(TAG, "Resource is cached: ", endImgUrl);
                adInfo.setEndImageLocalPath(endImgPath);
                endImageReady = true;
            } else {
                LogUtils.d(TAG, "Start download resource: ", endImgUrl);
                downloadResource(endImgUrl);
            }
        } else {
            endImageReady = true;
        }
        /********   资源检验和处理 end ********/
        notifyIfReady();
    }

    /**
     * The callback is registered once per load and shared by every pending download; notifyIfReady
     * and the failure path remove it.
     */
    private void downloadResource(String url) {
        if (downloadListener == null) {
            downloadListener = new ResourceDownloadListener();
            resourceDownloader.addListener(downloadListener);
        }
        resourceDownloader.download(url);
    }

    /**
     * Synchronized because it is called from the worker thread and from download callbacks.
     * Success builds the intent before dispatching and then detaches the download listener.
     */
    private synchronized void notifyIfReady() {
        if (videoReady && endImageReady && iconReady) {
            buildLaunchIntent();
            dispatchLoadSuccess();
            resourceDownloader.removeListener(downloadListener);
            downloadListener = null;
        }
    }

    private void buildLaunchIntent() {
        launchIntent = new Intent(activity, RewardVideoAdActivity.class);
        launchIntent.putExtra(RewardVideoAdActivity.KEY_BASE_AD_INFO, adInfo);
    }

    /**
     * Returns early if success was already sent for this load; otherwise the listener call is
     * posted to the UI thread.
     */
    private void dispatchLoadSuccess() {
        if (loadNotified) {
            return;
        }
        loadNotified = true;
        UiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeLoadSuccess();
            }
        });
    }

    private void reportLoadError(final AdError error) {
        UiThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    /**
     * Matches each finished URL against the ad's video, icon and end image URLs to set the flag
     * and local path for that resource.
     */
    private class ResourceDownloadListener implements ResourceDownloader.ResourceDownloadCallback {

        @Override
        public void onDownloadSuccess(String url) {
            LogUtils.d(TAG, "Resource download successful: ", url);
            if (adInfo != null) {
                if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    videoReady = true;
                    adInfo.setVideoLocalPath(resourceDownloader.getCachedPath(url));
                } else if (TextUtils.equals(url, adInfo.getIconUrl())) {
                    iconReady = true;
                    adInfo.setIconLocalPath(resourceDownloader.getCachedPath(url));
                } else if (TextUtils.equals(url, adInfo.getEndImageUrl())) {
                    endImageReady = true;
                    adInfo.setEndImageLocalPath(resourceDownloader.getCachedPath(url));
                }
            }
            // Runs even when the URL matched none of the ad's resources; the flags then decide
            // whether to report.
            notifyIfReady();
        }

        @Override
        public void onDownloadFailed(String url) {
            LogUtils.e(TAG, "Resource download failed: " + url);
            if (adInfo != null) {
                if (TextUtils.equals(url, adInfo.getVideoUrl())
                        || TextUtils.equals(url, adInfo.getEndImageUrl())
                        || TextUtils.equals(url, adInfo.getIconUrl())) {
                    reportLoadError(new AdError(ErrorCode.ERROR_3000));
                    resourceDownloader.removeListener(this);
                    downloadListener = null;
                }
            }
        }
    }

    /**
     * RewardVideoAdActivity looks up the listener by tag id in onCreate, so it is registered
     * before the activity starts.
     */
    public void showAd(RewardVideoAd.RewardVideoInteractionListener listener) {
        if (RewardListenerRegistry.getInstance().get(adInfo.getTagId()) != listener) {
            RewardListenerRegistry.getInstance().put(adInfo.getTagId(), listener);
        }
        activity.startActivity(launchIntent);
    }

    /**
     * Drops the activity so a later loadAd fails with ERROR_9000, detaches any pending download
     * listener, and clears every registry entry, not only this ad's.
     */
    public void release() {
        activity = null;
        if (downloadListener != null) {
            resourceDownloader.removeListener(downloadListener);
            downloadListener = null;
        }
        RewardListenerRegistry.getInstance().clear();
    }

    /**
     * Passes the error code and message from AdError to the load listener, if one is set.
     */
    private void notifyLoadFailed(AdError error) {
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    private void invokeLoadSuccess() {
        if (loadListener != null) {
            loadListener.onAdLoadSuccess();
        }
    }
}
