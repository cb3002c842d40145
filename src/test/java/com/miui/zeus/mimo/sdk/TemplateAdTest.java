/*
 * Drives TemplateAd through load, show and the calls a page makes on its bridge object, then
 * checks the strings the listeners add to the base class's events list and the screens the SDK
 * starts. load and show each register a listener that appends to events, then block in waitFor
 * until a named entry appears, so each step states the event it expects next. page runs one
 * JSHandler method on a new thread and then idles the main looper, so anything the handler posted
 * runs before the test looks. nextPage takes the next started activity, builds it as a
 * WebViewActivity and reads the URL its web view loaded.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * TemplateAd load and show against the stand-in server's default ads "template" (a web ad) and
 * "template_2" (a download ad); the page's calls to JSHandler are made as the WebView's bridge
 * thread makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateAdTest extends AdServerTestBase {
    private TemplateAd templateAd;

    /**
     * A new TemplateAd before each test keeps a loaded or shown ad from one test out of the next;
     * within a test, load and show act on this same ad.
     */
    @Before
    public void newAd() {
        templateAd = new TemplateAd();
    }

    /**
     * until is both the entry to wait for and the label in waitFor's failure message; a failed
     * load adds "failed " plus its code, so a test that expects failure passes that whole string.
     */
    private void load(String adUnitId, String until) throws Exception {
        templateAd.load(adUnitId, new TemplateAd.TemplateAdLoadListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdLoadFailed(int code, String msg) { events.add("failed " + code); }
        });
        waitFor(until, () -> events.contains(until));
    }

    /**
     * Shows into the base class's container; a render failure is recorded with its code, so a test
     * can wait for a string like "renderFailed 2002".
     */
    private void show(String until) throws Exception {
        templateAd.show(container, new TemplateAd.TemplateAdInteractionListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdDismissed() { events.add("dismissed"); }
            public void onAdRenderFailed(int code, String msg) { events.add("renderFailed " + code); }
        });
        waitFor(until, () -> events.contains(until));
    }

    /** Calls JSHandler on a thread of its own, as the page does, and runs what it posts. */
    private void page(Object jsHandler, String method, String... args) throws Exception {
        // The method is found by name; with no args it is called with no parameters, otherwise
        // with args[0] as its one String parameter.
        Thread bridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(jsHandler, method,
                args.length == 0 ? new ReflectionHelpers.ClassParameter[0]
                        : new ReflectionHelpers.ClassParameter[] {ReflectionHelpers.ClassParameter.from(String.class, args[0])}));
        bridge.start();
        // join makes the call finish first, so whatever it posted to the main thread is already
        // queued when the looper runs.
        bridge.join();
        // Runs the posted tasks; this is why the view removal after onClose can be asserted right
        // after the call.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next screen the SDK starts and returns the URL its web view loads. */
    private String nextPage() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the started intent queued and get then takes it off, so the next call waits
        // for the following start.
        waitFor("web screen", () -> app.peekNextStartedActivity() != null);
        Intent started = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity's lifecycle so it creates its web view and loads its page before
        // the URL is read.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ViewGroup pageContainer = screen.findViewById(ResourceUtils.getViewId("mimo_webView_container"));
        // The container's first child is taken as the page's WebView.
        return shadowOf((WebView) pageContainer.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void showsThePageAndItsCallsClickDismissAndOpenPrivacyAndPermission() throws Exception {
        load("template", "loaded");
        show("show");
        TemplateWebContainer adView = (TemplateWebContainer) container.getChildAt(0);
        ShadowWebView web = shadowOf((WebView) adView.getChildAt(0));
        // The ad page is loaded as data with a base URL and contains the call it makes when its
        // picture is tapped.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("JSHandler.onClick('PICTURE')"));
        Object jsHandler = web.getJavascriptInterface("JSHandler");
        assertTrue(jsHandler instanceof H5AdJsBridge2);
        hit("\"e\":\"VIEW\",\"ex\":\"passback-5001\"");
        hit("GET /monitor/view?ad=5001");

        // BRAND is outside the ad's click areas; PICTURE opens the landing page.
        page(jsHandler, "onClick", "BRAND");
        page(jsHandler, "onClick", "PICTURE");
        // Two onClick calls yield a single click in events.
        assertEquals("[loaded, show, click]", events.toString());
        hit("\"e\":\"CLICK\",\"ex\":\"passback-5001\"");
        hit("GET /monitor/click?ad=5001");
        // The landing page opens in its own WebViewActivity after the click is reported.
        assertEquals(server.getUrl("/media/landing.html"), nextPage());

        // Privacy and permission take no argument and open the landing page with a page parameter
        // for ad 5001.
        page(jsHandler, "clickAppPrivacy");
        assertEquals(server.getUrl("/media/landing.html?page=privacy-5001"), nextPage());
        page(jsHandler, "clickAppPermission");
        assertEquals(server.getUrl("/media/landing.html?page=permission-5001"), nextPage());

        page(jsHandler, "onClose");
        // onClose detaches the ad view from the container and reports dismissed.
        assertNull(adView.getParent());
        assertEquals("[loaded, show, click, dismissed]", events.toString());
        hit("\"e\":\"CLOSE\",\"ex\":\"passback-5001\"");
    }

    @Test
    public void downloadAdAreasPickTheLandingPageDownloadMode() throws Exception {
        // template_2 is the download ad, whose areas set autoDownload in the landing URL.
        load("template_2", "loaded");
        show("show");
        Object jsHandler = shadowOf((WebView) ((TemplateWebContainer) container.getChildAt(0)).getChildAt(0))
                .getJavascriptInterface("JSHandler");
        // ICON opens the landing page with autoDownload=0.
        page(jsHandler, "onClick", "ICON");
        assertEquals(server.getUrl("/media/landing.html?autoDownload=0"), nextPage());
        // Past the click handler's one-second debounce.
        Thread.sleep(1100);
        // BUTTON opens it with autoDownload=1.
        page(jsHandler, "onClick", "BUTTON");
        assertEquals(server.getUrl("/media/landing.html?autoDownload=1"), nextPage());
        // Both taps are counted because the second came after the debounce.
        assertEquals("[loaded, show, click, click]", events.toString());
        // Only the named parameter changes, not one whose name ends with it.
        assertEquals("http://h/p?noautoDownload=1&autoDownload=0",
                UrlParamUtils.replaceParam("http://h/p?noautoDownload=1&autoDownload=1", "autoDownload", "0"));
    }

    @Test
    public void unknownUnitShowBeforeLoadAndAdWithoutTemplateFail() throws Exception {
        // Showing before any load fails to render with code 2002.
        show("renderFailed 2002");
        // An unknown unit fails the load with 2001.
        load("no_such_slot", "failed 2001");
        // The native ad carries no h5Template.
        load("native", "loaded");
        // The native ad loads but cannot render as a template: code 3008.
        show("renderFailed 3008");
        // None of the failures leaves a view in the container.
        assertEquals(0, container.getChildCount());
    }
}
