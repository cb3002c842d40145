/*
 * Renders a template ad by loading the ad's H5 template into a TemplateWebContainer placed inside
 * a caller's ViewGroup, and turns the template's callbacks into click, close and web-page actions.
 * showAd stores the start time and adInfo, then builds the view on the main thread and reports
 * VIEW and a load diagnosis. A TemplateListener made for each view receives area clicks,
 * dismissals and privacy or permission clicks, and calls back into the renderer's private methods.
 * AdEventTracker records events under the mimosdk_adfeedback name, and AdClickHandler decides and
 * performs click handling.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.utils.error.MimoAdError;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

/**
 * 使用TemplateWebContainer实现
 */
public class TemplateAdRenderer {
    private static final String TAG = "r0";
    private TemplateAd.TemplateAdInteractionListener adListener;
    private TemplateWebContainer templateView;
    private AdEventTracker<BaseAdInfo> feedbackStore;
    private AdClickHandler<BaseAdInfo> feedbackManager;
    private BaseAdInfo adInfo;
    private ViewGroup container;

    /**
     * Set at the start of showAd; both load diagnoses pass it as their start time.
     */
    private long loadStartTime ;


    /**
     * The tracker is built first because the click handler takes it.
     */
    public TemplateAdRenderer() {
        final Context context = SdkGlobals.getAppContext();
        feedbackStore = new AdEventTracker<>(context, "mimosdk_adfeedback");
        feedbackManager = new AdClickHandler<>(context, feedbackStore);
    }

