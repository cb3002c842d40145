/*
 * Shows a loaded reward video ad full screen and then an end page. onCreate reads the ad info from
 * the launching intent and finds the interaction listener registered for the ad's tag id. It then
 * binds the bottom bar, the icon flipper and the hidden end page, and hands the ad info to
 * VideoAdView. From then on the player's callbacks drive the flow: start or picture mode reports
 * presentation, and the end of the video or picture either auto-clicks and closes or swaps in the
 * end page. The exposure flag survives recreation through the saved instance state, so load and
 * view events are sent once per display.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.action.CommonActionHandler;
import com.miui.zeus.mimo.sdk.anim.JumpButtonAnimator;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.tracker.AdTracker;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.TemplateUtils;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsEvent;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsUtils;
import com.miui.zeus.mimo.sdk.video.VideoAdView;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

public class RewardVideoAdActivity extends Activity
        implements View.OnClickListener, VideoAdView.VideoAdListener {

    private static final String LOG_TAG = "RewardVideoAdActivity";

    public static final String KEY_BASE_AD_INFO = "key_baseadinfo";

    /**
     * Bundle key for the exposed flag, so a recreated activity does not send the pv and VIEW
     * events again.
     */
    private static final String KEY_EXPOSURE = "key_exposure";

    /**
     * If the activity is resumed more than 60000 ms after the last pause, it closes instead of
     * resuming playback.
     */
    private static final long RESUME_TIMEOUT_MS = 60 * 1000L;

    private BaseAdInfo adInfo;

    /**
     * Set on the first onResume once VIEW is tracked, and restored in onCreate and
     * onRestoreInstanceState.
     */
    private boolean exposed;

    /**
     * Initialized when the object is built, so a resume that comes before any pause measures the
     * timeout from construction time.
     */
    private long lastPauseTime = System.currentTimeMillis();

    private AdTracker adTracker;

    private CommonActionHandler actionHandler;

    /**
     * May be null when nothing is registered for the tag id, so every call on it is guarded.
     */
    private RewardVideoAd.RewardVideoInteractionListener interactionListener;

    // View
    private EventRecordFrameLayout rootView;

    private VideoAdView videoAdView;

    private RelativeLayout bottomLayout;

    private TextView downloadButton;
    private TextView titleView;
    private TextView summaryView;

    private ViewFlipper iconFlipper;

    private FrameLayout endPageContainer;

    /**
     * Starts as portrait; applyOrientation switches it to landscape when the ad is not portrait.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * One default options object is shared by every bitmap decode in this activity.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private View endPageView;
    private JumpButtonAnimator jumpAnimator;

    /**
     * 图标滑动间隔时间
     */
    private static final int ICON_FLIP_INTERVAL_MS = 3 * 1000;
    private static final int JUMP_ANIM_DURATION_MS = 1200;
    private static final int ANIM_REPEAT_INFINITE = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("mimo_reward_activity"));
        rootView = (EventRecordFrameLayout) findViewById(ResourceUtils.getId("mimo_reward_root_view"));
        videoAdView = (VideoAdView) findViewById(ResourceUtils.getId("mimo_reward_video_ad_view"));
        bottomLayout = (RelativeLayout) findViewById(ResourceUtils.getId("mimo_reward_rl_bottom"));
        downloadButton = (TextView) findViewById(ResourceUtils.getId("mimo_reward_download_btn"));
        titleView = (TextView) findViewById(ResourceUtils.getId("mimo_reward_title"));
        summaryView = (TextView) findViewById(ResourceUtils.getId("mimo_reward_summary"));
        iconFlipper = (ViewFlipper) findViewById(ResourceUtils.getId("mimo_reward_view_flipper"));
        endPageContainer = (FrameLayout) findViewById(ResourceUtils.getId("mimo_reward_fl_end_page"));

        // Start time passed to the LOAD analytics events as the load start.
        long startLoadTime = System.currentTimeMillis();

        // Filled by RewardVideoAdImpl.buildLaunchIntent; the listener lookup below needs the tag
        // id from this object.
        adInfo = (BaseAdInfo) getIntent().getExtras().getSerializable(KEY_BASE_AD_INFO);
        interactionListener = adInfo != null
                ? RewardListenerRegistry.getInstance().get(adInfo.getTagId()) : null;
        if (adInfo == null) {
            LogUtils.e(LOG_TAG, "BaseAdInfo is null");
            // Missing ad info is tracked with a null tag id, and the activity finishes before any
            // binding, since every later step dereferences adInfo.
            AnalyticsUtils.track(null,
                    adInfo,
                    "LOAD",
                    "create_view_fail",
                    startLoadTime,
                    "createViewFailed");
            if (interactionListener != null) {
                interactionListener.onAdFailed("AdInfo is null");
            }
            finish();
            return;
        }

        // Restoring the flag here lets the pv check at the end of onCreate skip ads that were
        // already shown before recreation.
        if (savedInstanceState != null) {
            exposed = savedInstanceState.getBoolean(KEY_EXPOSURE);
        }

        adTracker = new AdTracker<>(this, "mimosdk_adfeedback");
        // The click handler shares the tracker created on the line above.
        actionHandler = new CommonActionHandler<>(this, adTracker);

        // Orientation is requested and passed to the video view before the view receives the ad
        // info.
        applyOrientation();

        videoAdView.setOnVideoAdListener(this);
        videoAdView.setAdInfo(adInfo);

        bindBottomViews();
        loadIcons();
        setupEndPage();

        if (!exposed) {
            // pv
            AnalyticsUtils.track(adInfo.getTagId(),
                    adInfo,
                    "LOAD",
                    "load_success",
                    startLoadTime,
                    "");
        }
    }

    /**
     * Decodes the icon once and inflates two item views that share that bitmap, so the flipper
     * alternates between them every 3 s. If the file cannot be decoded, BitmapFactory returns null
     * and the items show no image.
     */
    private void loadIcons() {
        Bitmap iconBitmap = BitmapFactory.decodeFile(adInfo.getIconLocalPath(), decodeOptions);
        iconFlipper.removeAllViews();
        for (int i = 0; i < 2; i++) {
            ImageView itemView = (ImageView) LayoutInflater.from(this)
                    .inflate(ResourceUtils.getLayoutId("mimo_reward_item_icon"), null);
            itemView.setImageBitmap(iconBitmap);
            iconFlipper.addView(itemView);
        }
        // 设置自动滑动间隔时间
        iconFlipper.setFlipInterval(ICON_FLIP_INTERVAL_MS);
        iconFlipper.startFlipping();

    }

    /**
     * Any click on the bottom bar goes to onClick, which treats it as an ad click.
     */
    private void bindBottomViews() {
        downloadButton.setText(adInfo.getButtonName());
        titleView.setText(adInfo.getTitle());
        summaryView.setText(adInfo.getSummary());
        bottomLayout.setOnClickListener(this);
    }

    /**
     * Inflates the end page into its container now, while the container stays hidden until
     * showEndPage. When TemplateUtils returns 0 for the template type, the landscape end page
     * layout is used instead. The bitmaps come from local paths and may be null if a file is
     * missing.
     */
    private void setupEndPage() {
        int layoutId = TemplateUtils.getEndPageLayoutId(adInfo.getTemplateType());
        if (layoutId == 0) {
            layoutId = ResourceUtils.getLayoutId("mimo_reward_view_end_page_landscape");
        }
        endPageView = LayoutInflater.from(this).inflate(layoutId, endPageContainer, true);

        String picPath = adInfo.getPicLocalPath();
        String iconPath = adInfo.getIconLocalPath();

        Bitmap picBitmap = BitmapFactory.decodeFile(picPath, decodeOptions);
        Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath, decodeOptions);
        ((ImageView) endPageView.findViewById(ResourceUtils.getId("mimo_reward_flv_video"))).setImageBitmap(picBitmap);
        ((ImageView) endPageView.findViewById(ResourceUtils.getId("mimo_reward_icon"))).setImageBitmap(iconBitmap);
        ((TextView) endPageView.findViewById(ResourceUtils.getId("mimo_reward_title"))).setText(adInfo.getTitle());
        ((TextView) endPageView.findViewById(ResourceUtils.getId("mimo_reward_summary"))).setText(adInfo.getSummary());
        ((TextView) endPageView.findViewById(ResourceUtils.getId("mimo_reward_dsp"))).setText(adInfo.getDspName());
        TextView jumpBtn = (TextView) endPageView.findViewById(ResourceUtils.getId("mimo_reward_jump_btn"));
        jumpBtn.setText(adInfo.getButtonName());

        // button animator
        jumpAnimator = new JumpButtonAnimator();
        // The jump button animation repeats without end, using repeat mode 1 and
        // accelerate-decelerate easing; showEndPage starts it again when the page becomes visible.
        jumpAnimator.setTarget(jumpBtn).setDuration(JUMP_ANIM_DURATION_MS)
                .setRepeatCount(ANIM_REPEAT_INFINITE)
                .setRepeatMode(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        // The close image finishes the activity, while a click elsewhere on the container counts
        // as an ad click (see onClick).
        endPageView.findViewById(ResourceUtils.getId("mimo_reward_close_img")).setOnClickListener(this);
        endPageContainer.setOnClickListener(this);
    }

    private void applyOrientation() {
        if (!adInfo.isPortrait()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        setRequestedOrientation(orientation);
        videoAdView.setScreenOrientation(orientation);
    }

    /**
     * Pauses playback and records the time that onResume checks for expiry.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoAdView != null) {
            videoAdView.pause();
        }
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: paused at t and resumed at t + 61000 ms gives 61000 > 60000, so the ad is
        // dismissed rather than resumed.
        boolean expired = System.currentTimeMillis() - lastPauseTime > RESUME_TIMEOUT_MS;
        if (expired) {
            finishWithDismiss();
            return;
        }
        if (videoAdView != null) {
            videoAdView.resume();
        }
        // The VIEW impression is sent only on the first resume of a display, not on later resumes.
        if (!exposed) {
            exposed = true;
            trackEvent(AnalyticsEvent.VIEW);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        exposed = savedInstanceState.getBoolean(KEY_EXPOSURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_EXPOSURE, exposed);
    }

    /**
     * Every exit that reports dismissal to the listener goes through here, then finishes the
     * activity.
     */
    private void finishWithDismiss() {
        if (interactionListener != null) {
            interactionListener.onAdDismissed();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the video is visible, back only shows a toast. Once the end page has hidden the
        // video, back releases the player, tracks CLOSE and dismisses. An exception from release
        // is logged and does not stop closing.
        if (isVideoVisible()) {
            Toast.makeText(this, getResources().getString(ResourceUtils.getStringId("reward_video_press_back_msg")),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            try {
                videoAdView.release();
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "notify onAdClosed exception: ", e);
            }
            trackEvent(AnalyticsEvent.CLOSE);
            finishWithDismiss();
            super.onBackPressed();
        }
    }

    /**
     * Only click events carry the touch info recorded by the root EventRecordFrameLayout.
     */
    private void trackEvent(AnalyticsEvent event) {
        if (event == AnalyticsEvent.CLICK) {
            adTracker.track(event, adInfo, rootView.getViewEventInfo());
        } else {
            adTracker.track(event, adInfo);
        }
    }

    /**
     * The click action runs first, then CLICK is tracked, then the listener is told.
     */
    private void onAdClicked() {
        actionHandler.handleClick(adInfo, null);
        trackEvent(AnalyticsEvent.CLICK);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    private boolean isVideoVisible() {
        return videoAdView.getVisibility() == View.VISIBLE;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onVideoProgress(int progress, int duration) {

    }

    /**
     * The listener gets completion before the player is released and the end page decision is
     * made.
     */
    @Override
    public void onVideoEnd() {
        LogUtils.d(LOG_TAG, "onVideoEnd()");
        if (interactionListener != null) {
            interactionListener.onVideoComplete();
        }
        if (videoAdView != null) {
            videoAdView.release();
        }
        showEndPage();
    }

    /**
     * If the ad auto-clicks and has a landing page URL, the click runs and the activity is
     * dismissed without an end page. If it auto-clicks with an empty URL, the click is still
     * counted and the end page is shown. Otherwise the video and bottom bar are hidden, the end
     * page is shown, and the icon flipper stops.
     */
    private void showEndPage() {
        boolean skipped = false;
        if (adInfo.isAutoClick()) {
            onAdClicked();
            skipped = !TextUtils.isEmpty(adInfo.getLandingPageUrl());
        }
        if (skipped) {
            finishWithDismiss();
        } else {
            videoAdView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            endPageContainer.setVisibility(View.VISIBLE);
            if (jumpAnimator != null) {
                jumpAnimator.start();
            }
            if (iconFlipper != null) {
                iconFlipper.stopFlipping();
            }
            // END_PAGE_VIEW is tracked with a start time of 0.
            AnalyticsUtils.track(adInfo.getTagId(),
                    adInfo,
                    "END_PAGE_VIEW",
                    "load_success",
                    0,
                    "");
        }
    }

    /**
     * Picture mode ends through the same end page path, without releasing the player.
     */
    @Override
    public void onPicEnd() {
        LogUtils.d(LOG_TAG, "onPicEnd()");
        if (interactionListener != null) {
            interactionListener.onPicAdEnd();
        }
        showEndPage();
    }

    @Override
    public void onVideoStart() {
        // The listener gets presentation first, then video start; in picture mode it gets only
        // presentation.
        LogUtils.d(LOG_TAG, "onVideoStart()");
        if (interactionListener != null) {
            interactionListener.onAdPresent();
            interactionListener.onVideoStart();
        }
    }

    @Override
    public void onVideoError() {
        LogUtils.e(LOG_TAG, "onVideoError()");
    }

    @Override
    public void onCreateViewSuccess() {
        LogUtils.d(LOG_TAG, "onCreateViewSuccess()");
    }

    @Override
    public void onCreateViewFailed() {
        LogUtils.e(LOG_TAG, "onCreateViewFailed()");
    }

    @Override
    public void onVolumeChanged(boolean mute) {
        LogUtils.d(LOG_TAG, "onVolumeChanged() mute=", mute);
    }

    @Override
    public void onPicMode() {
        LogUtils.d(LOG_TAG, "onPicMode()");
        if (interactionListener != null) {
            interactionListener.onAdPresent();
        }
    }

    @Override
    public void onVideoPause() {
        LogUtils.d(LOG_TAG, "onVideoPause()");
        if (interactionListener != null) {
            interactionListener.onVideoPause();
        }
    }

    /**
     * The handler and animator are null when onCreate finished early for missing ad info, hence
     * the null checks before releasing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoAdView != null) {
            videoAdView.release();
        }
        if (actionHandler != null) {
            actionHandler.destroy();
        }
        if (jumpAnimator != null) {
            jumpAnimator.cancel();
        }
        if (iconFlipper != null) {
            iconFlipper.stopFlipping();
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom bar and the end page container count as ad clicks; the close image tracks
        // CLOSE and dismisses.
        int id = v.getId();
        if (id == ResourceUtils.getId("mimo_reward_rl_bottom")
                || id == ResourceUtils.getId("mimo_reward_fl_end_page")) {
            onAdClicked();
        } else if (id == ResourceUtils.getId("mimo_reward_close_img")) {
            trackEvent(AnalyticsEvent.CLOSE);
            finishWithDismiss();
        }
    }
}
