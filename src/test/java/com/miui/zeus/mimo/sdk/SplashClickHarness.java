package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.example.DeviceStandIn;
import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Clicks on splash ads of the stand-in server's click_* units, on a device (DeviceStandIn) with an
 * installed app, the market app, a browser and the package installer.
 */
public abstract class SplashClickHarness {
    protected AdServerStub server;
    protected DeviceStandIn device;
    protected ShadowApplication app;
    protected Activity host;
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Each test is a new app process for the SDK.
        ReflectionHelpers.setStaticField(SdkGlobals.class, "appContext", null);
        ReflectionHelpers.setStaticField(AppInitManager.class, "sInitialized", false);
        MimoSdk.init(RuntimeEnvironment.getApplication());
        server = new AdServerStub(new File("stubs/ads.json"), new File("stubs/media"));
        server.start();
        System.setProperty(AdServerConfig.KEY_AD_URL, server.getUrl("/api/ad"));
        System.setProperty("mimo.analytics.url", server.getUrl("/collect"));
        device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AdServerConfig.KEY_AD_URL);
        System.clearProperty("mimo.analytics.url");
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

    protected void hit(String text) throws Exception {
        waitFor(text, () -> server.hits().toString().contains(text));
    }

    protected void waitFor(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            device.runDownloads();
            // The app's clock moves with the wall clock, so its delayed tasks run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("no " + what + " in " + events + " " + server.hits(), done.getAsBoolean());
    }
}
