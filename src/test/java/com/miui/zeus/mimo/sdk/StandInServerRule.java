package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test support for the ad formats the host draws or lays out itself: inits the SDK against the
 * stand-in ad server with the default ads, and waits on the main looper for what they do.
 */
public class StandInServerRule extends ExternalResource {
    public AdServerStub server;

    @Override
    protected void before() throws Exception {
        MimoSdk.init(RuntimeEnvironment.getApplication());
        server = new AdServerStub(new File("stubs/ads.json"), new File("stubs/media"));
        server.start();
        System.setProperty(AdServerConfig.KEY_AD_URL, server.getUrl("/api/ad"));
        System.setProperty("mimo.analytics.url", server.getUrl("/collect"));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(AdServerConfig.KEY_AD_URL);
        System.clearProperty("mimo.analytics.url");
    }

    /** A started activity whose window counts as visible, which Robolectric never reports itself. */
    public static Activity visibleActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        return activity;
    }

    /** A finger's tap on the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until a server hit holds the text. */
    public void hit(String text, Object events) throws Exception {
        waitFor(text, () -> server.hits().toString().contains(text), events);
    }

    public void waitFor(String what, BooleanSupplier done, Object events) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("no " + what + " in " + events + " " + server.hits(), done.getAsBoolean());
    }
}
