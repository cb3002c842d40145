/*
 * Exercises RewardVideoAd from load to the close of its ad screen. load logs the load callbacks
 * into events; show calls showAd, builds the Activity named in the started intent and waits for
 * video start. The interaction listener logs every callback by name, so tests compare whole
 * sequences. ShadowMediaPlayer reports every source as 10 s long, and each step moves the looper
 * 40 ms while sleeping 20 ms. Tests cover playing to the end, the early-skip dialog, skip mode 0,
 * show before load, an unknown unit and template selection.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.miui.zeus.mimo.sdk.ad.reward.RewardTemplateType;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivityNew;
import com.miui.zeus.mimo.sdk.ad.reward.view.RewardTemplate1View;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * RewardVideoAd load and show against the stand-in server's default ads: "reward_video" (old
 * template, RewardVideoAdActivity) and "reward_video_new" (template 1, RewardVideoAdActivityNew),
 * both with skip mode 2 and the skip after 3 s; the video plays 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest extends AdServerTestBase {

    @Before
    public void setUpPlayer() {
        // Every data source reports a 10000 ms duration with no preparation delay, so playback can
        // reach completion.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        steps = 750;
    }

    private RewardVideoAd load(String adUnitId, String until) throws Exception {
        RewardVideoAd ad = new RewardVideoAd();
        ad.loadAd(adUnitId, new RewardVideoAd.RewardVideoLoadListener() {
            public void onAdRequestSuccess() { events.add("requestSuccess"); }
            public void onAdLoadSuccess() { events.add("loadSuccess"); }
            public void onAdLoadFailed(int code, String msg) { events.add("loadFailed " + code); }
        });
        // Matches on the joined list, so until may be a prefix such as "loadFailed" without its
        // code.
        waitFor(until, () -> events.toString().contains(until));
        return ad;
    }

    private final RewardVideoAd.RewardVideoInteractionListener listener = new RewardVideoAd.RewardVideoInteractionListener() {
        public void onAdPresent() { events.add("present"); }
        public void onAdClick() { events.add("click"); }
        public void onAdDismissed() { events.add("dismissed"); }
        public void onAdFailed(String message) { events.add("failed " + message); }
        public void onVideoStart() { events.add("videoStart"); }
        public void onVideoPause() { events.add("videoPause"); }
        public void onVideoComplete() { events.add("complete"); }
        public void onVideoSkip() { events.add("skip"); }
        public void onPicAdEnd() { events.add("picEnd"); }
        public void onReward() { events.add("reward"); }
    };

    /** Shows the loaded ad and starts the activity it asked for, as the system would. */
    private Activity show(RewardVideoAd ad, Class<? extends Activity> expected) throws Exception {
        // Clearing first means the sequence checked below holds only this show's callbacks.
        events.clear();
        ad.showAd(activity, listener);
        // Robolectric records started Activities rather than launching them, so the test builds
        // the screen itself from the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, started).setup().get();
        waitFor("videoStart", () -> events.contains("videoStart"));
        assertEquals("[present, videoStart]", events.toString());
        return screen;
    }

    @Override
    protected void step() throws Exception {
        // Looper time runs 40 ms per 20 ms of sleep, twice wall speed, so the 10 s video and the 3
        // s skip delay pass sooner.
        ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtils.getViewId(id));
    }

    @Test
    public void oldTemplatePlaysToTheEndRewardsThenClickAndClose() throws Exception {
        RewardVideoAd ad = load("reward_video", "loadSuccess");
        assertEquals("[requestSuccess, loadSuccess]", events.toString());
        Activity activity = show(ad, RewardVideoAdActivity.class);
        hit("\"e\":\"VIEW\",\"ex\":\"passback-7001\"");

        waitFor("reward", () -> events.contains("reward"));
        assertEquals("[present, videoStart, complete, reward]", events.toString());
        // On completion the end page replaces the video view.
        assertEquals(View.VISIBLE, view(activity, "mimo_reward_fl_end_page").getVisibility());
        assertEquals(View.GONE, view(activity, "mimo_reward_video_ad_view").getVisibility());

        view(activity, "mimo_reward_jump_btn").performClick();
        assertTrue(events.contains("click"));
        hit("\"e\":\"CLICK\",\"ex\":\"passback-7001\"");
        view(activity, "mimo_reward_close_img").performClick();
        // dismissed must be the last callback once the close button is clicked.
        assertEquals("dismissed", events.get(events.size() - 1));
        assertTrue(activity.isFinishing());
        hit("\"e\":\"CLOSE\",\"ex\":\"passback-7001\"");
    }

    @Test
    public void newTemplateAsksBeforeAnEarlySkipAndEndsOnTheEndPage() throws Exception {
        RewardVideoAd ad = load("reward_video_new", "loadSuccess");
        Activity activity = show(ad, RewardVideoAdActivityNew.class);
        // The template view is the first child of the content frame; its end and main page views
        // are read through it below.
        RewardTemplate1View template = (RewardTemplate1View) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View skip = view(activity, "mimo_reward_skip");
        // The skip button becomes visible only after the delay, so the test waits before clicking
        // it.
        waitFor("skip button", () -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Going on keeps the video; leaving skips it without a reward and shows the end page.
        dialog.findViewById(ResourceUtils.getViewId("mimo_reward_video_continue")).performClick();
        assertFalse(dialog.isShowing());
        skip.performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getViewId("mimo_reward_video_abandon")).performClick();
        // videoPause may be logged while the dialog is up, so it is removed before comparing; no
        // complete or reward may follow an abandon.
        assertEquals("[present, videoStart, skip]", events.toString().replace("videoPause, ", ""));
        assertEquals(View.VISIBLE, ((View) template.getEndPageView()).getVisibility());
        assertEquals(View.GONE, template.getMainPageView().getVisibility());

        template.getEndPageView().getDownloadView().performClick();
        hit("\"e\":\"CLICK\",\"ex\":\"passback-7002\"");
        template.getEndPageView().getCloseBtnView().performClick();
        assertEquals("dismissed", events.get(events.size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipModeZeroClosesAtOnceAndShowBeforeLoadFails() throws Exception {
        // Restarts the server with skipButtonMode 0 in place of 2 in the ad data.
        restartServer("\"skipButtonMode\": \"2\"", "\"skipButtonMode\": \"0\"");

        RewardVideoAd ad = load("reward_video", "loadSuccess");
        Activity activity = show(ad, RewardVideoAdActivity.class);
        View countDown = view(activity, "mimo_reward_tv_count_down");
        // Waits until the countdown text holds "|" and only then clicks it, expecting the screen
        // to close at once.
        waitFor("skip", () -> countDown.toString() != null && ((android.widget.TextView) countDown).getText().toString().contains("|"));
        countDown.performClick();
        assertEquals("[present, videoStart, dismissed]", events.toString().replace("videoPause, ", ""));
        assertTrue(activity.isFinishing());

        events.clear();
        // A fresh ad that never loaded must report a failure as its first callback.
        new RewardVideoAd().showAd(this.activity, listener);
        assertTrue(events.toString(), events.get(0).startsWith("failed"));
    }

    @Test
    public void unknownUnitFailsToLoad() throws Exception {
        load("no_such_unit", "loadFailed");
        assertEquals("[loadFailed 2001]", events.toString());
    }

    @Test
    public void templateTypePicksTheVariantOfTheAdsOrientation() {
        // Only templateType and orientation are set. typeOf maps rewardTemplate6 with horizontal
        // to the horizontal variant, rewardTemplate1 to TEMPLATE_1 and an unrelated name to null,
        // and isNewStyle is false for that last one.
        BaseAdInfo ad = new com.google.gson.Gson().fromJson(
                "{\"parameters\":{\"templateType\":\"rewardTemplate6\",\"orientation\":\"horizontal\"}}", BaseAdInfo.class);
        assertEquals(RewardTemplateType.TEMPLATE_6_HORIZONTAL, RewardTemplateType.typeOf(ad));
        ad.setTemplateType("rewardTemplate1");
        assertEquals(RewardTemplateType.TEMPLATE_1, RewardTemplateType.typeOf(ad));
        ad.setTemplateType("screenVerticalE");
        assertNull(RewardTemplateType.typeOf(ad));
        assertFalse(RewardTemplateType.isNewStyle(ad));
    }
}
