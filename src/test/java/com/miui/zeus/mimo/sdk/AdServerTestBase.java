package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A new SDK against the stand-in server on the default ads, with an Activity showing an empty container. */
public abstract class AdServerTestBase {
    protected AdServerStub server;
    protected Activity activity;
    protected FrameLayout container;
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** How many steps waitFor takes before it fails. */
    protected int steps = 500;

    @Before
    public void setUp() throws Exception {
        // Each test has a new app, whose instrumentation records the activities started.
        ReflectionHelpers.setStaticField(SdkGlobals.class, "appContext", null);
        MimoSdk.init(RuntimeEnvironment.getApplication());
        startServer(new File("stubs/ads.json"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private void startServer(File ads) throws Exception {
        server = new AdServerStub(ads, new File("stubs/media"));
        server.start();
        System.setProperty(AdServerConfig.KEY_AD_URL, server.getUrl("/api/ad"));
        System.setProperty("mimo.analytics.url", server.getUrl("/collect"));
    }

    /** Starts the server anew on a copy of the default ads with the text replaced. */
    protected void restartServer(String text, String replacement) throws Exception {
        server.stop();
        File ads = File.createTempFile("ads", ".json");
        ads.deleteOnExit();
        String json = new String(Files.readAllBytes(new File("stubs/ads.json").toPath()), StandardCharsets.UTF_8);
        Files.write(ads.toPath(), json.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        startServer(ads);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AdServerConfig.KEY_AD_URL);
        System.clearProperty("mimo.analytics.url");
    }

    /** Runs the app until a server hit holds the text. */
    protected void hit(String text) throws Exception {
        waitFor(text, () -> server.hits().toString().contains(text));
    }

    /** Takes steps until done holds, and fails if it does not after the most steps. */
    protected void waitFor(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            step();
        }
        assertTrue("no " + what + " in " + events + " " + server.hits(), done.getAsBoolean());
    }

    /** One step of waitFor: runs the main looper's due tasks and lets the other threads work. */
    protected void step() throws Exception {
        ShadowLooper.idleMainLooper();
        Thread.sleep(20);
    }

    /** What the system does for a shown window; an exposure check needs a visible window. */
    protected void makeWindowVisible() {
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** A finger's tap on the view. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    protected View view(String id) {
        return container.findViewById(ResourceUtils.getViewId(id));
    }

    protected String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }
}
