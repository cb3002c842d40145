/*
 * Loads one interstitial ad for a slot, preloads its image, video and icon through the resource
 * cache, and later shows it with one of two UI controllers. loadAd resets the three readiness
 * flags and any old download listener, then requests one ad. The success callback moves work onto
 * ExecutorHolder's executor. There the request success is reported, DSP weights are passed to a
 * mediation listener by reflection, and InterstitialTemplateType.isNewStyle picks a preload
 * routine. Each routine marks cached assets ready and queues downloads for the rest.
 * AssetDownloadCallback flips the matching flag as downloads finish, and tryNotifyAdLoaded reports
 * success once all three flags are true.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialTemplateType;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialUIController;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialUIControllerNew;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class InterstitialAdLoader {
    private static final String TAG = "r";

    private BaseAdInfo adInfo;
    private InterstitialAd.InterstitialAdLoadListener adLoadListener;
    private ResourceDownloadManager resourceDownloader;
    private InterstitialUIController uiController;
    private InterstitialUIControllerNew uiControllerNew;
    /**
     * Readiness flags for image, video and icon. Each is set when its asset is found in cache,
     * finishes downloading, or is not needed by the ad. tryNotifyAdLoaded needs all three, and
     * only loadAd resets them.
     */
    private boolean imageReady = false;
    private boolean videoReady = false;
    private boolean iconReady = false;
    /**
     * One listener registered with resourceDownloader for the current ad. startDownload creates it
     * lazily; success, failure, a new load and releaseUiController remove it, so results for an
     * earlier ad stop reaching the flags.
     */
    private AssetDownloadCallback downloadCallback;
    /**
     * Built only in tryNotifyAdLoaded and handed to uiControllerNew in showAd. It is null when
     * buildCoverBitmap takes no video frame.
     */
    private Bitmap coverBitmap;
    /**
     * Only preloadResources sets this. Ads that go through preloadNewStyleResources leave it at
     * its earlier value, initially null, and buildCoverBitmap still compares against it.
     */
    private InterstitialTemplateType templateType;

    /**
     * The downloader and controllers are created only if the SDK is already initialised. Otherwise
     * loadAd creates them after its own init checks.
     */
    public InterstitialAdLoader(){
        if(MimoSdk.isHasInit() && MimoSdk.isInitSuccess()){
            resourceDownloader = ResourceCacheManager.getInstance();
            uiController =new InterstitialUIController();
            uiControllerNew =new InterstitialUIControllerNew();
        }
    }

    /**
     * Steps run in this order: reset the state, store the listener, fail with 1001 or 1002 if init
     * has not run or did not succeed, then request one ad (adCount 1) for slotId. Results come
     * back later through the callback's onFailure or onSuccess; this method does not wait.
     */
    public void loadAd(String slotId, InterstitialAd.InterstitialAdLoadListener adLoadListener) {
        imageReady = false;
        videoReady = false;
        iconReady = false;
        // The previous ad's download listener is detached before adInfo is cleared, so a late
        // download for the old ad cannot set flags for this load.
        if (downloadCallback != null) {
            resourceDownloader.removeListener(downloadCallback);
            downloadCallback = null;
        }
        adInfo = null;
        this.adLoadListener = adLoadListener;
        if(!MimoSdk.isHasInit()){
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1001));
            return;
        }
        if(!MimoSdk.isInitSuccess()){
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1002));
            return;
        }
        // Covers a loader whose constructor ran before the SDK finished initialising.
        if (resourceDownloader == null) {
            resourceDownloader = ResourceCacheManager.getInstance();
            uiController = new InterstitialUIController();
            uiControllerNew = new InterstitialUIControllerNew();
        }
        final UnionRequestInfo info = new UnionRequestInfo();
        info.adCount = 1;
        info.upId = slotId;
        info.unionSdkRequestType=String.valueOf(0);
        info.request = new AdRequestCallback() {
            @Override
            public void onFailure(AdErrorInfo errorInfo) {
                notifyLoadFailed(errorInfo);
            }

            @Override
            public void onSuccess(List<BaseAdInfo> list) {
                handleAdList(list);
            }
        };
        AdRequestManager.getInstance().startRequest(info);
    }

    /**
     * Only the first ad in the list is used. A null or empty list, or a null first entry, fails
     * with 2001. notifyLoadFailed is called directly here, so the listener hears the failure on
     * the executor thread.
     */
    private void handleAdList(final List<BaseAdInfo> adList) {
        ExecutorHolder.executor.submit(new Runnable() {
            @Override
            public void run() {
                if (adList != null && adList.size() > 0) {
                    final BaseAdInfo ad = adList.get(0);
                    if (ad == null) {
                        notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                        return;
                    }
                    // onAdRequestSuccess fires before any asset is ready; onAdLoadSuccess follows
                    // later from tryNotifyAdLoaded.
                    notifyAdRequestSuccess();
                    callBackDataToMediation(ad);
                    // New-style ads take preloadResources, which also sets templateType; all other
                    // ads take preloadNewStyleResources.
                    if (InterstitialTemplateType.isNewStyle(ad)) {
                        preloadResources(ad);
                    } else {
                        preloadNewStyleResources(ad);
                    }
                }else{
                    notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                }
            }
        });
    }

    private void notifyAdRequestSuccess() {
        Logger.debug(TAG,"notifyAdRequestSuccess");
        if (adLoadListener != null) {
            adLoadListener.onAdRequestSuccess();
        }
    }

    /**
     * The ad's DSP weight array is passed on only when the listener's class string contains one of
     * the two adapter names. The passing is a reflective call to setDspWeight(JSONArray) on the
     * mediation listener interface. A missing weight returns early. Any reflection error,
     * including a null listener or an absent class, is logged and ignored, so loading goes on.
     */
    private void callBackDataToMediation(BaseAdInfo ad){
        if (ad.getDspWeight() == null) {
            Logger.debug(TAG,"callBackDataToMediation:  jsonArray is null");
            return;
        }
        try {
            if (!adLoadListener.getClass().toString().contains("MiMoAdFullScreenInterstitialAdapter") &&
                    !adLoadListener.getClass().toString().contains("MiMoAdInterstitialAdapter")) {
                return;
            }
            Class listenerClass = Class.forName("com.xiaomi.ad.mediation.mimo.MediationInterstitialAdLoadListener");
            Method method = listenerClass.getMethod("setDspWeight", JSONArray.class);
            method.setAccessible(true);
            method.invoke(adLoadListener, new Object[]{ad.getDspWeight()});
        } catch (Exception e) {
           Logger.debug(TAG,"callBackDataToMediation:",e);
        }
    }

    /**
     * In this routine the image is required, and an empty image URL fails with 3000. A video ad
     * also needs a video URL and treats the icon as optional; a non-video ad marks video and icon
     * ready at once. Example: a non-video ad with a cached image sets all three flags here, so the
     * final tryNotifyAdLoaded reports success right away.
     */
    private void preloadNewStyleResources(final BaseAdInfo ad) {
        adInfo = ad;
        String url = ad.getAssetImageUrl();
        Logger.debug(TAG, "imageUrl = " + url);
        // dispatchLoadFailed clears adInfo, so a later showAd reports 2002. Dropping the listener
        // stops any pending download from reporting into this failed load.
        if (TextUtils.isEmpty(url)) {
            dispatchLoadFailed(new AdErrorInfo(MimoAdError.ERROR_3000));
            resourceDownloader.removeListener(downloadCallback);
            downloadCallback = null;
            return;
        }
        String localPath = resourceDownloader.getResource(url,ad.isUseMsaDiskLruCache());
        if (!TextUtils.isEmpty(localPath)) {
            Logger.debug(TAG, "Resource is cached: ", url);
            ad.setImgLocalPath(localPath);
            imageReady = true;
        } else {
            Logger.debug(TAG, "Start download resource: ", url);
            startDownload(url,ad.isUseMsaDiskLruCache());
        }
        if (ad.isVideoAd()) {
            url = ad.getVideoUrl();
            Logger.debug(TAG, "videoUrl = " + url);
            // By this point the image download may already be queued. Removing the listener keeps
            // its completion from touching the failed load.
            if (TextUtils.isEmpty(url)) {
                dispatchLoadFailed(new AdErrorInfo(MimoAdError.ERROR_3000));
                resourceDownloader.removeListener(downloadCallback);
                downloadCallback = null;
                return;
            }
            localPath = resourceDownloader.getResource(url,ad.isUseMsaDiskLruCache());
            if (!TextUtils.isEmpty(localPath)) {
                Logger.debug(TAG, "Resource is cached: ", url);
                ad.setVideoLocalPath(localPath);
                videoReady = true;
            } else {
                Logger.debug(TAG, "Start download resource: ", url);
                startDownload(url,ad.isUseMsaDiskLruCache());
            }
            String iconUrl = ad.getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                iconReady = true;
            } else {
                String iconLocalPath = resourceDownloader.getResource(iconUrl,ad.isUseMsaDiskLruCache());
                if (!TextUtils.isEmpty(iconLocalPath)) {
                    Logger.debug(TAG, "Resource is cached: ", iconUrl);
                    ad.setIconLocalPath(iconLocalPath);
                    iconReady = true;
                } else {
                    Logger.debug(TAG, "Start download resource: ", iconUrl);
                    startDownload(iconUrl,ad.isUseMsaDiskLruCache());
                }
            }
        } else {
            iconReady = true;
            videoReady = true;
        }
        // Reports success now if every asset was cached; otherwise each successful download calls
        // this again.
        tryNotifyAdLoaded();
    }

    /**
     * Here the video is the required asset for video ads, while an empty image URL counts as
     * ready. The icon is fetched only when the template type asks for it, and an empty icon URL
     * also counts as ready. templateType is stored first because buildCoverBitmap reads it once
     * all flags are true.
     */
    private void preloadResources(final BaseAdInfo ad) {
        adInfo = ad;
        templateType = InterstitialTemplateType.typeOf(ad);
        String resourceUrl;
        String localPath;
        if (ad.isVideoAd()) {
            resourceUrl = ad.getVideoUrl();
            Logger.debug(TAG, "videoUrl = " + resourceUrl);
            if (TextUtils.isEmpty(resourceUrl)) {
                dispatchLoadFailed(new AdErrorInfo(MimoAdError.ERROR_3000));
                resourceDownloader.removeListener(downloadCallback);
                downloadCallback = null;
                return;
            }
            localPath = resourceDownloader.getResource(resourceUrl,ad.isUseMsaDiskLruCache());
            if (!TextUtils.isEmpty(localPath)) {
                Logger.debug(TAG, "Resource is cached: ", resourceUrl);
                ad.setVideoLocalPath(localPath);
                videoReady = true;
            } else {
                Logger.debug(TAG, "Start download resource: ", resourceUrl);
                startDownload(resourceUrl,ad.isUseMsaDiskLruCache());
            }
        } else {
            videoReady = true;
        }

        String imgUrl = ad.getAssetImageUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            imageReady = true;
        } else {
            localPath = resourceDownloader.getResource(imgUrl,ad.isUseMsaDiskLruCache());
            if (!TextUtils.isEmpty(localPath)) {
                Logger.debug(TAG, "Resource is cached: ", imgUrl);
                ad.setImgLocalPath(localPath);
                imageReady = true;
            } else {
                Logger.debug(TAG, "Start download resource: ", imgUrl);
                startDownload(imgUrl,ad.isUseMsaDiskLruCache());
            }
        }

        if (templateType.isNeedDownloadAppIconResource()) {
            resourceUrl = ad.getIconUrl();
            if (TextUtils.isEmpty(resourceUrl)) {
                iconReady = true;
            } else {
                localPath = resourceDownloader.getResource(resourceUrl,ad.isUseMsaDiskLruCache());
                if (!TextUtils.isEmpty(localPath)) {
                    Logger.debug(TAG, "Resource is cached: ", resourceUrl);
                    ad.setIconLocalPath(localPath);
                    iconReady = true;
                } else {
                    Logger.debug(TAG, "Start download resource: ", resourceUrl);
                    startDownload(resourceUrl,ad.isUseMsaDiskLruCache());
                }
            }
        } else {
            iconReady = true;
        }
        tryNotifyAdLoaded();
    }

    /**
     * Every download for one ad shares one listener. The first call binds it to the current
     * adInfo, so adInfo must already be set, which both preload routines do on their first line.
     */
    private void startDownload(String url,boolean useMsaDiskLruCache) {
        if (downloadCallback == null) {
            downloadCallback = new AssetDownloadCallback(adInfo);
            resourceDownloader.addListener(downloadCallback);
        }
        // We start download
        resourceDownloader.requestDownload(url,useMsaDiskLruCache);
    }

    /**
     * Runs after each preload and after each successful download. The cover bitmap is built before
     * success is reported so showAd can pass it on. The listener is then removed, so this loader
     * stops receiving download results for the ad.
     */
    private void tryNotifyAdLoaded() {
        if (imageReady && videoReady && iconReady) {
            coverBitmap = buildCoverBitmap();
            notifyLoadSuccess();
            resourceDownloader.removeListener(downloadCallback);
            downloadCallback = null;
        }
    }


    /**
     * Posted to the main thread. There the listener gets onAdLoadSuccess, and a CACHE diagnosis
     * with the current time is recorded if adInfo is still set.
     */
    private void notifyLoadSuccess() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadSuccess();
                }
                if (adInfo != null){
                    AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "CACHE", null,
                            System.currentTimeMillis(), null);
                }
            }
        });
    }

    /**
     * Calls the listener on whatever thread this runs on; dispatchLoadFailed is the route through
     * the main thread.
     */
    private void notifyLoadFailed(AdErrorInfo errorInfo) {
        Logger.error(TAG, "notifyLoadFailed" + "errorCode=" + errorInfo.getErrorCode() + ",errorMsg=" + errorInfo.getErrorMessage());
        if (adLoadListener != null) {
            adLoadListener.onAdLoadFailed(errorInfo.getErrorCode(), errorInfo.getErrorMessage());
        }
    }

    /**
     * adInfo is cleared at once on the calling thread, so a showAd that comes before the posted
     * report already fails with 2002.
     */
    private void dispatchLoadFailed(final AdErrorInfo errorInfo) {
        adInfo = null;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(errorInfo);
            }
        });
    }


    /**
     * A video frame is taken only for TEMPLATE_GH and TEMPLATE_DEFAULT_GH, which get the blurred
     * first sync frame, or for ads that AdTemplateChecker.isCdInterstitial accepts, which get the
     * sync frame nearest the duration. Any other case, a missing video file or any retriever error
     * returns null. The one-element array only holds the result.
     */
    private Bitmap buildCoverBitmap() {
        final Bitmap[] bitmaps = {null};
        if (templateType == InterstitialTemplateType.TEMPLATE_GH
                || templateType == InterstitialTemplateType.TEMPLATE_DEFAULT_GH
                || AdTemplateChecker.isCdInterstitial(adInfo)) {
            final String videoLocalPath = adInfo.getVideoLocalPath();
            if (!FileUtils.isPathExists(videoLocalPath)) {
                return bitmaps[0];
            }

            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoLocalPath);
                if (templateType == InterstitialTemplateType.TEMPLATE_GH
                        || templateType == InterstitialTemplateType.TEMPLATE_DEFAULT_GH) {
                    bitmaps[0] = BitmapBlurHelper.blur(retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                    Logger.debug(TAG, "retriever video first frame");
                } else {
                    final String timeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long duration = 0L;
                    try {
                        // The duration metadata is in milliseconds and getFrameAtTime takes
                        // microseconds, hence the factor of 1000. For example, 15000 ms becomes
                        // 15,000,000 µs. A null or unparsable value leaves 0, which gives the
                        // first sync frame.
                        duration = Long.parseLong(timeStr);
                    } catch (Exception e) {
                    }
                    bitmaps[0] = retriever.getFrameAtTime(duration * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    Logger.debug(TAG, "retriever video last frame");
                }
            } catch (Exception e) {
            } finally {
                // release has its own try so that an error there does not lose the frame already
                // taken.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        return bitmaps[0];
    }

    /**
     * Checks run in order: init, init success, activity, loaded ad. Each failure reports its own
     * code through onRenderFail if a listener is given. adInfo is set as soon as preloading
     * starts, and cleared when a new load begins or a resource load fails.
     */
    public void showAd(Activity activity, InterstitialAd.InterstitialAdInteractionListener listener) {
        if(!MimoSdk.isHasInit()){
            if(listener!=null) {
                listener.onRenderFail(MimoAdError.ERROR_1001.ERROR_CODE, MimoAdError.ERROR_1001.ERROR_MSG);
            }
            return;
        }
        if(!MimoSdk.isInitSuccess()){
            if(listener!=null) {
                listener.onRenderFail(MimoAdError.ERROR_1002.ERROR_CODE, MimoAdError.ERROR_1002.ERROR_MSG);
            }
            return;
        }
        if(activity==null){
            if(listener!=null) {
                listener.onRenderFail(MimoAdError.ERROR_9002.ERROR_CODE, MimoAdError.ERROR_9002.ERROR_MSG);
            }
            return;
        }
        if (adInfo == null) {
            if(listener!=null) {
                listener.onRenderFail(MimoAdError.ERROR_2002.ERROR_CODE, MimoAdError.ERROR_2002.ERROR_MSG);
            }
            return;
        }
        // Ads that are not new-style use the older controller. New-style ads first get the cover
        // bitmap, which may be null.
        if( !InterstitialTemplateType.isNewStyle(adInfo)){
            uiController.show(activity, adInfo, listener);
        }else{
            uiControllerNew.setBackground(coverBitmap);
            uiControllerNew.showAd(activity, adInfo, listener);
        }
    }

    /**
     * Does nothing unless init succeeded, since the downloader and controllers may be null before
     * that. It detaches any pending download listener and calls destroy only on uiController.
     */
    public void releaseUiController() {
        if (!MimoSdk.isHasInit() || !MimoSdk.isInitSuccess()) return;
        if (downloadCallback != null) {
            resourceDownloader.removeListener(downloadCallback);
            downloadCallback = null;
        }
        if(uiController != null ){
            uiController.destroy();
        }
    }

    /**
     * Bound to the ad that was current when the first download started. Each finished URL is
     * compared, in order, with that ad's image, video and icon URLs, and only the first match sets
     * its flag and local path.
     */
    public class AssetDownloadCallback implements ResourceDownloadManager.DownloadListener2 {
        private BaseAdInfo adInfo;

        private AssetDownloadCallback(BaseAdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void onDownloadSuccess(String url) {
            Logger.debug(TAG, "Resource download successful: ", url);
            // A URL that matches none of the three sets no flag. It still leads to
            // tryNotifyAdLoaded, which reports only once all flags are true.
            if (adInfo != null) {
                if (TextUtils.equals(url, adInfo.getAssetImageUrl())) {
                    imageReady = true;
                    adInfo.setImgLocalPath(InterstitialAdLoader.this.resourceDownloader.getResource(url,adInfo.isUseMsaDiskLruCache()));
                } else if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    videoReady = true;
                    InterstitialAdLoader.this.adInfo.setVideoLocalPath(InterstitialAdLoader.this.resourceDownloader.getResource(url,adInfo.isUseMsaDiskLruCache()));
                } else if (TextUtils.equals(url, InterstitialAdLoader.this.adInfo.getIconUrl())) {
                    iconReady = true;
                    InterstitialAdLoader.this.adInfo.setIconLocalPath(InterstitialAdLoader.this.resourceDownloader.getResource(url,adInfo.isUseMsaDiskLruCache()));
                }
            }
            tryNotifyAdLoaded();
        }

        /**
         * A failed image, video or icon of this ad ends the load with 3000; other URLs are only
         * logged.
         */
        @Override
        public void onDownloadFailure(String url) {
            Logger.error(TAG, "Resource download failed: " + url);
            if (adInfo != null && (TextUtils.equals(url, adInfo.getAssetImageUrl())
                    || TextUtils.equals(url, adInfo.getVideoUrl()) || TextUtils.equals(url, adInfo.getIconUrl()))) {
                dispatchLoadFailed(new AdErrorInfo(MimoAdError.ERROR_3000));
                InterstitialAdLoader.this.resourceDownloader.removeListener(this);
                downloadCallback = null;
            }
        }
    }
}
