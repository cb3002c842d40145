/*
 * Shows a cached reward ad full screen. onCreate uses the intent's identify_id to look up the ad
 * info and the interaction listener, then binds the bottom bar, the icon flipper and an end page.
 * It also registers itself for the video view's callbacks. Video end, picture end and countdown
 * clicks flow through dispatchSkipMode and handleAdEnd, which either finish or swap the video for
 * the end page. Clicks on tagged views go through handleClick. The exposed flag survives
 * recreation, pauseTime drives a one-minute resume timeout, and tipsDialog pauses playback while
 * it is shown.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.AdClickHandler;
import com.miui.zeus.mimo.sdk.AdEventTracker;
import com.miui.zeus.mimo.sdk.AdInfoCache;
import com.miui.zeus.mimo.sdk.ActivityUtils;
import com.miui.zeus.mimo.sdk.AnalyticsReporter;
import com.miui.zeus.mimo.sdk.BaseActivity;
import com.miui.zeus.mimo.sdk.BaseAnimator;
import com.miui.zeus.mimo.sdk.BitmapOptionsFactory;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.RewardVideoCache;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.ShakeAnimation;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.TemplateTypeMapper;
import com.miui.zeus.mimo.sdk.VideoAdController;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardVideoTipsView;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.video.reward.RewardVideoAdView;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

/**
 * 激励视频广告页
 */
public class RewardVideoAdActivity extends BaseActivity implements VideoAdController.VideoAdListener {
    private static final String TAG = RewardVideoAdActivity.class.getSimpleName();
    /**
     * Bundle key under which exposed survives recreation; both onCreate and onRestoreInstanceState
     * read it back.
     */
    private static final String KEY_EXPOSURE = "key_exposure";
    /**
     * Milliseconds; onResume finishes the ad when the time since the last pause exceeds this.
     */
    private static final long RESUME_TIMEOUT = 60000L;
    /**
     * Milliseconds between icon flips in showIconFlipper.
     */
    private static final int FLIP_INTERVAL = 3000;
    /**
     * Milliseconds per cycle of the call-to-action shake on the end page.
     */
    private static final int ANIM_DURATION = 1200;
    private static final int NONE = -1;
    private EventRecordFrameLayout eventRecordLayout;
    private RewardVideoAdView videoAdView;
    private FrameLayout endPageLayout;
    private BaseAdInfo adInfo;
    /**
     * 1 means portrait and 2 means landscape; applyOrientation sets it and passes it to the video
     * view.
     */
    private int orientation = 1;
    private ViewFlipper iconFlipper;
    private TextView downloadButton;
    private TextView titleView;
    private TextView summaryView;
    private TextView adMarkView;
    private RelativeLayout bottomLayout;
    private BaseAnimator ctaAnimator;
    /**
     * One options object shared by every bitmap decode in showIconFlipper and initEndPage.
     */
    private BitmapFactory.Options decodeOptions = BitmapOptionsFactory.create();
    private AdClickHandler<BaseAdInfo> adFeedbackHelper;
    private AdEventTracker<BaseAdInfo> adFeedbackStore;
    /**
     * Becomes true once VIEW has been tracked; when restored as true it also suppresses the
     * load_success diagnosis in onCreate.
     */
    private boolean exposed;
    /**
     * Set when the object is constructed and passed as the start time of diagnosis events.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Starts at construction time, so the first onResume measures the timeout from creation rather
     * than from zero.
     */
    private long pauseTime = System.currentTimeMillis();
    private String identifyId;
    private RewardVideoAd.RewardVideoInteractionListener interactionListener;
    /**
     * Non-null only while the skip confirmation dialog exists; onResume checks it so playback
     * stays paused under the dialog.
     */
    private Dialog tipsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        setContentView(ResourceUtils.getLayoutId("mimo_reward_activity"));

