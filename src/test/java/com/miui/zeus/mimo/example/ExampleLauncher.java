package com.miui.zeus.mimo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app under Robolectric against the stand-in ad server on loopback:
 * `mvn -q test -Dtest=ExampleLauncher -Dformat=F -Dunit=ID [-Dads=FILE] [-Dtap=ID@S,...]` (the README's
 * start command). `-Dtap` plays the user: at S seconds it taps the shown view whose resource id is ID,
 * in whichever window holds it (an interstitial's popup, say).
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
        Activity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        // Robolectric never tells the window that the app is visible, so every view's window
        // visibility stays GONE and the SDK's exposure checks would never pass: the window manager's
        // part, done here.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        long start = System.currentTimeMillis();
        long end = start + Long.getLong("seconds", 8) * 1000;
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        while (System.currentTimeMillis() < end) {
            tapDue(taps, System.currentTimeMillis() - start);
            // The app's clock moves with the wall clock, so its timers fire.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            startAndFinishActivities();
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

    /** Taps each view of the list whose time has come and drops it from the list. */
    private static void tapDue(List<String> taps, long elapsedMillis) throws Exception {
        for (Iterator<String> it = taps.iterator(); it.hasNext(); ) {
            String[] tap = it.next().split("@");
            if (tap.length != 2 || Double.parseDouble(tap[1]) * 1000 > elapsedMillis) {
                continue;
            }
            it.remove();
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(tap[0], "id", RuntimeEnvironment.getApplication().getPackageName());
            // The roots of all windows, the Activity's and the popups', in the order they were added.
            List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            View target = null;
            View root = null;
            for (int i = roots.size() - 1; i >= 0 && target == null; i--) {
                root = roots.get(i);
                target = id == 0 ? null : root.findViewById(id);
                target = target != null && target.isShown() ? target : null;
            }
            System.out.println("[launcher] tap " + tap[0] + (target == null ? ": not shown" : ""));
            if (target != null) {
                // A down and an up at the view's centre, through the window's root as a finger's would go.
                int[] location = new int[2];
                target.getLocationInWindow(location);
                float x = location[0] + target.getWidth() / 2f;
                float y = location[1] + target.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
