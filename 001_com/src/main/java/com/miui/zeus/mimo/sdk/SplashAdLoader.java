/*
 * Loads one splash ad for a slot and shows it in a caller's container. loadAndShow checks SDK
 * state, container, activity and orientation, then asks AdRequestManager for one ad; onAdsLoaded
 * keeps the first, and loadResources resolves its image, plus an icon for new-style app-download
 * ads, from the cache or by download. Two ready flags, shared with the inner ResourceCallback,
 * gate onResourceReady, which shows the ad on the main thread once both are set. Failures reach
 * the listener's onAdLoadFailed; destroy unregisters the download listener and releases the
 * renderer.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.splash.SplashAdTemplateType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

import java.util.List;

public class SplashAdLoader {
    private static final String TAG = "j0";
    /**
     * Both flags must be true before the ad is shown; each is set either by the cache check in
     * loadResources or by ResourceCallback.
     */
    private boolean assetImageReady = false;
    private boolean iconReady = false;
    private BaseAdInfo adInfo;
    /**
     * loadResources and the callback use it without a null check; loadAndShow fills it before any
     * request is made.
     */
    private ResourceDownloadManager cacheManager;

    private ViewGroup container;
    private Bitmap blurBitmap;
    /**
     * Chosen in showAd by ad style and released by destroy.
     */
    private SplashAdRenderer controller;
    private SplashAd.SplashAdListener listener;
    private ResourceCallback resourceCallback;

    /**
     * cacheManager is set here once the SDK is initialised and succeeded, otherwise by the first
     * loadAndShow that passes the 1001 and 1002 checks.
     */
    public SplashAdLoader() {
        if (MimoSdk.isHasInit() && MimoSdk.isInitSuccess()) {
            this.cacheManager = ResourceCacheManager.getInstance();
        }
    }

    /**
     * 启动开屏广告
     *
     * @param container  广告容器，开屏广告展示在容器视图上
     * @param upId    广告位 ID
     * @param listener 广告事件监听器
     */
    public void loadAndShow(ViewGroup container, String upId, SplashAd.SplashAdListener listener) {
        Logger.d(TAG, "loadAndShow upId=", upId);
        this.container = container;
        this.listener = listener;
        // Each check reports its own code and returns before any request: 1001 if the SDK is not
        // initialised, 1002 if initialisation failed, 9001 for a null container, 9002 for a
        // missing or invalid activity, 4000 when the activity is not in landscape.
        if (!MimoSdk.isHasInit()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1001));
            return;
        }
        if (!MimoSdk.isInitSuccess()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1002));
            return;
        }
        if (cacheManager == null) {
            cacheManager = ResourceCacheManager.getInstance();
        }
        if (container == null) {
            Logger.e(TAG, "container is null");
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_9001));
            return;
        }
        Activity activity = ActivityUtils.getActivity(container);
        if (activity == null || ActivityUtils.isActivityInvalid(activity)) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_9002));
            return;
        }
        Resources res = activity.getResources();
        if (res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_4000));
            return;
        }

        // Old views are cleared on the main thread, since Android view changes must run there.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SplashAdLoader.this.container.removeAllViews();
            }
        });

        UnionRequestInfo requestInfo = new UnionRequestInfo();
        // Asks for exactly one ad; onAdsLoaded uses only the first entry anyway.
        requestInfo.adCount = 1;
        requestInfo.upId = upId;
        requestInfo.unionSdkRequestType = String.valueOf(0);
        requestInfo.request = new AdRequestCallback() {
            @Override
            public void onFailure(AdErrorInfo error) {
                Logger.e(TAG, "loadAndShow onFailure errorCode=" + error.getErrorCode());
                notifyLoadFailed(error);
            }

            @Override
            public void onSuccess(List<BaseAdInfo> baseAdInfos) {
                Logger.d(TAG, "onLoad() onSuccess()");
                onAdsLoaded(baseAdInfos);
            }
        };
        AdRequestManager.getInstance().startRequest(requestInfo);
    }

    private void onAdsLoaded(final List<BaseAdInfo> baseAdInfos) {
        BaseAdInfo adInfo;
        // A null or empty list, or a null first entry, ends with error 2001.
        if (baseAdInfos != null && baseAdInfos.size() > 0
                && (adInfo = baseAdInfos.get(0)) != null) {
            if (SplashAdTemplateType.isNewStyle(adInfo)) {
                // Set the new splash ad in full screen immersive mode
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        SystemInfoUtils.setFullScreenImmersive(ActivityUtils.getActivity(container));
                    }
                });
            }
            // Stored before loadResources, which reads it along with ResourceCallback and
            // createBlurBitmap.
            this.adInfo = adInfo;
            loadResources();
        } else {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
        }
    }

    private void loadResources() {
        String assetImageUrl = adInfo.getAssetImageUrl();
        String localPath;
        // With no image URL nothing can be shown, so failure 3000 is posted to the main thread and
        // any registered download listener is dropped.
        if (TextUtils.isEmpty(assetImageUrl)) {
            notifyLoadFailedAsync(new AdErrorInfo(MimoAdError.ERROR_3000));
            cacheManager.removeListener(resourceCallback);
            resourceCallback = null;
            return;
        }
        // A non-empty local path means the image is already cached and ready at once; otherwise a
        // download starts and the callback sets the flag later.
        if (!TextUtils.isEmpty(localPath = cacheManager.getResource(assetImageUrl, adInfo.isUseMsaDiskLruCache()))) {
            Logger.d(TAG, "Resource is cached: ", assetImageUrl);
            adInfo.setImgLocalPath(localPath);
            assetImageReady = true;
        } else {
            Logger.d(TAG, "Start download resource: ", assetImageUrl);
            startDownload(assetImageUrl, adInfo.isUseMsaDiskLruCache());
        }

        // Load icon for new style ad which supports app download
        if (SplashAdTemplateType.isNewStyle(adInfo) && adInfo.isAppDownloadAd()) {
            String iconUrl = adInfo.getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                // No icon URL means there is nothing to wait for.
                iconReady = true;
            } else {
                if (!TextUtils.isEmpty(localPath = cacheManager.getResource(iconUrl, adInfo.isUseMsaDiskLruCache()))) {
                    Logger.d(TAG, "Resource is cached: ", iconUrl);
                    adInfo.setIconLocalPath(localPath);
                    iconReady = true;
                } else {
                    Logger.d(TAG, "Start download resource: ", iconUrl);
                    startDownload(iconUrl, adInfo.isUseMsaDiskLruCache());
                }
            }
        } else {
            // Other ads need no icon, so only the image gates showing.
            iconReady = true;
        }

        // Shows at once if everything was cached; otherwise this call does nothing and the
        // download callback calls it again.
        onResourceReady();
    }

    private void startDownload(String url, boolean isUseMsaDiskLruCache) {
        // One callback serves both downloads, and it is registered before the request so that the
        // result reaches it.
        if (resourceCallback == null) {
            resourceCallback = new ResourceCallback();
            cacheManager.addListener(resourceCallback);
        }
        cacheManager.requestDownload(url, isUseMsaDiskLruCache);
    }

    private void onResourceReady() {
        // Example: image cached, icon not. After loadResources assetImageReady is true and
        // iconReady false, so nothing shows; when the icon download succeeds the callback sets
        // iconReady and calls this again, which shows the ad.
        if (assetImageReady && iconReady) {
            blurBitmap = createBlurBitmap();
            showAd(adInfo);
            // The listener is removed once the ad is shown, so later download events no longer
            // reach this loader.
            cacheManager.removeListener(resourceCallback);
            resourceCallback = null;
        }
    }

    private void showAd(final BaseAdInfo adInfo) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 广告加载成功
                if (listener != null) {
                    listener.onAdLoaded();
                }
                // New-style ads get the presenter with the blur bitmap, which may be null; all
                // others get the plain controller.
                if (SplashAdTemplateType.isNewStyle(adInfo)) {
                    controller = new SplashAdPresenter(blurBitmap);
                } else {
                    controller = new SplashAdController();
                }
                controller.showSplashAd(adInfo, container, listener);
            }
        });
    }

    /**
     * Posts the failure to the main thread; notifyLoadFailed itself calls the listener on whatever
     * thread it runs on.
     */
    private void notifyLoadFailedAsync(final AdErrorInfo error) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    private void notifyLoadFailed(AdErrorInfo error) {
        Logger.e(TAG, "notifyLoadFailed error.code=" + error.getErrorCode() + ",error.msg=" + error
                .getErrorMessage());
        if (listener != null) {
            listener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        // Nothing was set up unless the SDK initialised successfully, so destroy does nothing in
        // that case.
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) {
            return;
        }
        Logger.d(TAG, "destroy");
        if (resourceCallback != null) {
            cacheManager.removeListener(resourceCallback);
            resourceCallback = null;
        }
        if (controller != null) {
            controller.release();
        }
    }

    private Bitmap createBlurBitmap() {
        // Only new-style templates that ask for blur get a bitmap; all others return null.
        if (!SplashAdTemplateType.isNewStyle(adInfo)) {
            return null;
        }
        // Blurring is not required
        if (!SplashAdTemplateType.typeOf(adInfo).isNeedBlur()) {
            return null;
        }
        // 3x2 templates pass 15 to the blur helper, others use its one-argument form; both decode
        // the local image path set by loadResources or the callback.
        if (SplashAdTemplateType.isNewStyle3x2(adInfo)) {
            return BitmapBlurHelper.blur(
                    BitmapFactory.decodeFile(adInfo.getImgLocalPath(), BitmapOptionsFactory.create()), 15);
        } else {
            return BitmapBlurHelper.blur(
                    BitmapFactory.decodeFile(adInfo.getImgLocalPath(), BitmapOptionsFactory.create()));
        }
    }

    public class ResourceCallback implements ResourceDownloadManager.DownloadListener2 {

        private ResourceCallback() {
        }

        @Override
        public void onDownloadSuccess(String url) {
            Logger.d(TAG, "Resource download successful: ", url);
            if (adInfo != null) {
                // This resource is adInfo assetImage
                if (TextUtils.equals(url, adInfo.getAssetImageUrl())) {
                    assetImageReady = true;
                    adInfo.setImgLocalPath(cacheManager.getResource(url, adInfo.isUseMsaDiskLruCache()));
                } else if (TextUtils.equals(url, adInfo.getIconUrl())) {
                    iconReady = true;
                    adInfo.setIconLocalPath(cacheManager.getResource(url, adInfo.isUseMsaDiskLruCache()));
                }
            }
            onResourceReady();
        }

        @Override
        public void onDownloadFailure(String url) {
            Logger.e(TAG, "Resource download failed: " + url);
            // Current ad download failed
            if (adInfo != null && (TextUtils.equals(url, adInfo.getAssetImageUrl())
                    || TextUtils.equals(url, adInfo.getIconUrl()))) {
                notifyLoadFailedAsync(new AdErrorInfo(MimoAdError.ERROR_3000));
                cacheManager.removeListener(this);
                resourceCallback = null;
            }
        }
    }
}
