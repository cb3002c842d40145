/*
 * Drives NativeAd end to end. load passes a listener that keeps the NativeAdData in the data field
 * and logs "loaded" or "failed code" to events, then waits for the expected entry. bind puts a
 * TextView holding the ad's title into the visible container through registerAdView, whose
 * listener logs show and click. Tests check the ad data, tracking requests, click filtering and
 * spacing, the half-second exposure rule, an ad built before init, and the failure codes for
 * unknown and suspended units.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * NativeAd against the stand-in server's default ads: "native" (an app download ad) and
 * "native_web" (a landing-page ad). The host draws the ad in its own view and binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends AdServerTestBase {
    /**
     * Set by the latest successful load; bindDetached reads its title, so a load must come first.
     */
    private NativeAdData data;

    @Before
    public void showWindow() {
        makeWindowVisible();
    }

    /** Runs the app's clock on with the wall clock (the exposure check polls on it). */
    @Override
    protected void step() throws Exception {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    private NativeAd load(String adUnitId, String until) throws Exception {
        return load(new NativeAd(), adUnitId, until);
    }

    /**
     * Taking an existing ad lets a test build it under other SDK state first, as
     * anAdBuiltBeforeInitLoadsOnceInitHasRun does.
     */
    private NativeAd load(NativeAd ad, String adUnitId, String until) throws Exception {
        ad.load(adUnitId, new NativeAd.NativeAdLoadListener() {
            public void onAdLoadSuccess(NativeAdData nativeAdData) { data = nativeAdData; events.add("loaded"); }
            public void onAdLoadFailed(int code, String reason) { events.add("failed " + code); }
        });
        // until must be a whole entry, such as "failed 2001", since contains compares entire
        // strings.
        waitFor(until, () -> events.contains(until));
        return ad;
    }

    private View bind(NativeAd ad) {
        View view = bindDetached(ad);
        // Attaching to the container puts the view in the visible window, which the exposure check
        // needs; idling the looper lets the attach and layout callbacks run.
        container.addView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    private View bindDetached(NativeAd ad) {
        TextView view = new TextView(container.getContext());
        view.setText(data.getTitle());
        // A fixed 200 by 100 size gives the view a nonzero area on screen.
        view.setLayoutParams(new FrameLayout.LayoutParams(200, 100));
        ad.registerAdView(view, new NativeAd.NativeAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
        });
        return view;
    }

    @Test
    public void loadHandsTheAdDataAndTheBoundViewReportsShowAndClick() throws Exception {
        NativeAd ad = load("native", "loaded");
        assertEquals("Native ad", data.getTitle());
        assertEquals("Native ad summary", data.getSummary());
        assertEquals(Collections.singletonList(server.getUrl("/media/image.png")), data.getImageList());
        assertEquals(server.getUrl("/media/icon.png"), data.getIconUrl());
        assertTrue(data.isAppDownloadAd());
        assertEquals("com.example.standin.app", data.getPackageName());

        View view = bind(ad);
        waitFor("show", () -> events.contains("show"));
        hit("\"e\":\"VIEW\",\"ex\":\"passback-3001\"");
        hit("GET /monitor/view?ad=3001");

        // tap is used rather than performClick because the next test shows that only a touch is
        // counted.
        tap(view);
        assertEquals("[loaded, show, click]", events.toString());
        hit("\"e\":\"CLICK\",\"ex\":\"passback-3001\"");
        ad.destroy();
    }

    @Test
    public void onlyARealTouchCountsAsAClickAndOnlyOncePerSecond() throws Exception {
        NativeAd ad = load("native_web", "loaded");
        View view = bind(ad);
        // performClick sends no touch events, so no click may be logged.
        view.performClick();
        assertFalse(events.contains("click"));

        // The SDK spaces clicks by the wall clock.
        Thread.sleep(1100);
        // The two taps come back to back within one second, so only the first is logged as a
        // click.
        tap(view);
        tap(view);
        assertEquals(1, Collections.frequency(events, "click"));
        hit("\"e\":\"APP_H5_LAUNCH_START\",\"ex\":\"passback-3002\"");
    }

    @Test
    public void aViewIsReportedShownOnceWhenItHasBeenOnScreenForHalfASecond() throws Exception {
        NativeAd ad = load("native_web", "loaded");
        View view = bindDetached(ad);
        // The check polls on the main looper and times the 500 ms by the wall clock.
        waitFor("a second", new BooleanSupplier() {
            private final long end = System.currentTimeMillis() + 1000;
            public boolean getAsBoolean() { return System.currentTimeMillis() > end; }
        });
        assertFalse(events.contains("show"));

        container.addView(view);
        waitFor("show", () -> events.contains("show"));
        // After the first show, 600 ms more of wall time and a second of looper time would allow a
        // repeat report; exactly one must remain.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, Collections.frequency(events, "show"));
    }

    @Test
    public void anAdBuiltBeforeInitLoadsOnceInitHasRun() throws Exception {
        // Clearing the static sHasInit flag around the constructor builds the ad as if init had
        // not run; restoring it before load shows the load still succeeds.
        ReflectionHelpers.setStaticField(MimoSdk.class, "sHasInit", false);
        NativeAd ad = new NativeAd();
        ReflectionHelpers.setStaticField(MimoSdk.class, "sHasInit", true);
        load(ad, "native", "loaded");
    }

    @Test
    public void unknownAndSuspendedUnitsFail() throws Exception {
        // Each unit expects its own failure code, and load waits for that exact entry.
        load("no_such_slot", "failed 2001");
        load("suspended", "failed 300101");
    }
}
