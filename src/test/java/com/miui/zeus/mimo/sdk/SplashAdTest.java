/*
 * Drives SplashAd.loadAndShow into a container, logging each listener callback to events and
 * waiting for a given entry. The old-template test checks the view class, texts, picture and
 * tracking requests. It then checks that a click dismisses the splash and opens the landing URL in
 * WebViewActivity's AdWebView. The new-template test ends one show with the skip control and a
 * second by letting five seconds of looper time pass. The last test expects 2001 for an unknown
 * unit and 4000 on a portrait screen.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.ad.splash.view.SplashTemplateA1View;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/**
 * SplashAd.loadAndShow against the stand-in server's default ads: "splash_old" (the old template)
 * and "splash_new" (template A1). The splash layouts are landscape only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SplashAdTest extends AdServerTestBase {
    /**
     * into is the parent the splash is drawn in; until is the exact event to wait for, e.g.
     * "failed 4000".
     */
    private void show(String adUnitId, ViewGroup into, String until) throws Exception {
        new SplashAd().loadAndShow(into, adUnitId, new SplashAd.SplashAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdRenderFailed() { events.add("renderFailed"); }
            public void onAdLoadFailed(int code, String reason) { events.add("failed " + code); }
        });
        waitFor(until, () -> events.contains(until));
    }

    @Test
    public void oldTemplateShowsTheAdAndAClickOpensTheLandingPage() throws Exception {
        show("splash_old", container, "show");
        // The old template's root is an EventRecordRelativeLayout, where the new one's is a
        // SplashTemplateA1View.
        assertTrue(container.getChildAt(0) instanceof EventRecordRelativeLayout);
        assertEquals("Stand-in Brand", text("mimo_splash_brand"));
        assertEquals("Old splash template", text("mimo_splash_summary"));
        ImageView picture = (ImageView) view("mimo_splash_background");
        // The background picture arrives after show, so the test waits for a drawable instead of
        // checking at once.
        waitFor("picture", () -> picture.getDrawable() != null);
        hit("\"e\":\"VIEW\",\"ex\":\"passback-1001\"");
        hit("GET /monitor/view?ad=1001");

        view("mimo_splash_download_btn").performClick();
        // A click ends the splash, so dismissed follows click in the same sequence.
        assertEquals("[loaded, show, click, dismissed]", events.toString());
        hit("\"e\":\"CLICK\",\"ex\":\"passback-1001\"");
        hit("GET /monitor/click?ad=1001");

        // The click handler opens the web ad's landing page in the SDK's web screen.
        hit("\"e\":\"APP_H5_LAUNCH_START\",\"ex\":\"passback-1001\"");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The web screen is started after the click, so the test polls for a recorded start before
        // taking it.
        waitFor("web screen", () -> app.peekNextStartedActivity() != null);
        Intent started = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ViewGroup pageContainer = page.findViewById(ResourceUtils.getViewId("mimo_webView_container"));
        // The AdWebView is the container's first child; its shadow holds the last URL it loaded.
        ShadowWebView web = shadowOf((AdWebView) pageContainer.getChildAt(0));
        assertEquals(server.getUrl("/media/landing.html"), web.getLastLoadedUrl());
    }

    @Test
    public void newTemplateShowsTheAdAndSkipAndTimeoutEndIt() throws Exception {
        show("splash_new", container, "show");
        assertTrue(container.getChildAt(0) instanceof SplashTemplateA1View);
        assertEquals("Stand-in App", text("mimo_splash_brand"));
        assertEquals("New splash template", text("mimo_splash_summary"));
        assertTrue(((ImageView) view("mimo_splash_image")).getDrawable() != null);
        hit("\"e\":\"VIEW\",\"ex\":\"passback-1002\"");

        view("mimo_splash_skip_count_down").performClick();
        assertEquals("[loaded, show, dismissed]", events.toString());
        hit("\"e\":\"CLOSE\",\"ex\":\"passback-1002\"");

        events.clear();
        show("splash_new", container, "show");
        // Five seconds of looper time with no input lets the splash time out and dismiss itself.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[loaded, show, dismissed]", events.toString());
    }

    @Test
    public void unknownUnitAndPortraitScreenFail() throws Exception {
        show("no_such_slot", container, "failed 2001");
        RuntimeEnvironment.setQualifiers("port");
        // An Activity built after the switch takes on portrait, and loadAndShow into it must fail
        // with 4000.
        show("splash_old", new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()), "failed 4000");
    }
}
