/*
 * Loads a single reward-video ad, makes sure its media files are available locally, and then opens
 * a playback activity for it. loadAd sends a one-ad request through AdRequestManager; its success
 * callback continues on ExecutorHolder.EXECUTOR, stores the ad and its template, and calls
 * cacheAdResources. That method marks each of video, image, icon and screenshots ready at once
 * when it is cached or not needed, and otherwise downloads it through the shared
 * ResourceDownloadManager. ResourceCallback sets the same flags as downloads finish, and
 * checkResourcesReady reports success once all four hold. showAd needs a loaded adInfo and passes
 * the activity only identifyId, with the ad kept in AdInfoCache and the listener in
 * RewardVideoCache under that key.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.ad.reward.RewardTemplateType;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivityNew;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RewardVideoAdController {
    private static final String TAG = "b0";

    private Intent launchIntent;
    /**
     * Key shared by AdInfoCache, RewardVideoCache and the launch intent's "identify_id" extra; it
     * is generated once per controller, so repeated loads reuse it.
     */
    private String identifyId;
    private BaseAdInfo adInfo;
    private RewardVideoAd.RewardVideoLoadListener loadListener;
    private RewardTemplateType templateType;
    /**
     * Readiness flags for the four resource groups; loadAd resets them, and checkResourcesReady
     * needs all four to be true.
     */
    private boolean imageReady = false;
    private boolean videoReady = false;
    private boolean iconReady = false;
    private boolean screenshotsReady = false;
    /**
     * Only screenshots that had to be downloaded are keys here and in screenshotDownloadResults; a
     * state turns true once its download settles either way, while a result turns true only on
     * success. localScreenshotPaths collects the paths of cached and downloaded screenshots alike.
     */
    private final Map<String, Boolean> screenshotDownloadStates = new HashMap<>();
    private final Map<String, Boolean> screenshotDownloadResults = new HashMap<>();
    private final Map<String, String> localScreenshotPaths = new HashMap<>();

    /**
     * One listener serves every download of the current load; downloadResource registers it
     * lazily, and it is set back to null whenever it is removed.
     */
    private ResourceCallback resourceCallback;
    /**
     * Set by checkResourcesReady so that success is reported only once per load; loadAd resets it.
     */
    private boolean loadNotified;
    private ResourceDownloadManager loader;

    /**
     * loader and identifyId are set only when the SDK reports a successful init; otherwise loadAd
     * sets them later, once its init checks pass.
     */
    public RewardVideoAdController() {
        if (MimoSdk.isHasInit() && MimoSdk.isInitSuccess()) {
            loader = ResourceCacheManager.getInstance();
            identifyId = IdGenerator.generateId();
        }
    }

    public void loadAd(String slotId, RewardVideoAd.RewardVideoLoadListener listener) {
        this.loadListener = listener;
        if (!MimoSdk.isHasInit()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1001));
            return;
        }
        if (!MimoSdk.isInitSuccess()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1002));
            return;
        }
        if (loader == null) {
            loader = ResourceCacheManager.getInstance();
            identifyId = IdGenerator.generateId();
        }
        // Each new load starts with no resource ready and success not yet reported, even if an
        // earlier load on this controller completed.
        imageReady = false;
        videoReady = false;
        iconReady = false;
        screenshotsReady = false;
        loadNotified = false;
        UnionRequestInfo unionRequestInfo = new UnionRequestInfo();
        unionRequestInfo.adCount = 1;
        unionRequestInfo.upId = slotId;
        unionRequestInfo.unionSdkRequestType = String.valueOf(0);
        unionRequestInfo.request = new AdRequestCallback() {
            @Override
            public void onSuccess(List<BaseAdInfo> adList) {
                // The ad is processed on ExecutorHolder.EXECUTOR rather than on the thread that
                // delivered the response, so cacheAdResources runs there, and so does the
                // last-frame extraction when everything is already cached.
                ExecutorHolder.EXECUTOR.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (adList != null && adList.size() > 0) {
                            // Only the first ad in the list is used; a null first entry and an
                            // empty list both fail with ERROR_2001.
                            BaseAdInfo adInfo = adList.get(0);
                            if (adInfo == null) {
                                notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                                return;
                            }
                            if (loadListener != null) {
                                Logger.d(getTag(), "onAdRequestSuccess");
                                loadListener.onAdRequestSuccess();
                            }
                            // templateType must be set before cacheAdResources runs, because that
                            // method reads it to decide whether the icon and screenshots are
                            // needed.
                            RewardTemplateType templateType = RewardTemplateType.typeOf(adInfo);
                            RewardVideoAdController.this.templateType = templateType;
                            AdInfoCache.addEntry(identifyId, adInfo);

                            notifyMediationDspWeight(adInfo);

                            cacheAdResources(adInfo);
                        } else {
                            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                        }
                    }
                });

            }

            @Override
            public void onFailure(AdErrorInfo error) {
                notifyLoadFailed(error);
            }
        };

        AdRequestManager.getInstance().startRequest(unionRequestInfo);

    }

    /**
     * Passes the ad's DSP weights to a mediation listener by reflection, but only when the
     * listener's class name contains MiMoAdRewardVideoAdapter. A missing class or method, or a
     * null listener, ends in the catch and is only logged.
     */
    private void notifyMediationDspWeight(BaseAdInfo adInfo) {
        JSONArray dspWeight = adInfo.getDspWeight();
        if (dspWeight == null) {
            Logger.d(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }
        try {
            if (loadListener.getClass().toString().contains("MiMoAdRewardVideoAdapter")) {
                Class<?> clz = Class.forName("com.xiaomi.ad.mediation.mimo.MediationRewardVideoLoadListener");
                Method method = clz.getMethod("setDspWeight", JSONArray.class);
                method.setAccessible(true);
                method.invoke(loadListener, dspWeight);
            }
        } catch (Exception e) {
            Logger.d(TAG, "callBackDataToMediation:", e);
        }
    }

    /**
     * Each resource either counts as ready now, because it is not needed, its URL is empty, or the
     * loader already has it cached (in which case the local path is copied into adInfo), or it is
     * requested from the loader and its flag stays false until ResourceCallback reports back.
     */
    private void cacheAdResources(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        if (adInfo.isVideoAd()) {
            String videoUrl = adInfo.getVideoUrl();
            // A video ad without a video URL cannot be played, so the load fails at once with
            // ERROR_3000.
            if (TextUtils.isEmpty(videoUrl)) {
                notifyLoadFailedOnMain(new AdErrorInfo(MimoAdError.ERROR_3000));
                loader.removeListener(resourceCallback);
                resourceCallback = null;
                return;
            }
            String localPath = loader.getResource(videoUrl, adInfo.isUseMsaDiskLruCache());
            if (!TextUtils.isEmpty(localPath)) {
                Logger.d(TAG, "Resource is cached: ", videoUrl);
                adInfo.setVideoLocalPath(localPath);
                videoReady = true;
            } else {
                Logger.d(TAG, "Start download resource: ", videoUrl);
                downloadResource(videoUrl, adInfo.isUseMsaDiskLruCache());
            }
        } else {
            videoReady = true;
        }

        String imageUrl = adInfo.getAssetImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            imageReady = true;
        } else {
            String localPath = loader.getResource(imageUrl, adInfo.isUseMsaDiskLruCache());
            if (!TextUtils.isEmpty(localPath)) {
                Logger.d(TAG, "Resource is cached: ", imageUrl);
                adInfo.setImgLocalPath(localPath);
                imageReady = true;
            } else {
                Logger.d(TAG, "Start download resource: ", imageUrl);
                downloadResource(imageUrl, adInfo.isUseMsaDiskLruCache());
            }
        }
        // New-style templates that do not need the app icon skip it; older templates always go
        // through the icon URL.
        if (RewardTemplateType.isNewStyle(this.adInfo) && !templateType.isNeedDownloadAppIconResource()) {
            iconReady = true;
        } else {
            String iconUrl = adInfo.getIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                iconReady = true;
            } else {
                String localPath = loader.getResource(iconUrl, adInfo.isUseMsaDiskLruCache());
                if (!TextUtils.isEmpty(localPath)) {
                    Logger.d(TAG, "Resource is cached: ", iconUrl);
                    adInfo.setIconLocalPath(localPath);
                    iconReady = true;
                } else {
                    Logger.d(TAG, "Start download resource: ", iconUrl);
                    downloadResource(iconUrl, adInfo.isUseMsaDiskLruCache());
                }
            }
        }

        // Screenshots are fetched only for the TEMPLATE_6 layouts of new-style ads, and every
        // other case counts them as ready. The three maps are cleared first so that entries from
        // an earlier load cannot keep a new one waiting.
        if (RewardTemplateType.isNewStyle(this.adInfo)) {
            if (templateType == RewardTemplateType.TEMPLATE_6 ||
                    templateType == RewardTemplateType.TEMPLATE_6_HORIZONTAL) {
                screenshotDownloadResults.clear();
                screenshotDownloadStates.clear();
                localScreenshotPaths.clear();
                for (String screenshotUrl : adInfo.getAppScreenshotUrls()) {
                    if (TextUtils.isEmpty(screenshotUrl)) {
                        continue;
                    }
                    String localPath = loader.getResource(screenshotUrl, adInfo.isUseMsaDiskLruCache());
                    if (!TextUtils.isEmpty(localPath)) {
                        Logger.d(TAG, "Resource is cached: ", localPath);
                        localScreenshotPaths.put(screenshotUrl, localPath);
                    } else {
                        screenshotDownloadResults.put(screenshotUrl, false);
                        screenshotDownloadStates.put(screenshotUrl, false);
                        Logger.d(TAG, "Start download resource: ", screenshotUrl);
                        downloadResource(screenshotUrl, adInfo.isUseMsaDiskLruCache());
                    }
                }
                // When every screenshot is cached, or none are listed, the states map is empty and
                // the paths can be set now. Example: with URLs a and b cached and c not, states is
                // {c=false}, so readiness waits for c's callback.
                if (areScreenshotsReady()) {
                    adInfo.setAppScreenshotsLocalPath(localScreenshotPaths);
                    screenshotsReady = true;
                }
            } else {
                screenshotsReady = true;
            }
        } else {
            screenshotsReady = true;
        }
        // This call covers the case where everything was already cached, since no download
        // callback will arrive to run the check.
        checkResourcesReady();
    }

    /**
     * requestDownload is called for every URL, but the listener is added only when none is
     * registered, so a single callback receives all results.
     */
    private void downloadResource(String url, boolean isUseMsaDiskLruCache) {
        if (resourceCallback == null) {
            resourceCallback = new ResourceCallback();
            loader.addListener(resourceCallback);
        }
        loader.requestDownload(url, isUseMsaDiskLruCache);
    }

    /**
     * Synchronized so that the test and set of loadNotified happen as one step when the executor
     * thread and download callbacks reach here at the same time.
     */
    private synchronized void checkResourcesReady() {
        if (imageReady && videoReady && iconReady && screenshotsReady && !loadNotified) {
            loadNotified = true;
            // The video's last frame is stored under identifyId before success is announced; it is
            // null when no local video file exists.
            RewardVideoCache.getInstance().cacheBitmap(identifyId, getVideoLastFrame());
            notifyLoadSuccessOnMain();
            loader.removeListener(resourceCallback);
            resourceCallback = null;
        }
    }

    /**
     * Every failure path reports through the interaction listener when one is given, but an
     * exception thrown during launch is only logged and the listener hears nothing.
     */
    public void showAd(final Activity activity, RewardVideoAd.RewardVideoInteractionListener listener) {
        try {
            Logger.d(TAG, "showAd()");
            if (!MimoSdk.isHasInit()) {
                if (listener != null) {
                    listener.onAdFailed(MimoAdError.ERROR_1001.ERROR_MSG);
                }
                return;
            }
            if (!MimoSdk.isInitSuccess()) {
                if (listener != null) {
                    listener.onAdFailed(MimoAdError.ERROR_1002.ERROR_MSG);
                }
                return;
            }

            if (activity == null) {
                if (listener != null) {
                    listener.onAdFailed(MimoAdError.ERROR_9002.ERROR_MSG);
                }
                return;
            }

            BaseAdInfo adInfo = this.adInfo;
            if (adInfo == null) {
                if (listener != null) {
                    listener.onAdFailed(MimoAdError.ERROR_2002.ERROR_MSG);
                }
                return;
            }
            // The ad entry is added to AdInfoCache again and the listener is stored under
            // identifyId before startActivity, because the intent carries only identifyId.
            adInfo.setLaunchActivity(activity);
            AdInfoCache.addEntry(identifyId, this.adInfo);
            prepareLaunchIntent(activity);
            RewardVideoCache.getInstance().putListener(identifyId, listener);
            activity.startActivity(launchIntent);
        } catch (Exception e) {
            Logger.e(TAG, "showAd exception  : ", e);
        }
    }

    private void prepareLaunchIntent(Activity activity) {
        if (RewardTemplateType.isNewStyle(this.adInfo)) {
            launchIntent = new Intent(activity, RewardVideoAdActivityNew.class);
        } else {
            launchIntent = new Intent(activity, RewardVideoAdActivity.class);
        }
        launchIntent.putExtra("identify_id", identifyId);
    }


    private void notifyLoadSuccessOnMain() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadSuccess();
            }
        });
    }

    private void notifyLoadFailedOnMain(final AdErrorInfo error) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    /**
     * Runs on whichever thread calls it; the OnMain variants wrap this method and
     * notifyLoadSuccess in ThreadUtils.runOnMainThread.
     */
    private void notifyLoadFailed(AdErrorInfo error) {
        Logger.e(TAG, "notifyLoadFailed error.code=" + error.getErrorCode() + ",error.msg=" + error.getErrorMessage());
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getErrorCode(), error.getErrorMessage());
        }
    }

    private void notifyLoadSuccess() {
        Logger.d(TAG, "notifyLoadSuccess");
        if (loadListener != null) {
            loadListener.onAdLoadSuccess();
        }
    }

    /**
     * Removes the interaction listener and a pending download callback. AdInfoCache is not
     * touched here.
     */
    public void release() {
        if (MimoSdk.isHasInit() && MimoSdk.isInitSuccess()) {
            if (resourceCallback != null) {
                loader.removeListener(resourceCallback);
                resourceCallback = null;
            }
            RewardVideoCache.getInstance().removeListener(identifyId);
        }
    }

    /**
     * Maps each finished URL back to its resource by comparing it with the ad's image, icon and
     * video URLs in that order, then with the pending screenshots; a URL that matches none of them
     * changes no flag.
     */
    public class ResourceCallback implements ResourceDownloadManager.DownloadListener2 {

        private ResourceCallback() {
        }

        @Override
        public void onDownloadSuccess(String url) {
            Logger.d(getTag(), "Resource download successful: ", url);
            // checkResourcesReady runs after every successful result, so whichever resource
            // arrives last triggers the success report.
            if (adInfo != null) {
                if (TextUtils.equals(url, adInfo.getAssetImageUrl())) {
                    imageReady = true;
                    adInfo.setImgLocalPath(loader.getResource(url, adInfo.isUseMsaDiskLruCache()));
                } else if (TextUtils.equals(url, adInfo.getIconUrl())) {
                    iconReady = true;
                    adInfo.setIconLocalPath(loader.getResource(url, adInfo.isUseMsaDiskLruCache()));
                } else if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    videoReady = true;
                    adInfo.setVideoLocalPath(loader.getResource(url, adInfo.isUseMsaDiskLruCache()));
                } else if (screenshotDownloadStates.containsKey(url)) {
                    screenshotDownloadStates.put(url, true);
                    screenshotDownloadResults.put(url, true);
                    localScreenshotPaths.put(url, loader.getResource(url, adInfo.isUseMsaDiskLruCache()));
                    if (areScreenshotsReady()) {
                        screenshotsReady = true;
                        adInfo.setAppScreenshotsLocalPath(localScreenshotPaths);
                    }
                }
            }
            checkResourcesReady();
        }

        @Override
        public void onDownloadFailure(String url) {
            Logger.e(getTag(), "Resource download failed: " + url);
            if (adInfo != null) {
                if (TextUtils.equals(url, adInfo.getAssetImageUrl())) {
                    imageReady = false;
                } else if (TextUtils.equals(url, adInfo.getIconUrl())) {
                    iconReady = false;
                } else if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    videoReady = false;
                } else if (screenshotDownloadStates.containsKey(url)) {
                    // A failed screenshot still counts as settled. Once all screenshots have
                    // settled, the group is ready only if at least one succeeded, and then the
                    // paths gathered so far are handed to adInfo.
                    screenshotDownloadStates.put(url, true);
                    screenshotDownloadResults.put(url, false);
                    if (areScreenshotsReady()) {
                        screenshotsReady = hasAnyScreenshotSucceeded();
                    }
                    if (screenshotsReady) {
                        adInfo.setAppScreenshotsLocalPath(localScreenshotPaths);
                        checkResourcesReady();
                    }
                }
            }
            // The load fails with ERROR_3000 when the image, video or icon fails, or when every
            // screenshot has settled without any success; the callback is then removed from the
            // loader. Example: screenshots a and b both fail. After a, b is still pending and
            // nothing is reported; after b, all results are false, screenshotsReady stays false
            // and the failure is sent.
            if (adInfo != null
                    && (TextUtils.equals(url, adInfo.getAssetImageUrl()) || TextUtils.equals(url,
                    adInfo.getVideoUrl()) || TextUtils.equals(url, adInfo.getIconUrl())
                    || (areScreenshotsReady() && !screenshotsReady))) {
                notifyLoadFailedOnMain(new AdErrorInfo(MimoAdError.ERROR_3000));
                loader.removeListener(this);
                resourceCallback = null;
            }
        }
    }

    /**
     * True when no downloaded screenshot is still pending; an empty map, which means none were
     * downloaded, counts as ready.
     */
    private boolean areScreenshotsReady() {
        if (screenshotDownloadStates.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, Boolean> entry : screenshotDownloadStates.entrySet()) {
            Boolean done = entry.getValue();
            if (done != null && !done) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only downloaded screenshots are in this map, so a cached screenshot does not count here; an
     * empty map returns true.
     */
    private boolean hasAnyScreenshotSucceeded() {
        if (screenshotDownloadResults.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, Boolean> entry : screenshotDownloadResults.entrySet()) {
            Boolean success = entry.getValue();
            if (success != null && success) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the duration in milliseconds from the local video and asks for the sync frame closest
     * to that time, converted to the microseconds that getFrameAtTime expects. Example: a duration
     * of 15000 gives 15000000 microseconds. An unreadable duration falls back to 0, the start of
     * the video, and any retriever error leaves the result null.
     */
    private Bitmap getVideoLastFrame() {
        String videoUrl = adInfo.getVideoLocalPath();
        if (!FileUtils.isPathExists(videoUrl)) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration;
            try {
                duration = Long.parseLong(durationText);
            } catch (Exception e) {
                duration = 0;
            }

            bitmap = retriever.getFrameAtTime((duration) * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            Logger.d(TAG, "retriever video last frame");
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    public static String getTag() {
        return TAG;
    }
}
