/*
 * Loads one banner ad for an ad position, makes its image available on disk, shows it through one
 * of two presenters chosen by template type, and keeps replacing it while the host activity is
 * resumed and the banner is visible. loadBannerAd sends the request, and the response is handled
 * on a task executor: required fields are checked, the image is found in the cache or downloaded,
 * and only then is the ad stored in adInfo and success reported on the main thread. showBannerAd
 * needs a successful load first, because it reports a render error while adInfo is null. Showing
 * also registers lifecycle callbacks that pause and resume refreshing. Each show reported through
 * the wrapped interaction listener schedules RefreshTask on a background handler, and the
 * replacement ad it fetches becomes adInfo only after the presenter reports a successful render.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.banner.BannerAdTemplateType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class BannerAdController {
    /**
     * Log tag returned by getTag and shared by the controller and its inner classes.
     */
    private static final String TAG = "k";
    private Activity activity;
    /**
     * Set after the first registration; while it is true, registerActivityLifecycleCallbacks does
     * nothing.
     */
    private boolean lifecycleCallbacksRegistered = false;
    private ViewGroup container;
    private String upId;
    private BannerAd.BannerLoadListener loadListener;
    private BannerAdPresenter bannerPresenter;
    private AdEventTracker<BaseAdInfo> eventTracker;
    private ResourceDownloadManager resourceManager;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Ad that is currently loaded or shown. It is set by notifyLoadSuccess and replaced by
     * updatedAdInfo on a successful render, and showBannerAd refuses to render while it is null.
     */
    private BaseAdInfo adInfo;
    /**
     * Latest refreshed ad handed to a presenter, not yet known to have rendered.
     */
    private BaseAdInfo updatedAdInfo;
    /**
     * Listener for the pending image download of a freshly loaded ad, cleared once that download
     * succeeds or fails.
     */
    private ResourceDownloadCallback downloadCallback;
    private Handler handler;
    private RefreshTask refreshTask;
    /**
     * Set from the ad's circulation max time on the first show and decremented by each refresh;
     * refreshing stops at zero.
     */
    private int remainingRefreshCount;
    /**
     * Starts true and is toggled by the lifecycle callbacks; while false, RefreshTask does not
     * post itself again.
     */
    private boolean isActivityResumed = true;
    /**
     * Passed unchanged to Handler.postDelayed, so it is treated as milliseconds; zero or less
     * disables refreshing.
     */
    private long refreshInterval;
    private boolean isFirstShow = true;
    private InteractionListenerWrapper interactionListener;
    private NewStyleBannerPresenter newStyleBannerPresenter;

    /**
     * Forwards every callback to the caller's listener, which may be null, and adds refresh
     * scheduling on show and promotion of the refreshed ad on render success.
     */
    public class InteractionListenerWrapper implements BannerAd.BannerInteractionListener {
        private BannerAd.BannerInteractionListener listener;

        public InteractionListenerWrapper(BannerAd.BannerInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdShow() {
            Logger.debug(getTag(), "onAdShow");
            if (this.listener != null) {
                this.listener.onAdShow();
            }
            // The first show takes the refresh settings of the loaded ad, later shows those of the refreshed ad
            if (BannerAdController.this.isFirstShow) {
                BannerAdController.this.isFirstShow = false;
                if (BannerAdController.this.adInfo != null) {
                    // For example, a circulation max time of 3 and an interval of 30000 make
                    // scheduleRefresh post RefreshTask 30000 ms later, and at most three reloads
                    // follow.
                    BannerAdController.this.remainingRefreshCount = BannerAdController.this.adInfo.getCirculationMaxTime();
                    BannerAdController.this.refreshInterval = BannerAdController.this.adInfo.getRefreshInterval();
                }
            } else if (BannerAdController.this.updatedAdInfo != null) {
                BannerAdController.this.refreshInterval = BannerAdController.this.updatedAdInfo.getRefreshInterval();
            }
            // scheduleRefresh posts only when the count and the interval are positive, so once the
            // count reaches zero, shows no longer schedule anything.
            BannerAdController.this.scheduleRefresh();
        }

        @Override
        public void onAdClick() {
            Logger.debug(getTag(), "onAdClick");
            if (this.listener != null) {
                this.listener.onAdClick();
            }
        }

        @Override
        public void onAdDismiss() {
            Logger.debug(getTag(), "onAdDismiss");
            if (this.listener != null) {
                this.listener.onAdDismiss();
            }
        }

        @Override
        public void onRenderSuccess() {
            Logger.debug(getTag(), "onRenderSuccess");
            // Promoting the refreshed ad here makes isBannerVisible, scheduleRefresh and later
            // shows use its template. A failed render leaves adInfo as it was.
            if (BannerAdController.this.updatedAdInfo != null) {
                BannerAdController.this.adInfo = BannerAdController.this.updatedAdInfo;
            }
            if (this.listener != null) {
                this.listener.onRenderSuccess();
            }
        }

        @Override
        public void onRenderFail(int code, String message) {
            Logger.error(getTag(), "onRenderFail code=" + code + ",errorMsg=" + message);
            if (this.listener != null) {
                this.listener.onRenderFail(code, message);
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    public BannerAdController() {
        // If the SDK is not initialised successfully, every field set here stays null until the
        // first load that passes the init checks. The public methods check init state before
        // touching them.
        if (MimoSdk.isHasInit() && MimoSdk.isInitSuccess()) {
            createParts();
        }
    }

    /**
     * Both presenters share one event tracker. A null resourceManager marks that this has not run
     * yet, which loadBannerAd checks.
     */
    private void createParts() {
        this.eventTracker = new AdEventTracker<>(SdkGlobals.getAppContext(), "mimosdk_adfeedback");
        this.bannerPresenter = new BannerAdPresenter(SdkGlobals.getAppContext(), this.eventTracker);
        this.newStyleBannerPresenter = new NewStyleBannerPresenter(SdkGlobals.getAppContext(), this.eventTracker);
        this.resourceManager = ResourceCacheManager.getInstance();
        this.handler = SdkGlobals.getBackgroundHandler();
        this.refreshTask = new RefreshTask();
    }

    public void loadBannerAd(String str, BannerAd.BannerLoadListener listener) {
        Logger.debug(getTag(), "start load bannerAd, upId = " + str);
        this.upId = str;
        this.loadListener = listener;
        // upId and the listener are stored before the init checks so that init failures still
        // reach the listener through notifyLoadFailed.
        if (!MimoSdk.isHasInit()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1001));
        } else if (!MimoSdk.isInitSuccess()) {
            notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_1002));
        } else {
            // Covers a controller that was constructed before the SDK finished initialising
            // successfully.
            if (resourceManager == null) {
                createParts();
            }
            UnionRequestInfo unionRequestInfo = new UnionRequestInfo();
            // updateLoadAd builds the same one-ad request for the same upId but leaves
            // unionSdkRequestType unset.
            unionRequestInfo.adCount = 1;
            unionRequestInfo.upId = this.upId;
            unionRequestInfo.unionSdkRequestType = String.valueOf(0);
            unionRequestInfo.request = new AdRequestCallback() {
                @Override
                public void onFailure(AdErrorInfo adErrorInfo) {
                    BannerAdController.this.notifyLoadFailed(adErrorInfo);
                }

                @Override
                public void onSuccess(List<BaseAdInfo> list) {
                    BannerAdController.this.handleAdResponse(list);
                }
            };
            // onSuccess passes the list to handleAdResponse, which continues on TASK_EXECUTOR.
            // onFailure reports directly, on the thread the request manager calls back on.
            AdRequestManager.getInstance().startRequest(unionRequestInfo);
        }
    }

    /**
     * The checks run in order (init, init success, activity, loaded ad), and only the first that
     * fails is reported through onRenderFail. The wrapper is created before them so that the
     * caller's listener hears about every failure. f is passed unchanged to the presenter.
     */
    public void showBannerAd(Activity activity, ViewGroup viewGroup, float f, BannerAd.BannerInteractionListener listener) {
        Logger.debug(getTag(), "start show bannerAd");
        this.activity = activity;
        this.container = viewGroup;
        this.interactionListener = new InteractionListenerWrapper(listener);
        if (!MimoSdk.isHasInit()) {
            this.interactionListener.onRenderFail(MimoAdError.ERROR_1001.ERROR_CODE, MimoAdError.ERROR_1001.ERROR_MSG);
        } else if (!MimoSdk.isInitSuccess()) {
            this.interactionListener.onRenderFail(MimoAdError.ERROR_1002.ERROR_CODE, MimoAdError.ERROR_1002.ERROR_MSG);
        } else if (this.activity == null) {
            this.interactionListener.onRenderFail(MimoAdError.ERROR_9002.ERROR_CODE, MimoAdError.ERROR_9002.ERROR_MSG);
        } else if (this.adInfo == null) {
            this.interactionListener.onRenderFail(MimoAdError.ERROR_2002.ERROR_CODE, MimoAdError.ERROR_2002.ERROR_MSG);
        } else {
            // isBannerVisible and updateAdView use the same template test, so whichever presenter
            // shows the ad also owns the container that is checked and updated later.
            if (BannerAdTemplateType.isNewStyle(this.adInfo)) {
                this.newStyleBannerPresenter.showBanner(this.activity, this.adInfo, this.container, f, this.interactionListener);
            } else {
                this.bannerPresenter.showBanner(this.activity, this.adInfo, this.container, f, this.interactionListener);
            }
            // registerActivityLifecycleCallbacks reads this.activity, which the earlier check has
            // already proved non-null.
            registerActivityLifecycleCallbacks();
        }
    }

    /**
     * Does nothing unless the SDK initialised successfully. Removing the pending RefreshTask stops
     * any further reload. It is also called when an activity of the host class is destroyed.
     */
    public void destroy() {
        if (MimoSdk.isHasInit() && MimoSdk.isInitSuccess()) {
            if (this.bannerPresenter != null) {
                this.bannerPresenter.destroy();
            }
            if (this.newStyleBannerPresenter != null) {
                this.newStyleBannerPresenter.destroy();
            }
            unregisterActivityLifecycleCallbacks();
            if (this.handler != null) {
                this.handler.removeCallbacks(this.refreshTask);
            }
        }
    }

    private void registerActivityLifecycleCallbacks() {
        if (!this.lifecycleCallbacksRegistered) {
            Application application = (Application) SdkGlobals.getAppContext();
            if (application == null) {
                Logger.error(TAG, "registerActivityLifecycleCallbacks fail, application == null");
                return;
            }
            // Only lifecycle events of the hosting activity's class are handled
            final String canonicalName = this.activity.getClass().getCanonicalName();
            // The callbacks object is built once and reused, so it keeps the class name of the
            // activity that was shown first.
            if (this.lifecycleCallbacks == null) {
                this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Because only class names are compared, another instance of the same
                        // activity class also triggers these handlers.
                        if (TextUtils.equals(canonicalName, activity.getClass().getCanonicalName())) {
                            Logger.debug(getTag(), canonicalName + "onActivityResumed");
                            BannerAdController.this.isActivityResumed = true;
                            // Resuming restarts refreshing, and scheduleRefresh posts nothing once
                            // the refresh count is used up.
                            BannerAdController.this.scheduleRefresh();
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (TextUtils.equals(canonicalName, activity.getClass().getCanonicalName())) {
                            Logger.debug(getTag(), canonicalName + "onActivityPaused");
                            BannerAdController.this.isActivityResumed = false;
                            // Removing the pending task, together with isActivityResumed being
                            // false, keeps RefreshTask from running or posting itself while the
                            // activity is paused.
                            BannerAdController.this.handler.removeCallbacks(BannerAdController.this.refreshTask);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (TextUtils.equals(canonicalName, activity.getClass().getCanonicalName())) {
                            // destroy also unregisters these callbacks and removes the pending
                            // refresh.
                            BannerAdController.this.destroy();
                        }
                    }
                };
            }
            application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
            this.lifecycleCallbacksRegistered = true;
        }
    }

    /**
     * When lifecycleCallbacks is still null, nothing was registered, so nothing is removed.
     */
    public void unregisterActivityLifecycleCallbacks() {
        Application application = (Application) SdkGlobals.getAppContext();
        if (application == null) {
            Logger.error(TAG, "unRegisterActivityLifecycleCallbacks application == null");
        } else if (this.lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
    }

    /**
     * Needs the handler that createParts sets up. It is called from onAdShow and
     * onActivityResumed. For example, with an interval of 0 or a count of 0, nothing is posted.
     */
    private void scheduleRefresh() {
        if (this.adInfo != null && this.remainingRefreshCount > 0 && this.refreshInterval > 0) {
            this.handler.postDelayed(this.refreshTask, this.refreshInterval);
        }
    }

    // Reloads the banner while refreshes remain and the banner is visible enough
    public class RefreshTask implements Runnable {
        private RefreshTask() {
        }

        @Override
        public void run() {
            try {
                // Clears any duplicate post, since onAdShow and onActivityResumed can each have
                // queued this task, so that only one run is pending.
                BannerAdController.this.handler.removeCallbacks(this);
                // After a refresh the next run comes from scheduleRefresh, which onAdShow and
                // onActivityResumed call. A pass where the banner is not visible leaves
                // remainingRefreshCount unchanged and tries again after the interval.
                if (BannerAdController.this.remainingRefreshCount > 0 && BannerAdController.this.refreshInterval > 0) {
                    if (BannerAdController.this.isBannerVisible()) {
                        Logger.debug(getTag(), "need updateLoadAd");
                        BannerAdController.this.updateLoadAd();
                        // The count drops when a reload starts rather than when it succeeds, so a
                        // failed reload still uses up one refresh.
                        BannerAdController.this.remainingRefreshCount--;
                    } else {
                        Logger.debug(getTag(), "not need updateLoadAd");
                        if (BannerAdController.this.isActivityResumed) {
                            BannerAdController.this.handler.postDelayed(BannerAdController.this.refreshTask, BannerAdController.this.refreshInterval);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Chooses the container of the presenter that shows adInfo's template, matching the choice in
     * showBannerAd.
     */
    private boolean isBannerVisible() {
        if (BannerAdTemplateType.isNewStyle(this.adInfo)) {
            return ViewUtils.isViewVisible(this.newStyleBannerPresenter.getContainer(), 0.2f);
        }
        return ViewUtils.isViewVisible(this.bannerPresenter.getContainer(), 0.2f);
    }

    /**
     * A failed reload is only logged, so the shown banner and adInfo stay as they are. On success,
     * the first ad is processed on TASK_EXECUTOR.
     */
    private void updateLoadAd() {
        Logger.debug(getTag(), "updateLoadAd");
        UnionRequestInfo unionRequestInfo = new UnionRequestInfo();
        unionRequestInfo.adCount = 1;
        unionRequestInfo.upId = this.upId;
        unionRequestInfo.request = new AdRequestCallback() {
            @Override
            public void onFailure(AdErrorInfo adErrorInfo) {
                Logger.debug(getTag(), "updateLoadAd error ", adErrorInfo.getErrorCode(), " code ", adErrorInfo.getErrorCode());
            }

            @Override
            public void onSuccess(final List<BaseAdInfo> list) {
                ExecutorHolder.TASK_EXECUTOR.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null || list.size() == 0) {
                            Logger.debug(getTag(), "updateLoadAd no ad ");
                            return;
                        }
                        // Only the first ad of the response is used, as in the initial load.
                        BannerAdController.this.handleUpdateResource((BaseAdInfo) list.get(0));
                    }
                });
            }
        };
        AdRequestManager.getInstance().startRequest(unionRequestInfo);
    }

    /**
     * Works like prepareAdResources but skips the field checks and hands the ad to updateAdView
     * instead of reporting a load. If the image download fails, the refresh ends silently and the
     * current banner stays.
     */
    private void handleUpdateResource(final BaseAdInfo baseAdInfo) {
        final String assetImageUrl = baseAdInfo.getAssetImageUrl();
        final String resource = this.resourceManager.getResource(assetImageUrl, baseAdInfo.isUseMsaDiskLruCache());
        if (!TextUtils.isEmpty(resource)) {
            Logger.debug(TAG, "Resource is cached: ", assetImageUrl);
            baseAdInfo.setImgLocalPath(resource);
            updateAdView(baseAdInfo);
            return;
        }
        Logger.debug(TAG, "Start download resource: ", assetImageUrl);
        this.downloadCallback = new ResourceDownloadCallback(baseAdInfo);
        this.resourceManager.addListener(new ResourceDownloadManager.DownloadListener2() {
            @Override
            public void onDownloadSuccess(String str) {
                // The listener compares URLs because it can be told about other downloads; it
                // removes itself after the matching success or failure.
                if (TextUtils.equals(assetImageUrl, str)) {
                    baseAdInfo.setImgLocalPath(BannerAdController.this.resourceManager.getResource(str, baseAdInfo.isUseMsaDiskLruCache()));
                    BannerAdController.this.updateAdView(baseAdInfo);
                    BannerAdController.this.resourceManager.removeListener(this);
                }
            }

            @Override
            public void onDownloadFailure(String str) {
                Logger.debug(getTag(), "handleUpdateResource onResourceDownloadFailed ", str);
                if (TextUtils.equals(assetImageUrl, str)) {
                    BannerAdController.this.resourceManager.removeListener(this);
                }
            }
        });
        // The listener is added before the download is requested, so a download that completes
        // quickly is not missed.
        this.resourceManager.requestDownload(assetImageUrl, baseAdInfo.isUseMsaDiskLruCache());
    }

    private void updateAdView(BaseAdInfo baseAdInfo) {
        Logger.debug(TAG, "updateAdView");
        // An old-template ad is refreshed in the flip template; a new-template ad keeps its type,
        // so it reaches the presenter that shows new templates. The result becomes adInfo only
        // after onRenderSuccess.
        if (!BannerAdTemplateType.isNewStyle(baseAdInfo)) {
            baseAdInfo.setTemplateType("bannerA");
        }
        // Stored before the presenter call so that onRenderSuccess, which may fire during or after
        // it, can promote this ad.
        this.updatedAdInfo = baseAdInfo;
        if (BannerAdTemplateType.isNewStyle(this.updatedAdInfo)) {
            this.newStyleBannerPresenter.updateBannerView(baseAdInfo);
        } else {
            this.bannerPresenter.updateBannerView(baseAdInfo);
        }
    }

    /**
     * A null or empty list and a null first element all end in ERROR_2001, reported on the
     * executor thread rather than through postLoadFailed.
     */
    private void handleAdResponse(final List<BaseAdInfo> list) {
        ExecutorHolder.TASK_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "handleAdResponse");
                if (list != null && list.size() > 0) {
                    BaseAdInfo baseAdInfo = (BaseAdInfo) list.get(0);
                    if (baseAdInfo == null) {
                        BannerAdController.this.notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
                        return;
                    }
                    BannerAdController.this.callBackDataToMediation(baseAdInfo);
                    BannerAdController.this.prepareAdResources(baseAdInfo);
                    return;
                }
                BannerAdController.this.notifyLoadFailed(new AdErrorInfo(MimoAdError.ERROR_2001));
            }
        });
    }

    // Passes the DSP weights to the mediation adapter's listener via reflection
    private void callBackDataToMediation(BaseAdInfo baseAdInfo) {
        // An ad without DSP weights passes nothing to mediation.
        if (null == baseAdInfo.getDspWeight()) {
            Logger.debug(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }
        try {
            // Only listeners whose class name contains this text receive the weights. Any
            // reflection exception is logged, and loading continues either way.
            if (this.loadListener.getClass().toString().contains("MiMoAdBannerNewAdapter")) {
                Class<?> cls = Class.forName("com.xiaomi.ad.mediation.mimo.MediationBannerAdLoadListener");
                Method declaredMethod = cls.getMethod("setDspWeight", JSONArray.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(this.loadListener, baseAdInfo.getDspWeight());
            }
        } catch (Exception e) {
            Logger.debug(TAG, "callBackDataToMediation:", e);
        }
    }

    /**
     * Template 2 ads whose template type ends in "_1x1" fall back to the icon URL when the asset
     * image is empty. They also need at least one of summary, title, brand or app name. For
     * example, an empty asset image, an icon URL and a title of "A" pass with the icon URL. Every
     * template then needs a non-empty image URL.
     */
    private void prepareAdResources(BaseAdInfo baseAdInfo) {
        String assetImageUrl = baseAdInfo.getAssetImageUrl();
        String templateType = baseAdInfo.getTemplateType();
        if (!TextUtils.isEmpty(templateType) && BannerAdTemplateType.typeOf(baseAdInfo) == BannerAdTemplateType.TEMPLATE_2) {
            if (TextUtils.isEmpty(assetImageUrl) && templateType.endsWith("_1x1")) {
                assetImageUrl = baseAdInfo.getIconUrl();
            }
            if (TextUtils.isEmpty(assetImageUrl) || (TextUtils.isEmpty(baseAdInfo.getSummary()) && TextUtils.isEmpty(baseAdInfo.getTitle()) && TextUtils.isEmpty(baseAdInfo.getBrand()) && TextUtils.isEmpty(baseAdInfo.getAppName()))) {
                postLoadFailed(new AdErrorInfo(MimoAdError.ERROR_3000));
                // Drops any listener left from an earlier download before giving up.
                this.resourceManager.removeListener(this.downloadCallback);
                this.downloadCallback = null;
                return;
            }
        }
        if (TextUtils.isEmpty(assetImageUrl)) {
            postLoadFailed(new AdErrorInfo(MimoAdError.ERROR_3000));
            this.resourceManager.removeListener(this.downloadCallback);
            this.downloadCallback = null;
            return;
        }
        // A cached file reports success at once; otherwise success or failure comes later through
        // ResourceDownloadCallback.
        String resource = this.resourceManager.getResource(assetImageUrl, baseAdInfo.isUseMsaDiskLruCache());
        if (!TextUtils.isEmpty(resource)) {
            Logger.debug(TAG, "Resource is cached: ", assetImageUrl);
            baseAdInfo.setImgLocalPath(resource);
            notifyLoadSuccess(baseAdInfo);
            return;
        }
        Logger.debug(TAG, "Start download resource: ", assetImageUrl);
        this.downloadCallback = new ResourceDownloadCallback(baseAdInfo);
        this.resourceManager.addListener(this.downloadCallback);
        this.resourceManager.requestDownload(assetImageUrl, baseAdInfo.isUseMsaDiskLruCache());
    }

    /**
     * adInfo is set before the main-thread post, so a showBannerAd call made from
     * onBannerAdLoadSuccess finds the ad.
     */
    private void notifyLoadSuccess(BaseAdInfo baseAdInfo) {
        this.adInfo = baseAdInfo;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BannerAdController.this.loadListener.onBannerAdLoadSuccess();
            }
        });
    }

    /**
     * Main-thread variant of notifyLoadFailed, used by the resource steps that run off the main
     * thread.
     */
    private void postLoadFailed(final AdErrorInfo adErrorInfo) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BannerAdController.this.notifyLoadFailed(adErrorInfo);
            }
        });
    }

    /**
     * Runs on the caller's thread; with no listener, the failure is only logged.
     */
    private void notifyLoadFailed(AdErrorInfo adErrorInfo) {
        Logger.error(TAG, "notifyLoadFailederrorCode=" + adErrorInfo.getErrorCode() + ",errorMsg=" + adErrorInfo.getErrorMessage());
        if (this.loadListener != null) {
            this.loadListener.onAdLoadFailed(adErrorInfo.getErrorCode(), adErrorInfo.getErrorMessage());
        }
    }

    /**
     * Waits for the image of a freshly loaded ad, matching the download URL against
     * getAssetImageUrl. Success sets the local path and reports the load, failure reports
     * ERROR_3000, and both remove the listener and clear downloadCallback.
     */
    public class ResourceDownloadCallback implements ResourceDownloadManager.DownloadListener2 {
        private BaseAdInfo adInfo;

        private ResourceDownloadCallback(BaseAdInfo baseAdInfo) {
            this.adInfo = baseAdInfo;
        }

        @Override
        public void onDownloadSuccess(String str) {
            Logger.debug(getTag(), "Resource download successful: ", str);
            if (this.adInfo != null && TextUtils.equals(str, this.adInfo.getAssetImageUrl())) {
                this.adInfo.setImgLocalPath(BannerAdController.this.resourceManager.getResource(str, this.adInfo.isUseMsaDiskLruCache()));
                BannerAdController.this.notifyLoadSuccess(this.adInfo);
                BannerAdController.this.resourceManager.removeListener(this);
                BannerAdController.this.downloadCallback = null;
            }
        }

        @Override
        public void onDownloadFailure(String str) {
            Logger.error(getTag(), "Resource download failed: " + str);
            if (this.adInfo != null && TextUtils.equals(str, this.adInfo.getAssetImageUrl())) {
                BannerAdController.this.postLoadFailed(new AdErrorInfo(MimoAdError.ERROR_3000));
                BannerAdController.this.resourceManager.removeListener(this);
                BannerAdController.this.downloadCallback = null;
            }
        }
    }
}
