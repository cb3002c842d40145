/*
 * Drives InterstitialAd through load and show for the old image and video templates, template 4
 * and template CD, plus the error paths and the mapping from server template names to template and
 * resource types. Load and show listeners append fixed strings to the shared events list, and each
 * test checks their order and the server hits produced by the SDK's reporting. The ad shows in a
 * popup window rather than the Activity's container, so view is overridden to search the root of
 * every added window. It returns only visible views, so null means the view is not showing. The
 * overridden step advances the looper clock 20 ms and sleeps 20 ms, so playback and the
 * close-button delay progress while a test waits.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialResType;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialTemplateType;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplate4View;
import com.miui.zeus.mimo.sdk.ad.interstitial.view.InterstitialTemplateCDView;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * InterstitialAd load and show against the stand-in server's default ads: "interstitial_image" and
 * "interstitial_video" (old templates), "interstitial_new_image" (template 4) and
 * "interstitial_new_video" (template CD). The ad shows in a popup over the Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InterstitialAdTest extends AdServerTestBase {
    /**
     * Set by load and used by show; each load replaces it with a new InterstitialAd.
     */
    private InterstitialAd ad;

    @Before
    public void setUpPlayer() {
        // Every media source reports 4000 ms, so a video reaches its end after about 4 s of app
        // clock; the CD test waits for that end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /**
     * Returns once until is in events; at the default 500 steps, waitFor allows about 10 s of app
     * clock with this step.
     */
    private void load(String adUnitId, String until) throws Exception {
        ad = new InterstitialAd();
        ad.loadAd(adUnitId, new InterstitialAd.InterstitialAdLoadListener() {
            public void onAdRequestSuccess() { events.add("requested"); }
            public void onAdLoadSuccess() { events.add("loaded"); }
            public void onAdLoadFailed(int code, String msg) { events.add("failed " + code); }
        });
        waitFor(until, () -> events.contains(until));
    }

    /**
     * Does not wait, so callers wait on events themselves; with no loaded ad, onRenderFail is
     * already in events when show returns, as the error test asserts straight after.
     */
    private void show() throws Exception {
        ad.show(activity, new InterstitialAd.InterstitialAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClosed() { events.add("closed"); }
            public void onRenderFail(int code, String msg) { events.add("renderFail " + code); }
            public void onVideoStart() { events.add("videoStart"); }
            public void onVideoPause() { events.add("videoPause"); }
            public void onVideoResume() { events.add("videoResume"); }
            public void onVideoEnd() { events.add("videoEnd"); }
        });
    }

    @Override
    protected void step() throws Exception {
        // The app's clock moves with the wall clock, so the player and the timers go on.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** The shown view with that id in any window, the ad's popup included; null if none shows. */
    @Override
    protected View view(String id) {
        // mViews holds the root view of each window added to the window manager, the ad's popup
        // included, and is read by reflection.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            View found = shown(root, ResourceUtils.getViewId(id));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A depth-first search that stops at any view that is not VISIBLE, so a matching view under a
     * hidden or gone parent yields null.
     */
    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void oldImageShowsItsTextsAndPictureAndAClickOpensTheAd() throws Exception {
        load("interstitial_image", "loaded");
        show();
        waitFor("show", () -> events.contains("show"));
        assertEquals("[requested, loaded, show]", events.toString());
        // The template shows once its picture is in.
        waitFor("picture", () -> view("mimo_interstitial_ad_picture_view") != null);
        assertNotNull(((ImageView) view("mimo_interstitial_ad_picture_view")).getDrawable());
        assertEquals("Stand-in Brand", text("mimo_interstitial_brand"));
        assertEquals("Image interstitial", text("mimo_interstitial_summary"));
        hit("\"e\":\"VIEW\",\"ex\":\"passback-6001\"");
        hit("GET /monitor/view?ad=6001");

        // performClick calls the click listener directly, with no touch events.
        view("mimo_interstitial_download_btn").performClick();
        // An image ad closes on its click.
        assertEquals("[requested, loaded, show, closed, click]", events.toString());
        hit("\"e\":\"CLICK\",\"ex\":\"passback-6001\"");
        hit("GET /monitor/click?ad=6001");
        // This only checks that some Activity was started, not which one.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Null because, after the close, the popup's container is no longer shown in any window.
        assertNull(view("mimo_interstitial_ad_container"));
    }

    @Test
    public void oldVideoPlaysUnderItsControllerWhoseCloseEndsIt() throws Exception {
        load("interstitial_video", "loaded");
        show();
        waitFor("videoStart", () -> events.contains("videoStart"));
        assertEquals("Stand-in Brand", text("mimo_interstitial_title"));
        assertEquals("Video interstitial", text("mimo_interstitial_summary"));
        hit("\"e\":\"VIDEO_START\",\"ex\":\"passback-6002\"");

        view("mimo_interstitial_close_img").performClick();
        // Closing a playing video pauses it first, so videoPause comes before closed.
        assertEquals("[requested, loaded, show, videoStart, videoPause, closed]", events.toString());
        hit("\"e\":\"CLOSE\",\"ex\":\"passback-6002\"");
    }

    @Test
    public void aTapHeldLongerThanTheTapTimeoutStillCloses() throws Exception {
        load("interstitial_image", "loaded");
        show();
        waitFor("close button", () -> view("mimo_interstitial_close_img") != null);
        View close = view("mimo_interstitial_close_img");
        // Both events use the same down time; the up's event time is 200 ms later, to match the
        // real sleep between the two events.
        long now = SystemClock.uptimeMillis();
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The helper times the press by the wall clock; 200 ms is an ordinary tap.
        Thread.sleep(200);
        close.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the posted work so the close callback reaches events before the assertion.
        ShadowLooper.idleMainLooper();
        assertTrue(events.toString(), events.contains("closed"));
    }

    @Test
    public void newImageTemplateShowsItsViewsAndItsCloseButtonAfterTheDelay() throws Exception {
        load("interstitial_new_image", "loaded");
        show();
        waitFor("show", () -> events.contains("show"));
        // The template shows once its picture is in.
        waitFor("template", () -> view("mimo_interstitial_ad_container") != null);
        assertTrue(view("mimo_interstitial_ad_container").getParent() instanceof InterstitialTemplate4View);
        assertEquals("Stand-in App", text("mimo_interstitial_brand"));
        assertEquals("Image interstitial, template 4", text("mimo_interstitial_summary"));
        // The icon view is looked up as a ViewGroup and holds two children for this ad.
        assertEquals(2, ((ViewGroup) view("mimo_reward_icon")).getChildCount());
        hit("\"e\":\"VIEW\",\"ex\":\"passback-6003\"");

        // closeButtonTime is 3 s.
        assertNull(view("mimo_interstitial_close_img"));
        // Moving the app clock by the full 3 s makes the button visible, so the lookup below finds
        // it instead of null.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        view("mimo_interstitial_close_img").performClick();
        assertEquals("[requested, loaded, show, closed]", events.toString());
        hit("\"e\":\"CLOSE\",\"ex\":\"passback-6003\"");
    }

    @Test
    public void newVideoTemplateStaysOnAClickAndEndsOnItsEndCard() throws Exception {
        load("interstitial_new_video", "loaded");
        show();
        waitFor("videoStart", () -> events.contains("videoStart"));
        waitFor("template", () -> view("mimo_interstitial_ad_container") != null);
        assertTrue(view("mimo_interstitial_ad_container").getParent() instanceof InterstitialTemplateCDView);
        // The CD template shows no close button while its video plays.
        assertNull(view("mimo_interstitial_close_img"));

        view("mimo_interstitial_download_btn").performClick();
        hit("\"e\":\"CLICK\",\"ex\":\"passback-6004\"");
        // Unlike the old image ad, a click here leaves the ad open: no closed event follows click.
        assertEquals("[requested, loaded, show, videoStart, click]", events.toString());

        // The CD template plays once; its end shows the end card with the close button.
        waitFor("videoEnd", () -> events.contains("videoEnd"));
        // The finish is reported to the server as well as to the listener.
        hit("\"e\":\"VIDEO_FINISH\",\"ex\":\"passback-6004\"");
        view("mimo_interstitial_close_img").performClick();
        assertTrue(events.toString(), events.contains("closed"));
    }

    @Test
    public void unknownUnitShowBeforeLoadAndAFailedVideoDownloadFail() throws Exception {
        // The server answers an unknown unit with failure code 2001.
        load("no_such_slot", "failed 2001");
        show();
        // Showing with no loaded ad reports renderFail 2002 without any waiting.
        assertEquals("[failed 2001, renderFail 2002]", events.toString());

        // Pointing the video URL at a missing file makes the media download fail, which load
        // reports as 3000 after the request itself succeeded.
        restartServer("/media/video.mp4", "/media/missing.mp4");
        events.clear();
        load("interstitial_new_video", "failed 3000");
        assertEquals("[requested, failed 3000]", events.toString());
        // The ad whose video failed is not shown.
        events.clear();
        // The same ad object whose load failed is shown; it renders nothing and reports 2002.
        show();
        assertEquals("[renderFail 2002]", events.toString());
    }

    @Test
    public void serverTemplateNamesPickTheTemplate() {
        // A bare BaseAdInfo built locally, given an empty Parameters by reflection before any
        // template name is set.
        BaseAdInfo info = new BaseAdInfo();
        ReflectionHelpers.setField(info, "mParameters", new BaseAdInfo.Parameters());
        // interstitialCD_3x2 maps to template CD with resource type 3x2, interstitialGH to 9x16
        // and not CD, and screenVerticalE to no template and not new style.
        info.setTemplateType("interstitialCD_3x2");
        assertEquals(InterstitialTemplateType.TEMPLATE_CD, InterstitialTemplateType.typeOf(info));
        assertEquals(InterstitialResType.TYPE_3X2, InterstitialResType.typeOf(info));
        assertTrue(AdTemplateChecker.isCdInterstitial(info));
        info.setTemplateType("interstitialGH");
        assertEquals(InterstitialResType.TYPE_9X16, InterstitialResType.typeOf(info));
        assertFalse(AdTemplateChecker.isCdInterstitial(info));
        info.setTemplateType("screenVerticalE");
        assertNull(InterstitialTemplateType.typeOf(info));
        assertFalse(InterstitialTemplateType.isNewStyle(info));
    }
}
