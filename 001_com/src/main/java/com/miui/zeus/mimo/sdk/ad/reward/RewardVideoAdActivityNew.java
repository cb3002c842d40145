/*
 * Shows a new-template reward video ad. The ad is found by the intent's identify_id, and the
 * activity finishes at once unless RewardTemplateType matches a template. onCreate locks the
 * orientation, inflates the template view, binds its main page and its hidden end page, and
 * registers itself as the video panel's VideoAdListener. Those callbacks drive the skip countdown
 * and the progress bar, and they end the ad through dispatchSkipMode. That method either closes
 * the activity or calls handleAdEnd, which swaps the main page for the end page. Every ad click,
 * wherever it comes from, goes through handleClick. The flags adEnded, skipVisible and exposed,
 * plus tipsDialog and pauseTime, decide what onResume, back and skip taps do.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.zeus.mimo.sdk.AdClickHandler;
import com.miui.zeus.mimo.sdk.AdEventTracker;
import com.miui.zeus.mimo.sdk.AdInfoCache;
import com.miui.zeus.mimo.sdk.AdVideoCardView;
import com.miui.zeus.mimo.sdk.AnalyticsReporter;
import com.miui.zeus.mimo.sdk.BaseActivity;
import com.miui.zeus.mimo.sdk.BitmapOptionsFactory;
import com.miui.zeus.mimo.sdk.IdGenerator;
import com.miui.zeus.mimo.sdk.InterstitialInfoPanel;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.ResourceUtils;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.RewardVideoCache;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.TemplateViews;
import com.miui.zeus.mimo.sdk.VideoAdController;
import com.miui.zeus.mimo.sdk.ViewUtils;
import com.miui.zeus.mimo.sdk.ad.reward.recycler.RewardTemplateItemDecoration;
import com.miui.zeus.mimo.sdk.ad.reward.recycler.RewardTemplateRecyclerAdapter;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardSkipCountDownView;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardVideoTipsView;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.view.HandGuideBtn;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppIconView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateAppInfoView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateMarkView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateScoreView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

/**
 * The reward video screen of the new templates: the RewardTemplateType view of the ad plays the
 * video, then shows its end page. The ad and the listener come as for RewardVideoAdActivity.
 */
public class RewardVideoAdActivityNew extends BaseActivity implements VideoAdController.VideoAdListener {
    private static final String TAG = "RewardVideoAdActivityNew";
    /**
     * In milliseconds, so 60 s. onResume closes the ad when the activity has been paused longer
     * than this.
     */
    private static final long RESUME_TIMEOUT = 60000L;
    /**
     * Milliseconds between flips of each app icon ViewFlipper that bindInfo fills.
     */
    private static final int FLIP_INTERVAL = 3000;
    /**
     * Seconds before the skip shows when the ad names no skip time.
     */
    private static final int DEFAULT_SKIP_TIME = 30;

