package com.miui.zeus.mimo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.example.DeviceStandIn;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Clicks on splash ads of the stand-in server's click_* units, on a device (DeviceStandIn) with an
 * installed app, the market app, a browser and the package installer.
 */
public abstract class SplashClickHarness extends AdServerTestBase {
    protected DeviceStandIn device;
    protected ShadowApplication app;
    protected Activity host;

    @Before
    @Override
    public void setUp() throws Exception {
        // Each test is a new app process for the SDK.
        ReflectionHelpers.setStaticField(AppInitManager.class, "sInitialized", false);
        super.setUp();
        device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Shows the unit's splash ad, clicks its button and returns the activity the click started.
     */
    protected Intent click(String adUnitId) throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        events.clear();
        new SplashAd().loadAndShow(container, adUnitId, new SplashAd.SplashAdListener() {
            public void onAdLoaded() { }
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdDismissed() { }
            public void onAdRenderFailed() { }
            public void onAdLoadFailed(int code, String reason) { events.add("failed " + code); }
        });
        waitFor("show", () -> events.contains("show"));
        container.findViewById(ResourceUtils.getViewId("mimo_splash_download_btn")).performClick();
        return started();
    }

    protected Intent started() throws Exception {
        waitFor("started activity", () -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    @Override
    protected void step() throws Exception {
        device.runDownloads();
        // The app's clock moves with the wall clock, so its delayed tasks run.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }
}