        // Root view that records touch details; trackAdEvent attaches them to CLICK events.
        eventRecordLayout = (EventRecordFrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_root_view"));
        videoAdView = (RewardVideoAdView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_video_ad_view"));
        iconFlipper = (ViewFlipper) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_view_flipper"));
        endPageLayout = (FrameLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_fl_end_page"));

        // Each view is tagged with a ClickAreaType, which handleClick later reads back from the
        // clicked view.
        bottomLayout = (RelativeLayout) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_rl_bottom"), ClickAreaType.TYPE_OTHER);
        downloadButton = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_download_btn"), ClickAreaType.TYPE_BUTTON);
        titleView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_title"), ClickAreaType.TYPE_BRAND);
        summaryView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        adMarkView = (TextView) ViewUtils.findView(this, ResourceUtils.getViewId("mimo_reward_tv_dsp"), ClickAreaType.TYPE_ADMARK);

        titleView.setOnClickListener(createClickListener());
        downloadButton.setOnClickListener(createClickListener());
        summaryView.setOnClickListener(createClickListener());
        adMarkView.setOnClickListener(createClickListener());
        // While the countdown runs, the countdown view acts as a skip button; otherwise a tap on
        // it counts as an ad click.
        videoAdView.setCountDownViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoAdView.isCountDownRunning()) {
                    // Marks this as a click and passes whether the countdown finished, so skip
                    // mode 2 asks for confirmation only before the end.
                    dispatchSkipMode(true, videoAdView.isCountDownFinished());
                    // 埋点
                    AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "POPUP_WINDOW", "popup_reward_jump", createTime, "");
                } else {
                    handleClick(view);
                }
            }
        });

        if (getIntent() != null) {
            // identify_id is the key for both AdInfoCache and the RewardVideoCache listener
            // lookup.
            identifyId = getIntent().getStringExtra("identify_id");
            adInfo = AdInfoCache.getAdInfo(identifyId);
        } else {
            Logger.e(TAG, "Intent is null");
            finishAd();
        }

        if (adInfo == null) {
            Logger.e(TAG, "BaseAdInfo is null");
            // interactionListener has not been loaded yet, so a plain finish here notifies nobody.
            this.finish();
            return;
        }

        if (savedInstanceState != null) {
            // A restored true flag keeps load_success and VIEW from being sent a second time after
            // recreation.
            exposed = savedInstanceState.getBoolean(KEY_EXPOSURE);
        }
        interactionListener = RewardVideoCache.getInstance().getListener(identifyId);

        // The click handler is built on the same event store that trackAdEvent writes to.
        adFeedbackStore = new AdEventTracker<>(this, "mimosdk_adfeedback");
        adFeedbackHelper = new AdClickHandler<>(this, adFeedbackStore);
        // Runs after the null check because it reads adInfo.isVerticalAd().
        applyOrientation();

        // The listener is registered before setAdInfo, so any callback that setAdInfo triggers
        // reaches this activity.
        videoAdView.setOnVideoAdListener(this);
        videoAdView.setAdInfo(adInfo);
        adMarkView.setText(adInfo.getAdMark());

        bindBottomViews();
        showIconFlipper();
        // The end page is inflated now and made visible later by handleAdEnd.
        initEndPage();
        if (!exposed) {
            // 埋点
            AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "load_success", createTime, "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        if (videoAdView != null) {
            videoAdView.pausePlayback();
        }
        // Read by onResume to decide whether the pause lasted too long.
        pauseTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // 超过60s则关闭广告
        if (System.currentTimeMillis() - pauseTime > RESUME_TIMEOUT) {
            finishAd();
            return;
        }
        // The video must stay paused while the skip dialog is open, and after the end page
        // replaced it. The dialog's dismiss listener resumes it instead.
        if (videoAdView != null && videoAdView.getVisibility() == View.VISIBLE
                && (tipsDialog == null || !tipsDialog.isShowing())) {
            videoAdView.startPlayback();
        }
        // Exposure is tracked on the first resume, not in onCreate.
        if (!exposed) {
            exposed = true;
            trackAdEvent(AdEvent.VIEW);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d(TAG, "onRestoreInstanceState");
        exposed = savedInstanceState.getBoolean(KEY_EXPOSURE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "onSaveInstanceState");
        outState.putBoolean(KEY_EXPOSURE, exposed);
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        // 视频阶段Back不可关闭广告
        if (isVideoVisible()) {
            Toast.makeText(this, getResources().getString(ResourceUtils.getStringId("mimo_reward_video_press_back_msg")), Toast.LENGTH_SHORT).show();
        } else {
            // Exceptions from notifyAdClosed are logged so the close path still completes.
            try {
                videoAdView.notifyAdClosed();
            } catch (Exception e) {
                Logger.e(TAG, "notify onAdClosed exception: ", e);
            }
            trackAdEvent(AdEvent.CLOSE);
            finishAd();
            super.onBackPressed();
        }
    }

    /**
     * Each view gets a fresh listener. handleClick reads the area type from the clicked view
     * itself, so one listener shape fits all areas.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        };
    }

    /**
     * Skip mode 0 grants the reward if the video completed, then finishes at once. Mode 2 with a
     * click before completion opens the confirmation dialog. Every other case reports completion
     * with reward, or a skip, then notifies the close and runs handleAdEnd. Example: onVideoEnd
     * passes false and true, so under mode 2 it takes the last branch and grants the reward before
     * showing the end page.
     */
    private void dispatchSkipMode(boolean isClickEvent, boolean isComplete) {
        Logger.d(TAG, "dispatchSkipModeAction, isClickEvent = " + isClickEvent);
        int skipMode = BaseAdInfo.getSkipMode(adInfo, 30);
        if (skipMode == 0) {
            if (isComplete) {
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                    interactionListener.onReward();
                }
            }
            finishAd();
        } else if (skipMode == 2 && isClickEvent && !isComplete) {
            showTipsDialog();
        } else {
            if (isComplete) {
                if (interactionListener != null) {
                    interactionListener.onVideoComplete();
                    interactionListener.onReward();
                }
            } else {
                if (interactionListener != null) {
                    interactionListener.onVideoSkip();
                }
            }
            if (videoAdView != null) {
                videoAdView.notifyAdClosed();
            }
            handleAdEnd();
        }
    }

    private void showTipsDialog() {
        // Skips the dialog when the activity is no longer valid.
        if (ActivityUtils.isActivityInvalid(this)) {
            return;
        }
        Logger.d(TAG, "showTipsDialog");
        // Prevents stacking a second dialog on repeated countdown taps.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        final RewardVideoTipsView tipsView = RewardVideoTipsView.inflate(this);
        tipsView.setClickAbandonBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点
                AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "POPUP_WINDOW", "popup_reward_quit", createTime, "");
                if (tipsDialog != null) {
                    // Clears the dismiss listener first, so dismissing does not restart a video
                    // that handleAdEnd is about to hide.
                    tipsDialog.setOnDismissListener(null);
                    tipsDialog.dismiss();
                    tipsDialog = null;
                }
                if (interactionListener != null) {
                    interactionListener.onVideoSkip();
                }
                if (videoAdView != null) {
                    videoAdView.notifyAdClosed();
                }
                // Abandoning counts as a skip: no reward callback, then the end page or auto-close
                // path runs.
                handleAdEnd();
            }
        });
        tipsView.setContinueCancelBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点
                AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "POPUP_WINDOW", "popup_reward_continue", createTime, "");
                if (tipsDialog != null) {
                    // This dismiss fires the dismiss listener, which resumes playback.
                    tipsDialog.dismiss();
                    tipsDialog = null;
                }
            }
        });
        tipsDialog = new Dialog(this, ResourceUtils.getStyleId("MimoDialogStyle"));
        tipsDialog.setContentView(tipsView);
        // The video pauses for as long as the dialog is shown and resumes in the dismiss listener
        // below.
        tipsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (videoAdView != null) {
                    videoAdView.pausePlayback();
                }
            }
        });
        tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (videoAdView != null) {
                    videoAdView.startPlayback();
                }
            }
        });
        setDialogLayout(tipsDialog);
        // The dialog closes only through its two buttons, so every exit goes through one of the
        // handlers above.
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    private void setDialogLayout(@NonNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            return;
        }
        // Example: a 1080 px short side at density 3 makes 20 dp equal 60 px, so the width is 1080
        // - 120 = 960 px.
        params.width = SystemInfoUtils.getMinScreenSize(this) - SystemInfoUtils.dpToPx(this, 20.0f) * 2;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void showIconFlipper() {
        // The icon is decoded once and the same bitmap goes into both flipper children.
        Bitmap bitmap = BitmapFactory.decodeFile(adInfo.getIconLocalPath(), decodeOptions);
        // Clears old children so a repeated call does not accumulate icons.
        iconFlipper.removeAllViews();
        // Two identical icons give the flipper something to alternate between every FLIP_INTERVAL.
        for (int i = 0; i < 2; ++i) {
            ImageView icon = (ImageView) ViewUtils.inflateView(this,
                    ResourceUtils.getLayoutId("mimo_reward_item_icon"), ClickAreaType.TYPE_ICON);
            icon.setImageBitmap(bitmap);
            icon.setOnClickListener(createClickListener());
            iconFlipper.addView(icon);
        }
        iconFlipper.setFlipInterval(FLIP_INTERVAL);
        iconFlipper.startFlipping();
    }

    private void bindBottomViews() {
        downloadButton.setText(adInfo.getButtonName());
        // Truncates the button label once it has been laid out.
        ViewUtils.truncateTextWhenLaidOut(downloadButton);
        titleView.setText(adInfo.getBrand());
        summaryView.setText(adInfo.getSummary());
        // The whole bottom bar is clickable as area TYPE_OTHER.
        bottomLayout.setOnClickListener(createClickListener());
    }

    private void initEndPage() {
        // The end page layout depends on the ad's template type. Its views mirror the bottom bar
        // and carry their own click-area tags.
        int templateId = TemplateTypeMapper.toLayoutId(adInfo.getTemplateType());
        View root = ViewUtils.inflateView(endPageLayout, templateId, true);

        ImageView videoImage = (ImageView) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_flv_video"), ClickAreaType.TYPE_PICTURE);
        ImageView iconImage = (ImageView) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_icon"), ClickAreaType.TYPE_ICON);
        TextView titleText = (TextView) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_title"), ClickAreaType.TYPE_BRAND);
        TextView summaryText = (TextView) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_summary"), ClickAreaType.TYPE_SUMMARY);
        TextView adMarkText = (TextView) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_dsp"), ClickAreaType.TYPE_ADMARK);
        TextView jumpButton = (TextView) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_jump_btn"), ClickAreaType.TYPE_BUTTON);
        ImageView closeImage = (ImageView) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_close_img"));
        RelativeLayout bottomBg = (RelativeLayout) ViewUtils.findView(root, ResourceUtils.getViewId("mimo_reward_bottom_bg"), ClickAreaType.TYPE_OTHER);

        videoImage.setImageBitmap(BitmapFactory.decodeFile(adInfo.getImgLocalPath(), decodeOptions));
        iconImage.setImageBitmap(BitmapFactory.decodeFile(adInfo.getIconLocalPath(), decodeOptions));
        titleText.setText(adInfo.getBrand());
        summaryText.setText(adInfo.getSummary());
        adMarkText.setText(adInfo.getAdMark());
        jumpButton.setText(adInfo.getButtonName());
        ViewUtils.truncateTextWhenLaidOut(jumpButton);

        videoImage.setOnClickListener(createClickListener());
        iconImage.setOnClickListener(createClickListener());
        titleText.setOnClickListener(createClickListener());
        summaryText.setOnClickListener(createClickListener());
        adMarkText.setOnClickListener(createClickListener());
        jumpButton.setOnClickListener(createClickListener());
        bottomBg.setOnClickListener(createClickListener());

        // Kept in ctaAnimator so handleAdEnd can replay it and onDestroy can cancel the infinitely
        // repeating animation.
        ShakeAnimation shakeAnimation = new ShakeAnimation();
        ctaAnimator = shakeAnimation;
        shakeAnimation.prepare(jumpButton)
                .setDuration(ANIM_DURATION)
                .setRepeatCount(ValueAnimator.INFINITE)
                .setRepeatMode(ValueAnimator.RESTART)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .play();
        // The close button tracks CLOSE and finishes; onDestroy then sends notifyAdClosed.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAdEvent(AdEvent.CLOSE);
                finishAd();
            }
        });
    }

    /**
     * 横版广告横屏播放，否则竖屏播放
     */
    private void applyOrientation() {
        // orientation starts at 1 and becomes 2 only for non-vertical ads. The same value goes to
        // the video view, so its layout matches the requested screen orientation.
        Logger.d(TAG, "orientation=" + adInfo.isVerticalAd());
        if (!adInfo.isVerticalAd()) {
            orientation = 2;
        }
        if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        videoAdView.setOrientation(orientation);
    }

    private void finishAd() {
        Logger.d(TAG, "finishAd");
        // Dismisses the dialog before finishing, so its window does not outlive the activity.
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        if (interactionListener != null) {
            // onAdDismissed is sent on every call.
            interactionListener.onAdDismissed();
        }
        finish();
    }

    private void trackAdEvent(AdEvent event) {
        Logger.d(TAG, "trackAdEvent ", event.name(), ",", event.value());
        // Only CLICK events carry the recorded touch details; other events carry just the ad info.
        if (event == AdEvent.CLICK) {
            adFeedbackStore.trackEvent(event, adInfo, eventRecordLayout.getViewEventInfo());
        } else {
            adFeedbackStore.trackEvent(event, adInfo);
        }
    }

    private void handleClick(View view) {
        // The area type comes from the tag set when the view was found or inflated.
        ClickAreaType clickAreaType = ViewUtils.getClickAreaType(view);
        // When the click handler rejects this area, nothing is handled, tracked or reported.
        if (!adFeedbackHelper.checkClickable(adInfo, clickAreaType)) {
            return;
        }
        Logger.d(TAG, "handleClick");
        // The click action runs before the event is tracked and the listener hears onAdClick.
        adFeedbackHelper.handleAreaClick(adInfo, clickAreaType);
        trackAdEvent(AdEvent.CLICK);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    private boolean isVideoVisible() {
        // The video view is hidden only in handleAdEnd, so this separates the video stage from the
        // end page.
        return videoAdView.getVisibility() == View.VISIBLE;
    }

    /**
     * 处理广告结束事件，如果广告设置了自动跳转且有落地页，跳转后关闭广告，否则展示结束页。
     */
    private void handleAdEnd() {
        Logger.d(TAG, "handleAdEnd");
        boolean willClose = false;
        // With auto-skip, the end performs a click with a null view. The ad then closes only if it
        // has a landing page URL; otherwise the end page is still shown.
        if (adInfo.rewardAutoSkip()) {
            handleClick(null);
            willClose = !TextUtils.isEmpty(adInfo.getLandingPageUrl());
        }
        if (willClose) {
            finishAd();
        } else {
            if (videoAdView != null) {
                // Hiding the video view also switches onBackPressed and onResume into end-page
                // behaviour.
                videoAdView.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.GONE);
            adMarkView.setVisibility(View.GONE);
            endPageLayout.setVisibility(View.VISIBLE);
            if (ctaAnimator != null) {
                // Replays the shake now that the button is visible.
                ctaAnimator.play();
            }
            if (iconFlipper != null) {
                // The flipper belongs to the hidden bottom bar, so it stops flipping.
                iconFlipper.stopFlipping();
            }
            // 统计结束页展示
            AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "END_PAGE_VIEW", "load_success", 0L, "");
        }
    }

    @Override
    public void onVideoProgress(int currentPosition, int duration) {
        // Progress is only logged; the reward depends on the end callbacks.
        Logger.d(TAG, "currentPosition=", currentPosition + ",duration=", duration);
    }

    @Override
    public void onVideoEnd() {
        Logger.d(TAG, "onVideoEnd()");
        // A natural end counts as completed, not clicked, so it never opens the dialog.
        dispatchSkipMode(false, true);
    }

    @Override
    public void onPicEnd() {
        // Picture ads report the end and grant the reward directly, without consulting the skip
        // mode.
        Logger.d(TAG, "onPicEnd()");
        if (interactionListener != null) {
            interactionListener.onPicAdEnd();
            interactionListener.onReward();
        }
        handleAdEnd();
    }

    @Override
    public void onVideoStart() {
        Logger.d(TAG, "onVideoStart()");
        if (interactionListener != null) {
            // For video ads, presentation is reported together with the video start; onPicMode
            // does the same for picture ads.
            interactionListener.onAdPresent();
            interactionListener.onVideoStart();
        }
    }

    @Override
    public void onVideoError() {
        Logger.e(TAG, "onVideoError()");
        // A playback error closes the ad without any reward callback.
        finishAd();
    }

    @Override
    public void onCreateViewSuccess() {
        Logger.d(TAG, "onCreateViewSuccess()");
    }

    @Override
    public void onCreateViewFailed() {
        Logger.e(TAG, "onCreateViewFailed()");
        // If the ad view cannot be built, the ad closes through the same path as an error.
        finishAd();
    }

    @Override
    public void onVolumeChanged(boolean mute) {
        Logger.d(TAG, "onVolumeChanged() mute=", mute);
    }

    @Override
    public void onPicMode() {
        Logger.d(TAG, "onPicMode()");
        if (interactionListener != null) {
            // Picture mode reports presentation only, with no video start.
            interactionListener.onAdPresent();
        }
    }

    @Override
    public void onVideoPause() {
        Logger.d(TAG, "onVideoPause()");
        if (interactionListener != null) {
            // The listener hears pauses but not resumes; onVideoResume only logs.
            interactionListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        Logger.d(TAG, "onVideoResume()");
    }

    @Override
    public void onDestroy() {
        // Releases everything still live: the video view's close notice, the click handler, the
        // infinite shake, the flipper and any open dialog.
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        if (videoAdView != null) {
            videoAdView.notifyAdClosed();
        }
        if (adFeedbackHelper != null) {
            adFeedbackHelper.destroy();
        }
        if (ctaAnimator != null) {
            ctaAnimator.cancel();
        }
        if (iconFlipper != null) {
            iconFlipper.stopFlipping();
        }
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }

}