    /**
     * The key under which onCreate reads the ad from AdInfoCache and the listener and last video
     * frame from RewardVideoCache.
     */
    private String identifyId;
    private BaseAdInfo adInfo;
    private RewardVideoAd.RewardVideoInteractionListener interactionListener;
    private AdVideoCardView templateView;
    private InterstitialInfoPanel videoView;
    private RewardSkipCountDownView skipCountDownView;
    private ProgressBar progressBar;
    private ImageView volumeBtn;
    private AdClickHandler<BaseAdInfo> clickHandler;
    private AdEventTracker<BaseAdInfo> eventTracker;
    private Dialog tipsDialog;
    /**
     * Makes sure the VIEW event is tracked only once, on the first onResume after a successful
     * onCreate.
     */
    private boolean exposed;
    /**
     * Recomputed on every progress tick; skip taps are ignored while it is false.
     */
    private boolean skipVisible;
    /**
     * Set by handleAdEnd. After that, onResume no longer restarts the video and back closes the ad
     * instead of showing the toast.
     */
    private boolean adEnded;
    /**
     * Passed as the start time to the LOAD and POPUP_WINDOW diagnosis reports.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Set when the activity is created, so the first onResume measures only the short time since
     * creation and does not trip RESUME_TIMEOUT.
     */
    private long pauseTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identifyId = getIntent().getStringExtra("identify_id");
        // May be null, and typeOf then returns null, so the single check below covers both a
        // missing ad and an old-style one.
        adInfo = AdInfoCache.getAdInfo(identifyId);
        RewardTemplateType templateType = RewardTemplateType.typeOf(adInfo);
        if (templateType == null) {
            Logger.e(TAG, "BaseAdInfo is null or not of a new template");
            finish();
            return;
        }
        // May be null; every listener call below checks for that.
        interactionListener = RewardVideoCache.getInstance().getListener(identifyId);
        eventTracker = new AdEventTracker<>(this, "mimosdk_adfeedback");
        clickHandler = new AdClickHandler<>(this, eventTracker);
        // The requested screen orientation and the Configuration value given to the views both
        // come from isVerticalAd, the same flag typeOf used to pick the horizontal or vertical
        // template.
        setRequestedOrientation(adInfo.isVerticalAd() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int orientation = adInfo.isVerticalAd() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

        templateView = templateType.newTemplateView(this);
        templateView.setScreenOrientation(orientation);
        // The template view is the whole screen; its main page and end page are both children of
        // it.
        setContentView((View) templateView);
        // bindMainPage hides the end page's container first, so only the main page is visible
        // until handleAdEnd.
        bindMainPage();
        bindEndPage(templateView.getEndPageView(), orientation);

        videoView = templateView.getVideoView();
        videoView.setScreenOrientation(orientation);
        // Progress, end, error and picture callbacks from the panel arrive at this activity's
        // VideoAdListener methods.
        videoView.setOnVideoAdListener(this);
        videoView.setTemplateVideoListener(new InterstitialInfoPanel.TemplateVideoListener() {
            @Override
            public void onVideoClick(View view) {
                handleClick(view);
            }

            @Override
            public void onMuteChanged(boolean mute) {
                setMuted(mute);
            }
        });
        videoView.setLooping(false);
        videoView.setAdInfo(adInfo);
        // Reported only after all views are bound; an early finish above reports nothing.
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "LOAD", "load_success", createTime, "");
    }

    private void bindMainPage() {
        templateView.getEndPageView().getAdContainer().setVisibility(View.GONE);
        bindInfo(templateView.getAppIconView(), templateView.getAppIconRoundingRadius(), templateView.getBrandView(),
                templateView.getSummaryView(), templateView.getDspView(), templateView.getDownloadView(),
                templateView.getScoreView(), templateView.getMarkView());
        // The bottom content and the picture or video area are clickable ad areas too, and
        // handleClick finds their click area from the view.
        setClickListener(templateView.getBottomContentView());
        setClickListener(templateView.getImageVideoContainer());
        // Only some templates have a hand guide button, so this and the other optional views below
        // are null-checked.
        HandGuideBtn handGuideBtn = templateView.getHandGuideView();
        if (handGuideBtn != null) {
            handGuideBtn.setText(adInfo.getButtonName());
            setClickListener(handGuideBtn);
        }
        MimoTemplateAppInfoView appInfoView = templateView.getAppInfoView();
        if (appInfoView != null) {
            appInfoView.setAppInfo(adInfo.getTotalDownloadNum(), adInfo.getApkSize());
        }
        MimoTemplateFiveElementsView fiveElementsView = templateView.getFiveElementsView();
        if (fiveElementsView != null) {
            // The five elements are bound even when hidden; only isUseAppElements decides whether
            // they are visible.
            fiveElementsView.setVisibility(adInfo.isUseAppElements() ? View.VISIBLE : View.GONE);
            fiveElementsView.setAppElements(null, adInfo.getAppDeveloper(), adInfo.getAppVersion(),
                    adInfo.getAppPrivacy(), adInfo.getAppPermission(), false, false);
            fiveElementsView.setOnItemClickListener(new MimoTemplateFiveElementsView.FiveElementsClickListener() {
                @Override
                public void onPrivacyClick(View view, String url) {
                    openLink(url);
                }

                @Override
                public void onPermissionClick(View view, String url) {
                    openLink(url);
                }
            });
        }
        volumeBtn = templateView.getVolumeBtnView();
        if (volumeBtn != null) {
            volumeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles from the panel's current mute state, so the button always flips
                    // whatever the state is right now.
                    setMuted(!videoView.muted);
                }
            });
        }
        progressBar = templateView.getVideoProgressView();
        skipCountDownView = templateView.getSkipCountDownView();
        // Starts hidden; onVideoProgress shows it once isShowSkipButton allows it.
        skipCountDownView.hideSkipButton();
        skipCountDownView.setOnItemClickListener(new RewardSkipCountDownView.SkipClickListener() {
            @Override
            public void onCountDownClick(View countDownView) {
                // A tap on the countdown is an ad click, not a skip.
                handleClick(countDownView);
            }

            @Override
            public void onSkipClick(View skipView) {
                if (skipVisible) {
                    AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "POPUP_WINDOW", "popup_reward_jump", createTime, "");
                    // Marked as a click that is not a completed video, so in skip mode 2 the
                    // leave-or-continue dialog appears first.
                    dispatchSkipMode(true, false);
                }
            }
        });
    }

    /**
     * The end page is part of the template view and stays hidden until the video ends. The last
     * video frame, cached at load, is its background.
     */
    private void bindEndPage(TemplateViews endPage, int orientation) {
        // The end page gets the same orientation value as the main page and the video panel.
        endPage.setScreenOrientation(orientation);
        bindInfo(endPage.getAppIconView(), endPage.getAppIconRoundingRadius(), endPage.getBrandView(),
                endPage.getSummaryView(), endPage.getDspView(), endPage.getDownloadView(),
                endPage.getScoreView(), endPage.getMarkView());
        setClickListener(endPage.getContentInfoView());
        ImageView background = endPage.getVideoBackgroundView();
        if (background != null) {
            // The cached last frame is preferred. Without one, the ad's local image file is
            // decoded instead.
            Bitmap lastFrame = RewardVideoCache.getInstance().getBitmap(identifyId);
            background.setImageBitmap(lastFrame != null ? lastFrame
                    : BitmapFactory.decodeFile(adInfo.getImgLocalPath(), BitmapOptionsFactory.create()));
            setClickListener(background);
        }
        RecyclerView recyclerView = endPage.getRecyclerView();
        if (recyclerView != null) {
            // The list always scrolls sideways; the orientation changes only the item spacing and
            // the adapter.
            boolean horizontal = orientation == Configuration.ORIENTATION_LANDSCAPE;
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new RewardTemplateItemDecoration(horizontal));
            recyclerView.setAdapter(new RewardTemplateRecyclerAdapter(this, adInfo.getAppScreenshotsLocalPath(), horizontal));
        }
        endPage.getCloseBtnView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLOSE is tracked before finishAd reports onAdDismissed and finishes.
                trackAdEvent(AdEvent.CLOSE);
                finishAd();
            }
        });
    }

    /**
     * Binds the ad's texts, icons and ratings to those views of a page that it has (others null).
     */
    private void bindInfo(ViewFlipper iconFlipper, int iconRadius, TextView brandView, TextView summaryView,
                          TextView dspView, TextView downloadView, MimoTemplateScoreView scoreView,
                          MimoTemplateMarkView markView) {
        if (iconFlipper != null) {
            iconFlipper.removeAllViews();
            // Two identical icon views give the flipper something to alternate between every
            // FLIP_INTERVAL.
            for (int i = 0; i < 2; i++) {
                MimoTemplateAppIconView iconView = MimoTemplateAppIconView.fromParent(iconFlipper);
                iconView.setIcon(adInfo.getIconLocalPath(), iconRadius);
                iconFlipper.addView(iconView);
            }
            iconFlipper.setFlipInterval(FLIP_INTERVAL);
            iconFlipper.startFlipping();
            setClickListener(iconFlipper);
        }
        // Each present text view gets its text and also becomes a clickable ad area; a null view
        // is skipped.
        setText(brandView, adInfo.getTemplateAppName());
        setText(summaryView, adInfo.getSummary());
        setText(downloadView, adInfo.getButtonName());
        if (dspView != null) {
            // The DSP label uses the ad's spannable mark text and is clickable like the other
            // fields.
            dspView.setText(adInfo.getAdMarkSpannable());
            setClickListener(dspView);
        }
        if (scoreView != null) {
            scoreView.setScore(adInfo.getAppRatingScore(), adInfo.getAppCommentNum());
        }
        if (markView != null) {
            markView.setMark(adInfo.getAppTags());
        }
    }

    private void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            setClickListener(view);
        }
    }

    private void setClickListener(View view) {
        // Each of these listeners passes its own view, so handleClick can tell which click area
        // was tapped.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(v);
                }
            });
        }
    }

    private void setMuted(boolean mute) {
        // The volume button is updated by hand, because this path does not wait for
        // onVolumeChanged.
        videoView.setMute(mute);
        if (volumeBtn != null) {
            // Selected means sound is on.
            volumeBtn.setSelected(!mute);
        }
    }

    /**
     * Opens a five-elements link (privacy, permissions) in the SDK's web page.
     */
    private void openLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A fresh id is stored in AdInfoCache for the ad, so WebViewActivity finds it under its
        // own key, with the same config name the event tracker uses.
        String linkId = IdGenerator.generateId();
        AdInfoCache.addEntry(linkId, adInfo);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("identify_id", linkId);
        intent.putExtra("load_url", url);
        intent.putExtra("config", "mimosdk_adfeedback");
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pauseVideo();
        }
        // onResume compares the current time with this value to enforce RESUME_TIMEOUT.
        pauseTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only when onCreate finished early, and then no views exist to resume.
        if (adInfo == null) {
            return;
        }
        // Example: paused at 0 ms and resumed at 61000 ms gives a gap over 60000, so the ad is
        // closed with onAdDismissed instead of resuming.
        if (System.currentTimeMillis() - pauseTime > RESUME_TIMEOUT) {
            finishAd();
            return;
        }
        // Playback stays paused after the ad has ended, and while the tips dialog is open, because
        // the dialog's continue button resumes playback itself.
        if (!adEnded && (tipsDialog == null || !tipsDialog.isShowing())) {
            videoView.resumeVideo();
        }
        if (!exposed) {
            exposed = true;
            trackAdEvent(AdEvent.VIEW);
        }
    }

    @Override
    public void onBackPressed() {
        // During the video back does not close the ad.
        if (!adEnded) {
            // Back is ignored during playback apart from this toast; it closes the ad only after
            // handleAdEnd has run.
            Toast.makeText(this, getResources().getString(ResourceUtils.getStringId("mimo_reward_video_press_back_msg")), Toast.LENGTH_SHORT).show();
        } else {
            trackAdEvent(AdEvent.CLOSE);
            finishAd();
        }
    }

    /**
     * As RewardVideoAdActivity: mode 0 closes at once, rewarding a complete video; mode 2 asks
     * before an early skip; otherwise the reward or the skip is reported and the end follows.
     */
    private void dispatchSkipMode(boolean isClickEvent, boolean isComplete) {
        // Example: a skip tap in mode 2 opens the dialog and stops here. A tap in mode 1 reports
        // onVideoSkip and moves to the end page. A completed video reports onVideoComplete and
        // onReward in every mode, then closes the ad in mode 0 or shows the end page otherwise.
        int skipMode = BaseAdInfo.getSkipMode(adInfo, DEFAULT_SKIP_TIME);
        if (skipMode == 2 && isClickEvent && !isComplete) {
            showTipsDialog();
            return;
        }
        if (interactionListener != null) {
            if (isComplete) {
                interactionListener.onVideoComplete();
                interactionListener.onReward();
            } else if (skipMode != 0) {
                interactionListener.onVideoSkip();
            }
        }
        if (skipMode == 0) {
            finishAd();
        } else {
            handleAdEnd();
        }
    }

    private void showTipsDialog() {
        // Stops a second tap from stacking another dialog over the one already open.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        // Leaving skips the video without a reward and ends the ad; going on resumes the video.
        View.OnClickListener choiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any button other than the abandon button counts as continue.
                boolean leave = v.getId() == ResourceUtils.getViewId("mimo_reward_video_abandon");
                AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "POPUP_WINDOW",
                        leave ? "popup_reward_quit" : "popup_reward_continue", createTime, "");
                // The dialog is dismissed before either choice runs, so onResume's open-dialog
                // check no longer holds the video back.
                tipsDialog.dismiss();
                if (!leave) {
                    videoView.resumeVideo();
                    return;
                }
                if (interactionListener != null) {
                    interactionListener.onVideoSkip();
                }
                handleAdEnd();
            }
        };
        RewardVideoTipsView tipsView = RewardVideoTipsView.inflate(this);
        tipsView.setClickAbandonBtn(choiceListener);
        tipsView.setContinueCancelBtn(choiceListener);
        // The dialog cannot be canceled, so it closes only through its two buttons, or through
        // finishAd or onDestroy.
        tipsDialog = new Dialog(this, ResourceUtils.getStyleId("MimoDialogStyle"));
        tipsDialog.setContentView(tipsView);
        tipsDialog.setCancelable(false);
        tipsDialog.setCanceledOnTouchOutside(false);
        // Paused before the dialog is shown, so playback stops while the user chooses.
        videoView.pauseVideo();
        tipsDialog.show();
        if (tipsDialog.getWindow() != null) {
            // Width is the smaller screen side minus a 20 dp margin on each side. For example,
            // 1080 px at density 3 gives 1080 - 60 * 2 = 960 px.
            tipsDialog.getWindow().setLayout(SystemInfoUtils.getMinScreenSize(this)
                    - SystemInfoUtils.dpToPx(this, 20.0f) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * With auto-skip and a landing page the end is a click that closes the ad; otherwise the main
     * page gives way to the end page.
     */
    private void handleAdEnd() {
        // Set first, so a later onResume or back press already sees the ad as ended.
        adEnded = true;
        videoView.stop();
        if (adInfo.rewardAutoSkip()) {
            // A null view is an automatic click with no tapped area. If there is a landing page
            // the ad then closes; otherwise the end page is shown as usual.
            handleClick(null);
            if (!TextUtils.isEmpty(adInfo.getLandingPageUrl())) {
                finishAd();
                return;
            }
        }
        // The end page's container stays hidden from bindMainPage until this point.
        templateView.getMainPageView().setVisibility(View.GONE);
        templateView.getEndPageView().getAdContainer().setVisibility(View.VISIBLE);
        AnalyticsReporter.trackAdDiagnosis(adInfo.getUpId(), adInfo, "END_PAGE_VIEW", "load_success", 0L, "");
    }

    private void handleClick(View view) {
        ClickAreaType clickAreaType = ViewUtils.getClickAreaType(view);
        // When the handler refuses the area, nothing follows: no navigation, no CLICK event and no
        // onAdClick.
        if (!clickHandler.checkClickable(adInfo, clickAreaType)) {
            return;
        }
        clickHandler.handleAreaClick(adInfo, clickAreaType);
        trackAdEvent(AdEvent.CLICK);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    private void trackAdEvent(AdEvent event) {
        if (event == AdEvent.CLICK) {
            // Only CLICK carries the view event info taken from the template's ad container.
            eventTracker.trackEvent(event, adInfo, templateView.getAdContainer().getViewEventInfo());
        } else {
            eventTracker.trackEvent(event, adInfo);
        }
    }

    private void finishAd() {
        // The dialog is dismissed and cleared before finishing, so it is not left showing once the
        // activity is gone.
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        if (interactionListener != null) {
            interactionListener.onAdDismissed();
        }
        finish();
    }

    @Override
    public void onVideoProgress(int currentPosition, int duration) {
        // Not sticky: the button is shown once it is allowed, but skipVisible can turn false again
        // on a later tick, and onSkipClick then ignores taps.
        skipVisible = adInfo.isShowSkipButton(currentPosition, duration, DEFAULT_SKIP_TIME, false);
        if (skipVisible) {
            skipCountDownView.showSkipButton();
        }
        // Whole seconds left, rounded. Example: duration 15000 and position 3400 leave 11600 ms,
        // so 11.6 is rounded to "12". The max keeps it at 0 when the position passes the duration.
        skipCountDownView.setCountDown(String.valueOf(Math.round(Math.max(duration - currentPosition, 0) / 1000.0)));
        if (progressBar != null && duration > 0) {
            // Integer percent; the duration check avoids dividing by zero. Example: 3400 * 100 /
            // 15000 = 22.
            progressBar.setProgress(currentPosition * 100 / duration);
        }
    }

    @Override
    public void onVideoEnd() {
        // Marked as complete and not a click, so the mode-2 dialog is bypassed and the reward is
        // reported.
        dispatchSkipMode(false, true);
    }

    @Override
    public void onVideoStart() {
        if (interactionListener != null) {
            // onAdPresent is reported together with the video start; for a picture ad, onPicMode
            // reports it instead.
            interactionListener.onAdPresent();
            interactionListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (interactionListener != null) {
            interactionListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
    }

    @Override
    public void onPicEnd() {
        if (interactionListener != null) {
            interactionListener.onPicAdEnd();
            // A picture ad that has finished earns the reward and goes to the end page whatever
            // the skip mode is.
            interactionListener.onReward();
        }
        handleAdEnd();
    }

    @Override
    public void onVideoError() {
        // A failed video closes the ad through finishAd, so the listener still gets onAdDismissed.
        finishAd();
    }

    @Override
    public void onCreateViewSuccess() {
    }

    @Override
    public void onCreateViewFailed() {
        // If the panel cannot build its view, the ad is closed the same way as on a video error.
        finishAd();
    }

    @Override
    public void onVolumeChanged(boolean mute) {
        if (volumeBtn != null) {
            // Keeps the button's selected-means-sound-on state in step with mute changes reported
            // by the panel.
            volumeBtn.setSelected(!mute);
        }
    }

    @Override
    public void onPicMode() {
        if (volumeBtn != null) {
            // Hides the volume button, since it has no purpose for a picture ad.
            volumeBtn.setVisibility(View.GONE);
        }
        if (interactionListener != null) {
            interactionListener.onAdPresent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // All three are null-checked, because onCreate can finish before creating any of them.
            videoView.release();
        }
        if (clickHandler != null) {
            clickHandler.destroy();
        }
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }
}
