package com.miui.zeus.mimo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.stub.AdServerStub;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Runs the example app under Robolectric against the stand-in ad server on loopback:
 * `mvn -q test -Dtest=ExampleLauncher -Dformat=F -Dunit=ID [-Dads=FILE]` (the README's start command).
 * `-Dclick=VIEW_ID` taps the ad's view of that id once it shows (and a landing page's download
 * link); `-Dinstall=PACKAGE` installs that package 2 s after the tap. The device's part
 * (DeviceStandIn) starts with the app; each activity the app starts and each popup is printed.
 * Not a test: its name keeps it out of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ExampleLauncher {

    @Test
    public void start() throws Exception {
        AdServerStub server = new AdServerStub(new File(System.getProperty("ads", "stubs/ads.json")), new File("stubs/media"));
        server.start();
        System.setProperty("mimo.server.url", server.getUrl("/api/ad"));
        System.setProperty("mimo.analytics.url", server.getUrl("/collect"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_FORMAT, System.getProperty("format"))
                .putExtra(ExampleActivity.EXTRA_AD_UNIT_ID, System.getProperty("unit"));
        DeviceStandIn device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(Robolectric.buildActivity(ExampleActivity.class, intent).setup().windowFocusChanged(true).get());
        String click = System.getProperty("click");
        long installAt = Long.MAX_VALUE;
        PopupWindow popup = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + Long.getLong("seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            // The app's clock moves with the wall clock, so its timers fire.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            device.runDownloads();
            View tap = click == null ? null : screens.peek().findViewById(id(click));
            if (tap != null && tap.isShown()) {
                ExampleActivity.print("tap " + click);
                tap.performClick();
                click = null;
                installAt = System.currentTimeMillis() + 2000;
            }
            for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
                ExampleActivity.print("started " + started);
                if (started.getComponent() != null && WebViewActivity.class.getName().equals(started.getComponent().getClassName())) {
                    screens.push(Robolectric.buildActivity(WebViewActivity.class, started).setup().windowFocusChanged(true).get());
                    ViewGroup page = screens.peek().findViewById(id("mimo_webView_container"));
                    String download = DeviceStandIn.tapPageDownload((WebView) page.getChildAt(0));
                    if (download != null) {
                        ExampleActivity.print("tap the page's download " + download);
                    }
                }
            }
            if (System.currentTimeMillis() >= installAt && System.getProperty("install") != null) {
                ExampleActivity.print("installed " + System.getProperty("install"));
                device.install(System.getProperty("install"));
                installAt = Long.MAX_VALUE;
            }
            if (app.getLatestPopupWindow() != popup && (popup = app.getLatestPopupWindow()) != null) {
                TextView title = popup.getContentView().findViewById(id("mimo_active_popup_title"));
                ExampleActivity.print("popup over " + screens.peek().getClass().getSimpleName() + ": " + (title == null ? "" : title.getText()));
            }
        }
        for (String hit : server.hits()) {
            System.out.println("[server] " + hit);
        }
        server.stop();
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
