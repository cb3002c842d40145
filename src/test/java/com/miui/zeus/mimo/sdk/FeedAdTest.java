/*
 * Drives FeedAd through loading, interaction registration and playback in an Activity whose
 * content is a scroll view: the ad container sits above a 4000-pixel spacer, so scrolling moves
 * the ad out of view and back. Each test loads a unit with a listener that appends to the shared
 * events list. It then registers an interaction listener that does the same, and checks the order
 * of events along with the server hits that reporting sends. The overridden step advances the
 * looper clock 20 ms and sleeps 20 ms, so the media player and exposure polling keep running while
 * the server thread answers.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/**
 * FeedAd against the stand-in server's default ads: "feed_video" (a video ad) and "feed" (an image
 * ad), shown at the top of a scrolling list of the host.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdTest extends AdServerTestBase {
    /**
     * The scrolling host list that replaces the base class's content; scrolling it to 3000 moves
     * the ad container out of the visible area.
     */
    private ScrollView list;
    /** The app's clock when the video started. */
    private long startedAt;

    /**
     * JUnit runs the base setUp first, so this replaces the content that setUp installed with a
     * list holding a new container.
     */
    @Before
    public void showList() {
        // The stand-in video holds no media: Robolectric's player plays it for 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        list = new ScrollView(activity);
        // Robolectric redraws a fading scroll bar without end.
        list.setVerticalScrollBarEnabled(false);
        LinearLayout items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        // Reassigning the inherited field makes the base class's view and text lookups search this
        // container inside the list.
        container = new FrameLayout(activity);
        items.addView(container);
        // The tall spacer gives the list room to scroll the container fully off screen.
        items.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4000));
        list.addView(items);
        activity.setContentView(list);
        // Called after setContentView, so the window now holding the list is the one marked
        // visible for the exposure check.
        makeWindowVisible();
    }

    /** Runs the app's clock on with the wall clock (the player and the exposure check go on). */
    @Override
    protected void step() throws Exception {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /**
     * Returns once until appears in events, for example "cached" on success or "failed 2001" for
     * an unknown unit; waitFor fails the test if it never appears.
     */
    private FeedAd load(String adUnitId, String until) throws Exception {
        FeedAd ad = new FeedAd();
        ad.load(adUnitId, new FeedAd.FeedLoadListener() {
            public void onAdRequestSuccess() { events.add("requested"); }
            public void onAdResourceCached() { events.add("cached"); }
            public void onAdLoadFailed(int code, String reason) { events.add("failed " + code); }
        });
        waitFor(until, () -> events.contains(until));
        return ad;
    }

    /**
     * Each callback appends a fixed string, so tests compare the whole list as text; onVideoStart
     * also records the app clock, which the timer check uses.
     */
    private void register(FeedAd ad) {
        ad.registerInteraction(activity, container, new FeedAd.FeedInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClosed() { events.add("closed"); }
            public void onRenderFail(int code, String reason) { events.add("renderFail " + code); }
            public void onVideoStart() { startedAt = SystemClock.uptimeMillis(); events.add("start"); }
            public void onVideoPause() { events.add("pause"); }
            public void onVideoResume() { events.add("resume"); }
        });
    }

    @Test
    public void videoAdPlaysAndReportsShowPauseResumeClickAndClose() throws Exception {
        FeedAd ad = load("feed_video", "cached");
        // This test adds the ad view to the container itself before registering.
        FeedVideoView adView = (FeedVideoView) ad.getAdView();
        container.addView(adView);
        register(ad);
        assertEquals("Feed ad", ((TextView) view("mimo_feed_title")).getText().toString());
        assertEquals("Open", ((TextView) view("mimo_feed_download_btn")).getText().toString());
        waitFor("show", () -> events.contains("show"));
        assertEquals("[requested, cached, start, show]", events.toString());
        // The timer first, 3 s into the video: waiting for the show and the server's hits runs the
        // app's clock on too.
        ShadowLooper.idleMainLooper(startedAt + 3000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // For example, if the video started at 1000 ms and the clock now reads 2500, the idle
        // above runs 1500 ms, which leaves the clock 3000 ms after the start.
        assertEquals("00:03", ((TextView) view("mimo_feed_timer")).getText().toString());
        hit("\"e\":\"VIDEO_START\",\"ex\":\"passback-4001\"");
        hit("GET /monitor/play?ad=4001");
        hit("GET /monitor/view?ad=4001");

        // Muting sets the view's muted field, and the volume button then reads as not selected.
        ad.setMutePlay(true);
        assertTrue(adView.muted);
        assertFalse(view("mimo_feed_volume_button").isSelected());
        ad.setMutePlay(false);
        assertFalse(adView.muted);

        // Scrolling to 3000 takes the ad off screen, which pauses playback; scrolling back to 0
        // resumes it.
        list.scrollTo(0, 3000);
        waitFor("pause", () -> events.contains("pause"));
        hit("GET /monitor/stop?ad=4001");
        list.scrollTo(0, 0);
        waitFor("resume", () -> events.contains("resume"));
        hit("\"e\":\"VIDEO_RESUME\",\"ex\":\"passback-4001\"");

        // tap dispatches a down and an up and then idles the looper, so click and closed are
        // already in events after the taps.
        tap(view("mimo_feed_title"));
        hit("\"e\":\"CLICK\",\"ex\":\"passback-4001\"");
        tap(view("mimo_feed_iv_close"));
        assertEquals("[requested, cached, start, show, pause, resume, click, closed]", events.toString());
        assertEquals(0, container.getChildCount());
        hit("\"e\":\"CLOSE\",\"ex\":\"passback-4001\"");
    }

    @Test
    public void imageAdShowsItsPictureForFiveSeconds() throws Exception {
        FeedAd ad = load("feed", "cached");
        register(ad);
        waitFor("show", () -> events.contains("show"));
        assertEquals(View.GONE, view("mimo_feed_view_video").getVisibility());
        assertNotNull(((ImageView) view("mimo_feed_view_background_image")).getDrawable());
        hit("\"e\":\"PIC_START\",\"ex\":\"passback-4002\"");
        // Six seconds is past the picture's time, yet the timer reads 00:05, so the timer stops at
        // the picture's duration.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("00:05", ((TextView) view("mimo_feed_timer")).getText().toString());
        hit("\"e\":\"PIC_FINISH\",\"ex\":\"passback-4002\"");
        // An image ad never reports a video start.
        assertFalse(events.contains("start"));
    }

    @Test
    public void unknownUnitFailsAndNoAdFailsToRender() throws Exception {
        // The ad has no view after a failed load, and registering it reports renderFail 2002 at
        // once, because nothing waits before the assertion.
        FeedAd ad = load("no_such_slot", "failed 2001");
        assertNull(ad.getAdView());
        register(ad);
        assertEquals("[failed 2001, renderFail 2002]", events.toString());
    }
}
