/*
 * Shows a loaded interstitial ad as a popup anchored to the activity's content view. show stores
 * the ad and listener, inflates and fills the layout in setupView, creates the popup window on
 * first use and reuses it after that. The popup's show and dismiss events drive the listener
 * callbacks and the VIEW and CLOSE tracking. Tapping the image layout runs the ad's action, tracks
 * a CLICK and closes the popup. release frees the action handler and drops pending posts on
 * mainHandler.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.server.api.AdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.OrientationUtils;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.utils.analytics.DiagnosisTracker;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.popup.AdPopupWindow;

public class InterstitialUiController {
    private static final String TAG = "InterstitialUIController";
    private Activity activity;
    private Handler mainHandler;
    private AdInfo adInfo;
    private View adView, contentView;
    /**
     * Assigned inside the main-thread binding runnable of initAdView; trackEvent reads it to
     * attach view event info to CLICK events.
     */
    private EventRecordRelativeLayout eventLayout;

    private CommonActionHandler actionHandler;
    private AdTracker tracker;
    private InterstitialAd.InterstitialAdInteractionListener interactionListener;
    /**
     * Created on the first show call and reused on later calls, so its window listener is attached
     * only once.
     */
    private AdPopupWindow popupWindow;

    public InterstitialUiController(Activity activity) {
        this.activity = activity;
        tracker = new AdTracker<>(this.activity, "mimosdk_adfeedback");
        actionHandler = new CommonActionHandler<>(this.activity, tracker);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null ad, meaning no load has succeeded, is reported as a render failure and nothing is
     * shown.
     */
    public void show(AdInfo ad, InterstitialAd.InterstitialAdInteractionListener listener) {
        if (ad == null) {
            notifyRenderFail();
            return;
        }

        adInfo = ad;
        interactionListener = listener;

        // Any exception thrown while inflating, binding or showing is reported as a render failure
        // and logged, not passed to the caller.
        try {
            setupView();
            if (popupWindow == null) {
                popupWindow = new AdPopupWindow(activity);
                popupWindow.setHeight(-1);
                popupWindow.setWidth(-1);
                popupWindow.setOutsideDismiss(false);
                popupWindow.setOnWindowListener(new AdPopupWindow.OnWindowListener() {
                    @Override
                    public void onShow(AdPopupWindow window) {
                        notifyAdShow();
                        trackEvent(AnalyticsEvent.VIEW);
                    }

                    @Override
                    public void onDismiss(AdPopupWindow window) {
                        notifyAdClosed();
                        trackEvent(AnalyticsEvent.CLOSE);
                    }
                });
            }

            // The activity's content view is looked up once and reused as the popup's anchor.
            if (contentView == null) {
                contentView = activity.findViewById(android.R.id.content);
            }

            // adView is null when the ad has no local image path; a render failure is reported
            // then instead of showing an empty popup.
            if (contentView != null && adView != null) {
                popupWindow.setContent(adView);
                popupWindow.show(contentView, Gravity.CENTER, 0, 0);
            } else {
                notifyRenderFail();
            }

        } catch (Exception e) {
            notifyRenderFail();
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Click listeners are attached only when initAdView produced a view.
     */
    private void setupView() {
        initAdView();
        if (adView != null) {
            setClickListeners();
        }
    }

    /**
     * The layout depends on the ad's template type; a result of 0 means no layout for that type,
     * and the horizontal layout is used.
     */
    private void initAdView() {
        int layoutId = OrientationUtils.getLayoutId(adInfo.getTemplateType());

        if (layoutId == 0) {
            layoutId = ResourceUtils.getLayoutId("mimo_interstitial_view_horizontal");
        }
        adView = LayoutInflater.from(activity).inflate(layoutId, null);

        // Without a local image path the ad cannot be shown, and adView is set to null below.
        final String imagePath = adInfo.getImageLocalPath();
        if (!TextUtils.isEmpty(imagePath)) {
            // Binding is done on the main thread; each text field is set only when the inflated
            // layout contains that view.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
                    eventLayout = (EventRecordRelativeLayout) adView.findViewById(ResourceUtils.getId("mimo_interstitial_ad_image_layout"));
                    ImageView picture = (ImageView) adView.findViewById(ResourceUtils.getId("mimo_interstitial_ad_picture_view"));
                    TextView adSource = (TextView) adView.findViewById(ResourceUtils.getId("mimo_interstitial_tv_adMark"));
                    TextView downloadButton = (TextView) adView.findViewById(ResourceUtils.getId("mimo_interstitial_download_btn"));
                    TextView summary = (TextView) adView.findViewById(ResourceUtils.getId("mimo_interstitial_summary"));
                    TextView brand = (TextView) adView.findViewById(ResourceUtils.getId("mimo_interstitial_brand"));
                    if (adSource != null) {
                        adSource.setText(adInfo.getAdMark());
                    }
                    if (downloadButton != null) {
                        downloadButton.setText(adInfo.getButtonName());
                    }
                    if (summary != null) {
                        summary.setText(adInfo.getSummary());
                    }
                    if (brand != null) {
                        brand.setText(adInfo.getBrand());
                    }
                    picture.setImageBitmap(bitmap);
                }
            });

            // The close button only becomes visible after a delay
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay is counted from initAdView, not from when the popup appears;
                    // because it is posted on mainHandler, release removes it if it is still
                    // pending.
                    adView.findViewById(ResourceUtils.getId("mimo_interstitial_close_img")).setVisibility(View.VISIBLE);
                }
            }, 2000);
        } else {
            adView = null;
        }
    }

    /**
     * Both click handlers close the popup only while it is showing.
     */
    private void setClickListeners() {

        adView.findViewById(ResourceUtils.getId("mimo_interstitial_ad_image_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad's action runs first, then the CLICK is tracked and the listener told, and
                // last the popup is cancelled.
                actionHandler.handleAction(adInfo, null);
                trackEvent(AnalyticsEvent.CLICK);
                notifyAdClick();
                if (popupWindow.isShowing()) {
                    popupWindow.cancel();
                }
            }
        });

        adView.findViewById(ResourceUtils.getId("mimo_interstitial_close_img")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.cancel();
                }
            }
        });
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending post on mainHandler, including the
     * delayed reveal of the close button.
     */
    public void release() {
        if (actionHandler != null) {
            actionHandler.release();
        }
        activity = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only CLICK events carry the view event info recorded by eventLayout; other events send the
     * ad alone.
     */
    private void trackEvent(AnalyticsEvent event) {

        if (event == AnalyticsEvent.CLICK) {
            tracker.trackEventWithViewInfo(event, adInfo, eventLayout.getViewEventInfo());
        } else {
            tracker.trackEvent(event, adInfo);
        }
    }

    private void notifyAdShow() {
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        // Each show also sends a diagnosis report under the ad's tag id, marked LOAD/load_success
        // with the current time.
        DiagnosisTracker.report(adInfo.getTagId(), adInfo, "LOAD",
                "load_success", System.currentTimeMillis(), "");
    }

    private void notifyAdClosed() {
        if (interactionListener != null) {
            interactionListener.onAdClosed();
        }
    }

    private void notifyAdClick() {
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    /**
     * Always reports ERROR_3001, whatever caused the failure.
     */
    private void notifyRenderFail() {
        if (interactionListener != null) {
            interactionListener.onRenderFail(ErrorCode.ERROR_3001.code,
                    ErrorCode.ERROR_3001.message);
        }
    }
}
