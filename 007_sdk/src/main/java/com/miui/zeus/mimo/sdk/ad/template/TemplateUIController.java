/*
 * Renders an H5 template ad into a container. showAd works on the main thread: it empties the
 * container, builds a TemplateAdView, loads the ad's H5 template into it, adds it and reports the
 * ad as shown. A missing template or an exception is reported through onAdRenderFailed. The view
 * calls back through closeListener: close removes the view and tracks CLOSE, and click runs the
 * action handler and tracks CLICK. release destroys the action handler and nulls context, so later
 * showAd calls fail with ERROR_9000.
 */
package com.miui.zeus.mimo.sdk.ad.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.TemplateAd;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.utils.analytics.DiagnosisTracker;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

public class TemplateUIController {
    private static final String TAG = "TemplateUIController";

    private Context context;
    private TemplateAd.TemplateAdInteractionListener listener;

    private CommonActionHandler actionHandler;
    private AdTracker eventTracker;

    private AdInfo ad;
    private TemplateAdView adView;
    private ViewGroup container;
    private long startTime;

    /**
     * Callback handed to TemplateAdView so that its close and click actions come back to this
     * controller.
     */
    public interface ClickCloseListener {
        void onClose();

        void onClick();
    }

    private ClickCloseListener closeListener = new ClickCloseListener() {
        @Override
        public void onClose() {
            Logger.error(TAG, "onAdClose");
            // Removal is posted to the main thread, where view changes must run, so onClose can be
            // called from another thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    container.removeView(adView);
                    adView = null;
                    trackEvent(AnalyticsEvent.CLOSE);
                }
            });

        }

        @Override
        public void onClick() {
            Logger.error(TAG, "onAdClick");
            // Unlike close, a click leaves the view in place; it only runs the ad's action and
            // tracks CLICK.
            actionHandler.onClick(ad, null);
            trackEvent(AnalyticsEvent.CLICK);
        }
    };

    public TemplateUIController(Context context) {
        this.context = context;
        this.eventTracker = new AdTracker<>(this.context, "mimosdk_adfeedback");
        this.actionHandler = new CommonActionHandler<>(this.context, this.eventTracker);
    }

    public void showAd(AdInfo baseAdInfo, ViewGroup container, TemplateAd.TemplateAdInteractionListener listener) {
        Logger.debug(TAG, "showAd");
        this.startTime = System.currentTimeMillis();
        // listener is assigned only after this check, so this ERROR_9000 reaches the listener
        // stored by an earlier showAd, or none.
        if (this.context == null) {
            notifyLoadFailed(ErrorCode.ERROR_9000);
            return;
        }

        this.container = container;
        this.ad = baseAdInfo;
        this.listener = listener;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TemplateUIController.this.container.removeAllViews();
                    // The view is built before the template check; when the check fails it is
                    // simply never added.
                    adView = new TemplateAdView(context);
                    // 通过ad得到H5数据，渲染H5模板
                    if (baseAdInfo == null || TextUtils.isEmpty(baseAdInfo.getH5Template())) {
                        Logger.error(TAG, "baseAdInfo或H5Template信息为空");
                        notifyLoadFailed(ErrorCode.ERROR_3008);
                        return;
                    }
                    // The caller's listener goes straight to the view, while closeListener sends
                    // close and click events back here.
                    adView.setTemplateAdInteractionListener(listener);
                    adView.setTemplateUIControllerAdListener(closeListener);
                    adView.loadTemplate(baseAdInfo.getH5Template());
                    TemplateUIController.this.container.addView(adView);
                    // onAdShow fires right after the view is added, without waiting for any signal
                    // from the view.
                    notifyViewCreated();
                } catch (Exception e) {
                    Logger.error(TAG, "exception:" + e.getMessage());
                    if (TemplateUIController.this.listener != null) {
                        // Exceptions report ERROR_3001 only to the listener; unlike
                        // notifyLoadFailed, no diagnosis record is written.
                        TemplateUIController.this.listener.onAdRenderFailed(ErrorCode.ERROR_3001.code, ErrorCode.ERROR_3001.message);
                    }
                }
            }
        });
    }

    private void notifyViewCreated() {
        Logger.error(TAG, "notifyViewCreated");
        trackEvent(AnalyticsEvent.VIEW);
        // VIEW is tracked before the diagnosis record, and both use the ad stored by showAd.
        DiagnosisTracker.trackDiagnosis(this.ad.getAdUnitId(), this.ad, "LOAD", "load_success", this.startTime, "");
        if (listener != null) {
            listener.onAdShow();
        }
    }

    private void notifyLoadFailed(ErrorCode errorCode) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + errorCode.code + ",error.msg=" + errorCode.message);
        // ad is null when the context check fails on a first call, so no diagnosis record is
        // written then.
        if (this.ad != null) {
            DiagnosisTracker.trackDiagnosis(this.ad.getAdUnitId(), this.ad, "LOAD", "create_view_fail", this.startTime, "createViewFailed");
        }
        if (listener != null) {
            listener.onAdRenderFailed(errorCode.code, errorCode.message);
        }
    }

    private void trackEvent(AnalyticsEvent event) {
        if (eventTracker != null) {
            this.eventTracker.track(event, this.ad);
        }
    }


    /**
     * Leaves the view in the container; only the action handler is destroyed and the context
     * dropped.
     */
    public void release() {
        // 清空数据
        if (this.actionHandler != null) {
            this.actionHandler.destroy();
        }
        this.context = null;
    }
}
