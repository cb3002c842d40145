package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * BannerAd against the stand-in server's default ads: "banner_old" (old template bannerA, then
 * its second ad on refresh) and "banner_new" (new template bannerB1, then bannerA1 on refresh).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdServerTestBase {

    @Before
    public void showWindow() {
        makeWindowVisible();
    }

    private BannerAd.BannerInteractionListener interactionListener() {
        return new BannerAd.BannerInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdDismiss() { events.add("dismiss"); }
            public void onRenderSuccess() { events.add("render"); }
            public void onRenderFail(int code, String message) { events.add("renderFail " + code); }
        };
    }

    /** Loads the unit and shows it in the container once loaded. */
    private BannerAd load(String adUnitId, String until) throws Exception {
        final BannerAd ad = new BannerAd();
        ad.loadAd(adUnitId, new BannerAd.BannerLoadListener() {
            public void onBannerAdLoadSuccess() {
                events.add("loaded");
                ad.showAd(activity, container, 1f, interactionListener());
            }

            public void onAdLoadFailed(int code, String message) {
                events.add("failed " + code);
            }
        });
        waitFor(until, () -> events.contains(until));
        return ad;
    }

    /** Runs the app's clock on in small steps (the exposure check polls every 100 ms). */
    @Override
    protected void step() throws Exception {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(10);
    }

    /** Lets the refresh interval of the ads file (30 s) pass and waits for the next ad's show. */
    private void refresh() throws Exception {
        events.clear();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor("refreshed show", () -> events.contains("show"));
        assertEquals("[render, show]", events.toString());
    }

    @Test
    public void oldTemplateShowsClicksAndRefreshes() throws Exception {
        load("banner_old", "show");
        assertEquals("[loaded, render, show]", events.toString());
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        assertEquals("Old banner template", text("mimo_banner_view_summary"));
        ViewFlipper flipper = (ViewFlipper) view("mimo_banner_view_flipper");
        assertEquals(2, flipper.getChildCount());
        assertTrue(((ImageView) flipper.getChildAt(0)).getDrawable() != null);
        hit("\"e\":\"VIEW\",\"ex\":\"passback-2001\"");
        hit("GET /monitor/view?ad=2001");

        view("mimo_banner_view_summary").performClick();
        assertTrue(events.contains("click"));
        hit("\"e\":\"CLICK\",\"ex\":\"passback-2001\"");
        hit("GET /monitor/click?ad=2001");
        // The click handler opens the web ad's landing page in the SDK's web screen.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("web screen", () -> app.peekNextStartedActivity() != null);
        Intent started = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        refresh();
        hit("\"e\":\"VIEW\",\"ex\":\"passback-2002\"");
        assertEquals("Refreshed banner", text("mimo_banner_view_summary"));
    }

    @Test
    public void aBannerHiddenAtARefreshRefreshesOnceShownAgain() throws Exception {
        load("banner_old", "show");
        // Out of the window over one refresh time; the refresh follows once it is back.
        ViewGroup content = (ViewGroup) container.getParent();
        content.removeView(container);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        content.addView(container);
        refresh();
        hit("\"e\":\"VIEW\",\"ex\":\"passback-2002\"");
    }

    @Test
    public void newTemplateShowsRefreshesAndCloses() throws Exception {
        load("banner_new", "show");
        assertTrue(container.getChildAt(0) instanceof BannerAdView2);
        assertEquals("New banner template", text("mimo_banner_view_summary"));
        assertTrue(((ImageView) view("mimo_banner_view_image")).getDrawable() != null);
        assertTrue(((ViewGroup) view("mimo_template_five_elements")).getChildCount() > 0);
        hit("\"e\":\"VIEW\",\"ex\":\"passback-2003\"");

        // The next ad is of new template 2: it takes the place of the shown one.
        refresh();
        hit("\"e\":\"VIEW\",\"ex\":\"passback-2004\"");
        assertEquals("Refreshed new banner", text("mimo_banner_view_summary"));
        assertEquals(2, ((ViewFlipper) view("mimo_banner_view_flipper")).getChildCount());

        events.clear();
        view("mimo_banner_view_close").performClick();
        assertEquals("[dismiss]", events.toString());
        hit("\"e\":\"CLOSE\",\"ex\":\"passback-2004\"");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void unknownUnitFailsToLoadAndShowBeforeLoadFailsToRender() throws Exception {
        load("no_such_slot", "failed 2001");
        new BannerAd().showAd(activity, container, 1f, interactionListener());
        assertTrue(events.toString(), events.contains("renderFail 2002"));
    }
}
