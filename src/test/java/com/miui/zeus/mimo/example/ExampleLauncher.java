package com.miui.zeus.mimo.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric against the stand-in ad server on loopback:
 * `mvn -q test -Dtest=ExampleLauncher -Dformat=F -Dunit=ID [-Dads=FILE] [-Dtaps=S:ID,...]` (the README's start command).
 * Not a test: its name keeps it out of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ExampleLauncher {
    /** How long Robolectric's MediaPlayer plays the cached ad video (its stand-in file holds no media). */
    private static final int VIDEO_MILLIS = 10000;

    @Test
    public void start() throws Exception {
        AdServerStub server = new AdServerStub(new File(System.getProperty("ads", "stubs/ads.json")), new File("stubs/media"));
        server.start();
        System.setProperty("mimo.server.url", server.getUrl("/api/ad"));
        System.setProperty("mimo.analytics.url", server.getUrl("/collect"));
        // Robolectric's MediaPlayer plays only sources it has media info for: the SDK plays its
        // cached copy of the ad video, whose path the host does not know, so every source gets it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_MILLIS, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_FORMAT, System.getProperty("format"))
                .putExtra(ExampleActivity.EXTRA_AD_UNIT_ID, System.getProperty("unit"));
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        long start = System.currentTimeMillis();
        long end = start + Long.getLong("seconds", 8) * 1000;
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("taps", "").split(",")));
        while (System.currentTimeMillis() < end) {
            // The app's clock moves with the wall clock, so its timers fire.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            startAndFinishActivities();
            tap(taps, System.currentTimeMillis() - start);
            Thread.sleep(50);
        }
        for (String hit : server.hits()) {
            System.out.println("[server] " + hit);
        }
        server.stop();
    }

    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();

    /**
     * The system's part: starts each activity the app asked for and destroys each one that
     * finished.
     */
    @SuppressWarnings("unchecked")
    private void startAndFinishActivities() throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            System.out.println("[system] start " + cls.getSimpleName());
            mStarted.add(Robolectric.buildActivity(cls, next).setup());
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mStarted)) {
            if (controller.get().isFinishing()) {
                System.out.println("[system] finished " + controller.get().getClass().getSimpleName());
                controller.pause().stop().destroy();
                mStarted.remove(controller);
            }
        }
    }

    /**
     * The user's part: -Dtaps=SECONDS:VIEW_ID_NAME,... taps the view of that id name at that
     * second, in the dialog on top, else in the newest started activity.
     */
    private void tap(List<String> taps, long elapsedMs) {
        for (String tap : new ArrayList<>(taps)) {
            String[] parts = tap.split(":");
            if (parts.length != 2 || Double.parseDouble(parts[0]) * 1000 > elapsedMs) {
                continue;
            }
            taps.remove(tap);
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(parts[1], "id", RuntimeEnvironment.getApplication().getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null && !mStarted.isEmpty()) {
                view = mStarted.get(mStarted.size() - 1).get().findViewById(id);
            }
            System.out.println("[user] tap " + parts[1] + (view != null && view.isShown() ? "" : " (not shown)"));
            if (view != null && view.isShown()) {
                view.performClick();
            }
        }
    }
}
