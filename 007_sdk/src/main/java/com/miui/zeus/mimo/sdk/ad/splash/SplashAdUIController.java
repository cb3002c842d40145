/*
 * Renders a splash ad into a container and controls how long it stays. show inflates the splash
 * layout on the main thread, fills the image from the ad's local picture path and the text fields
 * from the ad, and wires the skip button and the click area. fadeIn then schedules a five-second
 * guard that dismisses the ad automatically. Skip, click and the guard all end in
 * notifyAdDismissed, which cancels the guard and fades the container out before emptying and
 * hiding it. VIEW, CLICK and CLOSE go to AdTracker, and load outcomes go to DiagnosisTracker,
 * timed from startTime.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.utils.AppUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.TimeUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.utils.analytics.DiagnosisTracker;
import com.miui.zeus.mimo.sdk.utils.concurrent.SafeRunnable;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

public class SplashAdUIController {
    private static final String TAG = "SplashAdUIController";

    /**
     * Computed as (1 * MILLIS_PER_SECOND) / 4 in integer arithmetic, so each fade takes a quarter
     * of a second.
     */
    private static final int ANIMATION_DURATION = 1 * TimeUtils.MILLIS_PER_SECOND / 4;    // 渐显渐隐效果耗时
    /**
     * The splash closes by itself this long after it fades in unless skip or click dismisses it
     * first.
     */
    private static final int AUTO_DISMISS_DELAY = 5 * TimeUtils.MILLIS_PER_SECOND;


    private Context context;
    private SplashAd.SplashAdListener listener;
    private LayoutInflater inflater;
    private EventRecordFrameLayout adView;
    private ViewGroup container;

    private CommonActionHandler actionHandler;
    private AdTracker eventTracker;

    private AdInfo ad;
    private long startTime;

    /**
     * Posted by startDismissGuard and removed by cancelDismissGuard; when it fires it dismisses
     * exactly like skip, but without tracking CLOSE.
     */
    private Runnable dismissGuard = new SafeRunnable(TAG, "Splash time guard exception:") {
        @Override
        protected void execute() {
            notifyAdDismissed();
        }
    };

    public SplashAdUIController(Context context) {
        this.context = context;
        this.eventTracker = new AdTracker<>(this.context, "mimosdk_adfeedback");
        this.actionHandler = new CommonActionHandler<>(this.context, this.eventTracker);
        this.inflater = LayoutInflater.from(this.context);
    }

    public void show(AdInfo adInfo, ViewGroup container, SplashAd.SplashAdListener listener) {
        Logger.debug(TAG, "showAd");
        // Taken before any check so the diagnosis records for both success and failure measure
        // from the start of show.
        this.startTime = System.currentTimeMillis();
        this.listener = listener;
        // ad and container are assigned only after this check, so on a first call this failure has
        // no ad and no diagnosis record is written.
        if (this.context == null) {
            notifyCreateViewFailed(ErrorCode.ERROR_9000);
            return;
        }

        this.container = container;
        this.ad = adInfo;

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Inflated without a parent and then added explicitly, so the new view is in
                    // the container before any field is filled.
                    adView = (EventRecordFrameLayout) inflater.inflate(ResourceUtils.getLayoutId("mimo_splash_view_ad"), null);
                    SplashAdUIController.this.container.addView(adView);
                    String adPicPath = ad.getAdPicPath();
                    // With no picture path the view is removed again and ERROR_3000 is reported
                    // through onAdLoadFailed, without onAdRenderFailed.
                    if (TextUtils.isEmpty(adPicPath)) {
                        SplashAdUIController.this.container.removeView(adView);
                        notifyCreateViewFailed(ErrorCode.ERROR_3000);
                        return;
                    }
                    // BitmapFactory returns null for a file it cannot decode, which leaves the
                    // image view empty instead of throwing.
                    Bitmap bitmap = BitmapFactory.decodeFile(adPicPath, new BitmapFactory.Options());
                    ((ImageView) adView.findViewById(ResourceUtils.getViewId("mimo_splash_background"))).setImageBitmap(bitmap);
                    ((TextView) adView.findViewById(ResourceUtils.getViewId("mimo_splash_tv_adMark"))).setText(ad.getAdMark());
                    ((TextView) adView.findViewById(ResourceUtils.getViewId("mimo_splash_title"))).setText(ad.getTitle());
                    ((TextView) adView.findViewById(ResourceUtils.getViewId("mimo_splash_summary"))).setText(ad.getSummary());
                    adView.findViewById(ResourceUtils.getViewId("mimo_splash_skip")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // CLOSE is tracked before dismissing, while the ad and view are still
                            // in place.
                            trackEvent(AnalyticsEvent.CLOSE);
                            notifyAdDismissed();
                        }
                    });
                    adView.findViewById(ResourceUtils.getViewId("mimo_splash_custom_area")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Order is tracking, then the action handler, then notifyAdClicked,
                            // which also dismisses the splash.
                            trackEvent(AnalyticsEvent.CLICK);
                            actionHandler.onClick(ad, null);
                            notifyAdClicked();
                        }
                    });
                    fadeIn(SplashAdUIController.this.container);
                    trackEvent(AnalyticsEvent.VIEW);
                    notifyAdShown();
                } catch (Exception e) {
                    Logger.error(TAG, "showAd Exception:" + e.getMessage());
                    notifyCreateViewFailed(ErrorCode.ERROR_3001);
                    if (SplashAdUIController.this.listener != null){
                        SplashAdUIController.this.listener.onAdRenderFailed();
                    }
                }
            }
        });

    }

    /**
     * 渐显效果
     *
     * @param view 要操作的View
     */
    private void fadeIn(View view) {
        //启动计时器，防止开屏未自动消失
        startDismissGuard();
        // Made visible again because a previous fadeOut leaves the container GONE.
        container.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(ANIMATION_DURATION);
        view.startAnimation(alphaAnim);
    }

    /**
     * 渐隐效果
     */
    private void fadeOut() {
        //停止计时器，防止开屏的自动消失检测再次触发此方法
        cancelDismissGuard();
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(ANIMATION_DURATION);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are removed only when the animation ends, so onAdDismissed, which runs
                // just after fadeOut starts, fires while the splash is still fading.
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(alphaAnim);
    }

    private void cancelDismissGuard() {
        // Does nothing if the guard is not queued, so both fadeOut and release can call it freely.
        AppUtils.getHandler().removeCallbacks(dismissGuard);
    }

    private void startDismissGuard() {
        AppUtils.getHandler().postDelayed(dismissGuard, AUTO_DISMISS_DELAY);
    }

    private void trackEvent(AnalyticsEvent event) {
        if ((event == AnalyticsEvent.CLICK)) {
            // Only clicks carry the adView's recorded event info; VIEW and CLOSE send just the ad.
            this.eventTracker.track(event, this.ad, this.adView.getViewEventInfo());

        } else {
            this.eventTracker.track(event, this.ad);
        }
    }


    private void notifyAdClicked() {
        Logger.debug(TAG, "notifyAdClicked");
        if (this.listener != null) {
            listener.onAdClick(); //广告被点击
        }
        // A click always dismisses the splash after onAdClick, so the listener sees onAdClick
        // followed by onAdDismissed.
        notifyAdDismissed();
    }

    private void notifyAdDismissed() {
        Logger.debug(TAG, "notifyAdViewDismiss");
        //消失时，渐隐动画效果
        fadeOut();
        if (this.listener != null) {
            listener.onAdDismissed(); //广告被关闭
        }
    }

    private void notifyAdShown() {
        Logger.debug(TAG, "notifyCreateViewSuccess");
        // Records a successful load, timed from the startTime set in show.
        DiagnosisTracker.trackDiagnosis(this.ad.getAdUnitId(), this.ad, "LOAD", "load_success", this.startTime, "");
        if (listener != null) {
            listener.onAdShow(); //广告视图显示出来
        }
    }

    private void notifyCreateViewFailed(ErrorCode errorCode) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + errorCode.code + ",error.msg=" + errorCode.message);
        if (this.ad != null) {
            DiagnosisTracker.trackDiagnosis(this.ad.getAdUnitId(), this.ad, "LOAD", "create_view_fail", this.startTime, "createViewFailed");
        }
        if (listener != null) {
            listener.onAdLoadFailed(errorCode.code, errorCode.message);
        }
    }

    public void release() {
        // 清空数据
        if (this.actionHandler != null) {
            // Context is nulled afterwards so a later show fails immediately with ERROR_9000, and
            // the guard is cancelled so no late dismissal fires.
            this.actionHandler.destroy();
        }
        this.context = null;
        cancelDismissGuard();
    }
}
