package com.miui.zeus.mimo.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.mimo.plugin.PluginMimoPluginConfig;
import com.miui.zeus.mimo.example.ExampleLauncher;
import com.miui.zeus.mimo.sdk.AdServerConfig;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.activityProxy.ProxyActivity;
import com.miui.zeus.mimo.sdk.banner.SliderContainer;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoVideoListener;
import com.miui.zeus.mimo.sdk.stub.AdServerStub;
import com.xiaomi.ad.common.AdSdkConfig;
import com.xiaomi.ad.common.DebugManager;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.pojo.AdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The plugin-era SDK: AdWorkerFactory's workers over the stand-in plugin, which serves the
 * stand-in server's ads "plugin" (two), "plugin_video" and "plugin_download"; ProxyActivity; the
 * debug broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {
    private AdServerStub server;
    private Activity activity;
    private FrameLayout container;
    /**
     * Filled by listener callbacks and read by the polling in waitFor; the synchronized list lets
     * both use it across threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * One listener serves every worker, the video worker included, so each test reads a single
     * events list.
     */
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        // Each test has a new app: the SDK, the plugin helper and the debug receiver start over.
        ReflectionHelpers.setStaticField(SdkGlobals.class, "appContext", null);
        ReflectionHelpers.setStaticField(PluginHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DebugManager.class, "instance", null);
        // init runs after the static fields were cleared, so it sets the app context again for
        // this test's application.
        MimoSdk.init(RuntimeEnvironment.getApplication());
        // The stub file is used directly here because no test in this class rewrites it.
        server = new AdServerStub(new File("stubs/ads.json"), new File("stubs/media"));
        server.start();
        System.setProperty(AdServerConfig.KEY_AD_URL, server.getUrl("/api/ad"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The two calls of the plugin-era MimoSdk.init; the plugin loads in the background.
        AdSdkConfig.init(true, "app-id", "app-key", "app-token");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AdServerConfig.KEY_AD_URL);
    }

    private void loadPlugin() throws Exception {
        PluginHelper.getInstance().loadPluginAsync();
        // loadPluginAsync returns before the load ends, so success is polled.
        waitFor("plugin", () -> PluginHelper.getInstance().isLoadSucceeded());
    }

    /**
     * The plugin is loaded first because the factory throws while it is not loaded, as the first
     * test shows.
     */
    private IAdWorker worker(AdType type) throws Exception {
        loadPlugin();
        return AdWorkerFactory.getAdWorker(activity, container, listener, type);
    }

    private void waitFor(String what, BooleanSupplier done) throws Exception {
        // At most 500 rounds of 10 ms, about 5 seconds, and then the assertion reports events.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no " + what + " in " + events, done.getAsBoolean());
    }

    private void waitForEvent(String event) throws Exception {
        waitFor(event, () -> events.contains(event));
    }

    private void tap(String text) {
        View view = ExampleLauncher.shown(text);
        // performClick returns false when the view has no click listener, so a view that cannot be
        // clicked also fails here.
        assertTrue("no view " + text, view != null && view.performClick());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void factoryWaitsForThePluginAndHandsOutEachTypesWorker() throws Exception {
        try {
            AdWorkerFactory.getAdWorker(activity, container, null, AdType.AD_BANNER);
            fail("no listener");
        } catch (IllegalArgumentException expected) {
            // Arguments are checked before the plugin.
        }
        try {
            // Before loadPlugin, the factory throws InterruptedException with this message instead
            // of waiting.
            AdWorkerFactory.getAdWorker(activity, container, listener, AdType.AD_BANNER);
            fail("plugin not loaded");
        } catch (InterruptedException expected) {
            assertEquals("Plugin hasn't been loaded, please wait", expected.getMessage());
        }
        try {
            AdWorkerFactory.getVideoAdWorker(activity, "plugin_video", AdType.AD_PLASTER_VIDEO);
            fail("plugin not loaded");
        } catch (InterruptedException expected) {
            // As for the other workers.
        }
        // Each type gets its own worker class; AD_NATIVE gets none.
        assertTrue(worker(AdType.AD_BANNER) instanceof BannerAd);
        assertTrue(worker(AdType.AD_SPLASH) instanceof SplashAd);
        assertTrue(worker(AdType.AD_INTERSTITIAL) instanceof InterstitialAd);
        assertTrue(worker(AdType.AD_FLOAT_AD) instanceof FloatAd);
        assertTrue(worker(AdType.AD_STANDARD_NEWSFEED) instanceof NewsFeedAd);
        assertTrue(worker(AdType.AD_STIMULATE_DOWNLOAD) instanceof StimulateAd);
        assertNull(worker(AdType.AD_NATIVE));
        assertTrue(AdWorkerFactory.getVideoAdWorker(activity, "plugin_video", AdType.AD_PLASTER_VIDEO) instanceof PlasterVideoAd);
        // The plugin got the app's keys and the versions once it loaded.
        assertEquals("app-key", PluginMimoPluginConfig.getAppKey());
    }

    @Test
    public void bannerShowsClickOpensThePluginScreenUntilHomeAndCloseEmptiesIt() throws Exception {
        // Unit "plugin" yields one ad here, so events show "loaded 1" and then "present".
        worker(AdType.AD_BANNER).loadAndShow("plugin");
        waitForEvent("present");
        assertEquals("[loaded 1, present]", events.toString());
        assertTrue(container.getChildAt(0) instanceof SliderContainer);

        tap("Plugin ad 1");
        assertEquals("[loaded 1, present, click]", events.toString());
        // The click started a ProxyActivity; building it from that intent shows the landing URL.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ProxyActivity screen = Robolectric.buildActivity(ProxyActivity.class, started).setup().get();
        assertTrue(ExampleLauncher.shown(server.getUrl("/media/landing.html")) != null);
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast the home key sends, and it finishes the
        // proxy screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        // Close removes the banner from the container and reports dismissed.
        tap("Close");
        assertEquals("[loaded 1, present, click, dismissed]", events.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void splashAndFloatReportOnlyPresentAndEndByTimeOrClose() throws Exception {
        IAdWorker splash = worker(AdType.AD_SPLASH);
        splash.loadAndShow("plugin");
        waitForEvent("present");
        // Moving the main looper's clock 5 seconds ends the splash by its timer; the splash
        // reports no loaded event.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("[present, dismissed]", events.toString());

        events.clear();
        IAdWorker floatAd = worker(AdType.AD_FLOAT_AD);
        floatAd.loadAndShow("plugin");
        waitForEvent("present");
        // The server's second answer for the unit starts at its second ad.
        assertTrue(ExampleLauncher.shown("Plugin ad 2").getRootView() != container.getRootView());
        // One float ad at a time.
        floatAd.loadAndShow("plugin");
        // The Close tap ends the single float ad with one dismissed event.
        tap("Close");
        assertEquals("[present, dismissed]", events.toString());
        assertNull(ExampleLauncher.shown("Plugin ad 2"));
        // A second splash shows in the container that the first one's end hid.
        splash.loadAndShow("plugin");
        waitFor("second splash", () -> ExampleLauncher.shown("Plugin ad") != null);
    }

    @Test
    public void interstitialAndStimulateLoadThenShow() throws Exception {
        IAdWorker interstitial = worker(AdType.AD_INTERSTITIAL);
        try {
            // show before any load throws with the message "Ad is not ready!".
            interstitial.show();
            fail("not loaded");
        } catch (Exception expected) {
            assertEquals("Ad is not ready!", expected.getMessage());
        }
        interstitial.load("plugin");
        waitForEvent("loaded 1");
        // The ad is ready only after the loaded event.
        assertTrue(interstitial.isReady());
        interstitial.show();
        waitForEvent("present");
        tap("Close");
        // The popup's own dismissal is not reported a second time.
        assertEquals("[loaded 1, present, dismissed]", events.toString());
        // Showing and closing uses up the loaded ad.
        assertTrue(!interstitial.isReady());
        // The next ad, ended by its click, reports its dismissal too.
        events.clear();
        interstitial.load("plugin");
        waitForEvent("loaded 1");
        interstitial.show();
        waitForEvent("present");
        // A tap on the ad itself reports click and then dismissed.
        tap("Plugin ad");
        assertEquals("[loaded 1, present, click, dismissed]", events.toString());

        events.clear();
        IAdWorker stimulate = worker(AdType.AD_STIMULATE_DOWNLOAD);
        stimulate.load("plugin_download");
        waitForEvent("loaded 1");
        stimulate.show();
        waitForEvent("present");
        tap("Plugin download ad");
        // The stimulate callback comes after the click and after the apk request reached the
        // server.
        waitForEvent("stimulate");
        assertEquals("[loaded 1, present, click, stimulate]", events.toString());
        assertTrue(server.hits().contains("GET /media/app.apk"));
    }

    @Test
    public void newsFeedGivesAViewPerLoadedAd() throws Exception {
        IAdWorker feed = worker(AdType.AD_STANDARD_NEWSFEED);
        // Before any load there is no ad at position 0, so null.
        assertNull(feed.updateAdView(null, 0));
        // Asks for two ads; the listener gets "loaded 2".
        feed.load("plugin", 2);
        waitForEvent("loaded 2");
        // Each loaded ad's view is taken by position and added; each reports present once shown.
        container.addView(feed.updateAdView(null, 0));
        container.addView(feed.updateAdView(null, 1));
        waitFor("two present", () -> Collections.frequency(events, "present") == 2);
        assertTrue(ExampleLauncher.shown("Plugin ad 2") != null);
        tap("Plugin ad 2");
        assertEquals("[loaded 2, present, present, click]", events.toString());
    }

    @Test
    public void plasterVideoPlaysAndPausesThroughThePlugin() throws Exception {
        loadPlugin();
        IVideoAdWorker video = AdWorkerFactory.getVideoAdWorker(activity, "plugin_video", AdType.AD_PLASTER_VIDEO);
        video.setListener(listener);
        video.load();
        waitForEvent("loaded 1");
        video.show(container);
        waitForEvent("present");
        // play and pause return true and move getStatus to the start and pause states.
        assertTrue(video.play());
        waitForEvent("videoStart");
        assertEquals(IVideoAdWorker.FLOW_VIDEO_START, video.getStatus());
        assertTrue(video.pause());
        waitForEvent("videoPause");
        assertEquals(IVideoAdWorker.FLOW_VIDEO_PAUSE, video.getStatus());
        video.recycle();
        // After recycle, play returns false and no further callback is added.
        assertTrue(!video.play());
        assertEquals("[loaded 1, present, videoStart, videoPause]", events.toString());
    }

    @Test
    public void unknownUnitFails() throws Exception {
        // The two worker types report an unknown unit with different messages.
        worker(AdType.AD_BANNER).loadAndShow("no_such_slot");
        waitForEvent("failed Ad load failed");
        worker(AdType.AD_INTERSTITIAL).load("no_such_slot");
        waitForEvent("failed ERROR_NO_AD");
    }

    @Test
    public void debugAndStagingBroadcastsReachTheSdkAndThePlugin() throws Exception {
        loadPlugin();
        // The debug and staging actions reach both the SDK and the plugin once the looper runs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_ON"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_ON"));
        ShadowLooper.idleMainLooper();
        assertTrue(SdkGlobals.isDebugOn() && PluginMimoPluginConfig.isDebugOn());
        assertTrue(SdkGlobals.isTestMode() && AdSdkConfig.stagingOn && PluginMimoPluginConfig.isStagingOn());
        // Staging on is also passed on as an analytics staging broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.xiaomi.analytics.intent.STAGING_ON".equals(sent.getAction())));

        // The matching off actions clear every one of those flags.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.ad.intent.DEBUG_OFF"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.ad.intent.STAGING_OFF"));
        ShadowLooper.idleMainLooper();
        assertTrue(!SdkGlobals.isDebugOn() && !PluginMimoPluginConfig.isDebugOn());
        assertTrue(!SdkGlobals.isTestMode() && !AdSdkConfig.stagingOn && !PluginMimoPluginConfig.isStagingOn());
    }

    /**
     * Each callback adds a fixed string; onAdLoaded and onAdFailed add their argument so tests can
     * tell counts and errors apart.
     */
    private class Listener implements MimoAdListener, MimoVideoListener {
        public void onAdPresent() { events.add("present"); }
        public void onAdClick() { events.add("click"); }
        public void onAdDismissed() { events.add("dismissed"); }
        public void onAdFailed(String error) { events.add("failed " + error); }
        public void onAdLoaded(int size) { events.add("loaded " + size); }
        public void onStimulateSuccess() { events.add("stimulate"); }
        public void onVideoStart() { events.add("videoStart"); }
        public void onVideoPause() { events.add("videoPause"); }
        public void onVideoComplete() { events.add("videoComplete"); }
    }
}