    /**
     * The fields are stored on the calling thread, but the view is built on the main thread. The
     * container's old children are removed before any check, so a failure leaves it empty. An
     * empty H5 template fails with 3008, and any exception while building fails with 3001.
     */
    public void showAd(final BaseAdInfo baseAdInfo, ViewGroup container, TemplateAd.TemplateAdInteractionListener listener) {
        Logger.debug(TAG, "showAd");
        loadStartTime = System.currentTimeMillis();
        this.container = container;
        this.adInfo = baseAdInfo;
        this.adInfo.setLaunchActivity(ActivityTracker.getInstance().getActivity());
        this.adListener = listener;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TemplateAdRenderer.this.container.removeAllViews();
                    templateView = new TemplateWebContainer(SdkGlobals.getAppContext());
                    final BaseAdInfo baseAdInfo1 = baseAdInfo;
                    if (baseAdInfo1 == null) {
                        Logger.error(TAG, "baseAdInfo为空");
                        notifyLoadFailed(MimoAdError.ERROR_3008);
                        return;
                    }
                    if (TextUtils.isEmpty(baseAdInfo1.getH5Template())) {
                        Logger.error(TAG, "baseAdInfo.sdkAdDetail.h5Template信息为空");
                        notifyLoadFailed(MimoAdError.ERROR_3008);
                        return;
                    }
                    // Order: listener, then template, then addView. onAdShow and the VIEW event
                    // fire right after the view is added, not when the page finishes loading.
                    templateView.setTemplateUIControllerAdListener(createTemplateListener());
                    templateView.loadTemplate(baseAdInfo.getH5Template());
                    TemplateAdRenderer.this.container.addView(templateView);
                    notifyViewCreated();
                } catch (Exception e) {
                    Logger.error(TAG, "showAd exception:", e);
                    if (adListener != null) {
                        adListener.onAdRenderFailed(MimoAdError.ERROR_3001.ERROR_CODE, MimoAdError.ERROR_3001.ERROR_MSG);
                    }
                }

            }
        });
    }

    private void notifyViewCreated() {
        Logger.error(TAG, "notifyViewCreated");
        trackEvent(AdEvent.VIEW);
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "load_success",
                loadStartTime, "");
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    private void notifyLoadFailed(MimoAdError error) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + error.ERROR_CODE + ",error.msg=" + error.ERROR_MSG);
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "create_view_fail",
                loadStartTime, "createViewFailed");
        if (adListener != null) {
            adListener.onAdRenderFailed(error.ERROR_CODE, error.ERROR_MSG);
        }
    }

    /**
     * Clicks also send the event info recorded by the view, which requires templateView to be an
     * EventRecordFrameLayout. Other events send only adInfo.
     */
    private void trackEvent(AdEvent event) {
        if (feedbackStore == null) {
            return;
        }
        if (event == AdEvent.CLICK) {
            //点击事件附带视图的事件信息
            feedbackStore.trackEvent(event, adInfo,
                    ((EventRecordFrameLayout) templateView).getViewEventInfo());
        } else {
            feedbackStore.trackEvent(event, adInfo);
        }
    }

    public void destroy() {
        Logger.debug(TAG, "destroy");
        if (feedbackManager != null) {
            feedbackManager.destroy();
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    private TemplateActionListener createTemplateListener() {
        return new TemplateListener(this);
    }

    /**
     * The web page opens from the activity that holds the container. An empty URL, no container,
     * or an invalid activity returns silently. The ad is stored in AdInfoCache under a fresh id,
     * and only that id goes into the intent, together with load_url and the config name. Any error
     * is logged.
     */
    private void startWebActivity(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (container == null) {
                return;
            }
            Activity activity = ActivityUtils.getActivity(container);
            if (activity == null) {
                return;
            }
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }
            String identifyId = IdGenerator.generateId();
            AdInfoCache.addEntry(identifyId, adInfo);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify_id", identifyId);
            intent.putExtra("load_url", url);
            intent.putExtra("config", "mimosdk_adfeedback");
            activity.startActivity(intent);
            Logger.info(TAG, "startWebActivity");
        } catch (Exception e) {
            Logger.error(TAG,"showWebActivity",e);
        }
    }

    public interface TemplateActionListener {
        void onAreaClick(String areaType);

        void onDismissed();

        void onPrivacyClicked();

        void onPermissionClicked();
    }

    public static class TemplateListener implements TemplateActionListener {
        private TemplateAdRenderer owner;

        private TemplateListener(TemplateAdRenderer owner) {
            this.owner = owner;
        }

        @Override
        public void onAreaClick(String areaType) {
            // The raw area string is mapped to a ClickAreaType. If checkClickable refuses it,
            // nothing is handled, tracked or reported.
            ClickAreaType safeAreaType = ClickAreaType.typeOf(areaType);
            boolean needHandle = owner.feedbackManager.checkClickable(owner.adInfo, safeAreaType);
            if (!needHandle) {
                return;
            }
            owner.feedbackManager.handleAreaClick(owner.adInfo, safeAreaType);
            owner.trackEvent(AdEvent.CLICK);
            if (owner.adListener != null) {
                owner.adListener.onAdClick();
            }
        }

        @Override
        public void onDismissed() {
            // Removal runs on the main thread: at once when called there (as H5AdJsBridge2 does),
            // otherwise posted, so onAdDismissed may then run before the view is gone.
            ThreadUtils.runOnMainThread(new CloseViewTask(this));
            if (owner.adListener != null) {
                owner.adListener.onAdDismissed();
            }
        }

        @Override
        public void onPrivacyClicked() {
            // Privacy and permission both go through startWebActivity, which ignores an empty URL.
            owner.startWebActivity(owner.adInfo.getAppPrivacy());
        }

        @Override
        public void onPermissionClicked() {
            owner.startWebActivity(owner.adInfo.getAppPermission());
        }

        private static class CloseViewTask implements Runnable {
            private TemplateListener listener;

            private CloseViewTask(TemplateListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // The template view is removed before the reference is dropped, and CLOSE is
                // recorded afterwards.
                listener.owner.container.removeView(listener.owner.templateView);
                listener.owner.templateView = null;
                listener.owner.trackEvent(AdEvent.CLOSE);
            }
        }
    }
}
