package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.stub.AdServerStub;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.xiaomi.analytics.Actions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad events, their monitor URLs and the diagnosis events, sent through the analytics stand-in to
 * the stand-in server; the debug broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TrackingTest {
    /**
     * System property under which setUp gives the collector URL, next to the ad URL property.
     */
    private static final String ANALYTICS_URL = "mimo.analytics.url";
    private AdServerStub server;
    /**
     * Per-test copy of stubs/ads.json, so a test that rewrites it leaves the stub file as it was.
     */
    private File adsFile;

    @Before
    public void setUp() throws Exception {
        MimoSdk.init(RuntimeEnvironment.getApplication());
        adsFile = File.createTempFile("ads", ".json");
        // REPLACE_EXISTING is needed because createTempFile has already created the file; without
        // it Files.copy throws FileAlreadyExistsException.
        Files.copy(new File("stubs/ads.json").toPath(), adsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = new AdServerStub(adsFile, new File("stubs/media"));
        server.start();
        // Both URLs must be set before the test sends any request or event.
        System.setProperty(AdServerConfig.KEY_AD_URL, server.getUrl("/api/ad"));
        System.setProperty(ANALYTICS_URL, server.getUrl("/collect"));
    }

    @After
    public void tearDown() {
        server.stop();
        adsFile.delete();
        System.clearProperty(AdServerConfig.KEY_AD_URL);
        System.clearProperty(ANALYTICS_URL);
        // Turns reporting back on so the next test starts with it on.
        AnalyticsReporter.setEnabled(true);
    }

    /** Waits for the hits that start with prefix and contain part until count of them arrived. */
    private List<String> await(String prefix, String part, int count) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Checks at once and then every 100 ms, up to 100 rounds or about 10 seconds; the list is
        // rebuilt from all hits each round, so hits that came before the call also count.
        for (int i = 0; i < 100 && found.size() < count; i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            found.clear();
            for (String hit : server.hits()) {
                if (hit.startsWith(prefix) && hit.contains(part)) {
                    found.add(hit);
                }
            }
        }
        // Passes with count or more matches; the message lists every hit so a failure shows what
        // did arrive.
        assertTrue("missing " + prefix + " " + part + " in " + server.hits(), found.size() >= count);
        return found;
    }

    private JSONObject collected(String part) throws Exception {
        String hit = await("POST /collect ", part, 1).get(0);
        // A hit is the method, path and one space followed by the request body, so the JSON starts
        // right after the prefix.
        return new JSONObject(hit.substring("POST /collect ".length()));
    }

    @Test
    public void viewAndClickReachCollectorAndMonitorsWithTouchMacros() throws Exception {
        // The click monitor URL carries an encoded JSON of macros; the hit keeps the query, so the
        // replaced values can be read back after decoding.
        String s = URLEncoder.encode("{\"dx\":\"{DOWNX}\",\"w\":\"{WIDTH}\",\"ay\":\"{ADY}\",\"k\":\"abc\"}", "UTF-8");
        BaseAdInfo ad = GsonHolder.getGson().fromJson("{\"id\":9,\"ex\":\"pb-9\",\"viewMonitorUrls\":[\""
                + server.getUrl("/monitor/view?ad=9") + "\"],\"clickMonitorUrls\":[\""
                + server.getUrl("/monitor/click?ad=9&s=" + s) + "\"]}", BaseAdInfo.class);
        // Touch values are in pixels; at xhdpi the macros become downX 100 → 50, width 640 → 320
        // and adY 300 → 150.
        TouchInfo touch = new TouchInfo();
        touch.downX = 100;
        touch.upX = 102;
        touch.width = 640;
        touch.adY = 300;

        // The tracker's config name shows up as both config and _uuid_ in the collected event.
        AdEventTracker<BaseAdInfo> tracker = new AdEventTracker<>(RuntimeEnvironment.getApplication(), "mimosdk_adfeedback");
        tracker.trackEvent(AdEvent.VIEW, ad);
        tracker.trackEvent(AdEvent.CLICK, ad, touch);

        JSONObject view = collected("\"e\":\"VIEW\"");
        // appId is fixed, and pn is the host app's package name.
        assertEquals("sdk.union.mimo", view.getString("appId"));
        assertEquals("mimosdk_adfeedback", view.getString("config"));
        assertEquals("pb-9", view.getJSONObject("params").getString("ex"));
        assertEquals("mimosdk_adfeedback", view.getJSONObject("params").getString("_uuid_"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), view.getJSONObject("params").getString("pn"));
        JSONObject click = collected("\"e\":\"CLICK\"").getJSONObject("params");
        // The collected params keep the raw pixel values, unlike the monitor macros.
        assertEquals(100, click.getInt("downX"));
        assertEquals(640, click.getInt("width"));

        await("GET /monitor/view?ad=9", "", 1);
        String clickHit = await("GET /monitor/click?ad=9&s=", "", 1).get(0);
        // The macro JSON starts three characters after "&s=".
        JSONObject macros = new JSONObject(URLDecoder.decode(clickHit.substring(clickHit.indexOf("&s=") + 3), "UTF-8"));
        // xhdpi: px / 2 in dp; a value without a placeholder becomes -999.
        assertEquals("{\"dx\":\"50\",\"w\":\"320\",\"ay\":\"150\",\"k\":\"-999\"}", macros.toString());
    }

    @Test
    public void clickWithoutTouchSendsNoClickMonitor() throws Exception {
        // The ad has a click monitor URL, but trackEvent gets no TouchInfo.
        BaseAdInfo ad = GsonHolder.getGson().fromJson("{\"id\":8,\"clickMonitorUrls\":[\""
                + server.getUrl("/monitor/click?ad=8") + "\"]}", BaseAdInfo.class);
        new AdEventTracker<BaseAdInfo>(RuntimeEnvironment.getApplication(), "mimosdk_adfeedback")
                .trackEvent(AdEvent.CLICK, ad);
        // Without a touch, the collected event has no _ad_monitor_ extra and the click monitor was
        // not requested by the time it arrived.
        assertFalse(collected("\"e\":\"CLICK\"").getJSONObject("extras").has("_ad_monitor_"));
        assertFalse(server.hits().toString().contains("/monitor/click"));
    }

    @Test
    public void requestDiagnosisArrivesUntilServerSwitchesItOff() throws Exception {
        UnionRequestInfo info = new UnionRequestInfo();
        info.upId = "banner_old";
        info.adCount = 1;
        assertTrue(AdRequestManager.getInstance().requestAds(RuntimeEnvironment.getApplication(), info).isSuccess());
        JSONObject diagnosis = collected("request_success");
        assertEquals("systemadsolution_sdkdiagnosislog", diagnosis.getString("config"));
        assertEquals("banner_old", diagnosis.getJSONObject("params").getString("upId"));
        assertEquals("mimo", diagnosis.getJSONObject("params").getString("biz"));

        String ads = new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8);
        // The server was built on this copy, so the next answer for the unit turns diagnosis off.
        Files.write(adsFile.toPath(), ads.replace("\"diagnosis\": true", "\"diagnosis\": false").getBytes(StandardCharsets.UTF_8));
        assertTrue(AdRequestManager.getInstance().requestAds(RuntimeEnvironment.getApplication(), info).isSuccess());
        // A diagnosis event sent after the switch-off answer, which must not reach the collector.
        AnalyticsReporter.trackDiagnosis("banner_old", "REQUEST", "after_off", 0L, "");
        // A marker through the same analytics sender: once it arrived, nothing else is queued.
        AnalyticsReporter.getAnalytics().getTracker("marker").track("test", Actions.newCustomAction());
        await("POST /collect ", "\"config\":\"marker\"", 1);
        // Still exactly one request_success: the second request's diagnosis was not sent either.
        assertEquals(1, await("POST /collect ", "request_success", 1).size());
        assertFalse(server.hits().toString().contains("after_off"));
    }

    @Test
    public void debugBroadcastTurnsAnalyticsLogOn() throws Exception {
        // Robolectric drops receivers between tests; set the once-per-process part up again.
        for (String name : new String[] {"SdkInitializer.sInitialized", "DebugModeManager.instance"}) {
            // Splits "Class.field" and loads the class from this test's package.
            Field field = Class.forName(getClass().getPackage().getName() + "." + name.split("\\.")[0])
                    .getDeclaredField(name.split("\\.")[1]);
            field.setAccessible(true);
            // The boolean is reset to false and the instance field to null, so init sets them up
            // again.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        SdkInitializer.init();
        // Cleared first so the assertion shows that setDebugOn turned it on.
        AnalyticsLog.enabled = false;
        MimoSdk.setDebugOn(true);
        // Delivers the broadcast to the receiver that init registered.
        ShadowLooper.idleMainLooper();
        assertTrue(AnalyticsLog.enabled);
    }
}
