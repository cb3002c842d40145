package com.miui.zeus.mimo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs the example app under Robolectric against the stand-in ad server on loopback:
 * `mvn -q test -Dtest=ExampleLauncher -Dformat=F -Dunit=ID [-Dads=FILE]` (the README's start command).
 * It also does the system's part, starting each activity the app starts, and, with `-Dtap=A,B,...`,
 * the user's: taps the view showing text A once it shows, then B, ...; "home" presses Home (the
 * system's close-dialogs broadcast, the example activity pauses); an item ID@S touches, at S seconds,
 * the shown view whose resource id (or else whose text) is ID, in whichever window holds it (an
 * interstitial's popup, say), and scroll:Y@S scrolls the shown list to Y.
 * `-Dclick=VIEW_ID` taps the ad's view of that id once it shows (and a landing page's download
 * link); `-Dinstall=PACKAGE` installs that package 2 s after the tap. The device's part
 * (DeviceStandIn) starts with the app; each popup is printed.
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
                .putExtra(ExampleActivity.EXTRA_AD_UNIT_ID, System.getProperty("unit"))
                .putExtra(ExampleActivity.EXTRA_WORKER_TYPE, System.getProperty("type"));
        DeviceStandIn device = new DeviceStandIn(RuntimeEnvironment.getApplication());
        ActivityController<ExampleActivity> example = Robolectric.buildActivity(ExampleActivity.class, intent).setup()
                .windowFocusChanged(true);
        ExampleActivity activity = example.get();
        // The system tells a shown activity's window that it is visible, Robolectric does not; the
        // SDK counts an ad as seen only in a visible window.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        TemplatePage page = "template".equals(System.getProperty("format")) ? new TemplatePage() : null;
        List<String> timedTaps = new ArrayList<>();
        List<String> textTaps = new ArrayList<>();
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.isEmpty()) {
                (tap.contains("@") ? timedTaps : textTaps).add(tap);
            }
        }
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        String click = System.getProperty("click");
        long installAt = Long.MAX_VALUE;
        PopupWindow popup = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long start = System.currentTimeMillis();
        long end = start + Long.getLong("seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            tapDue(timedTaps, System.currentTimeMillis() - start);
            // The app's clock moves with the wall clock, so its timers fire.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (page != null) {
                page.tick(activity.getWindow().getDecorView());
            }
            openStartedScreens(opened);
            for (ActivityController<? extends Activity> screen : new ArrayList<>(opened)) {
                if (screen.get().isFinishing() && opened.remove(screen)) {
                    System.out.println("[system] finished " + screen.get().getClass().getName());
                    screen.pause().stop().destroy();
                }
            }
            if (!textTaps.isEmpty() && tap(textTaps.get(0), example)) {
                System.out.println("[user] tap " + textTaps.remove(0));
            }
            Thread.sleep(50);
            device.runDownloads();
            Activity top = opened.isEmpty() ? activity : opened.get(opened.size() - 1).get();
            View clicked = click == null ? null : top.findViewById(id(click));
            if (clicked != null && clicked.isShown()) {
                ExampleActivity.print("tap " + click);
                clicked.performClick();
                click = null;
                installAt = System.currentTimeMillis() + 2000;
            }
            if (System.currentTimeMillis() >= installAt && System.getProperty("install") != null) {
                ExampleActivity.print("installed " + System.getProperty("install"));
                device.install(System.getProperty("install"));
                installAt = Long.MAX_VALUE;
            }
            if (app.getLatestPopupWindow() != popup && (popup = app.getLatestPopupWindow()) != null) {
                TextView title = popup.getContentView().findViewById(id("mimo_active_popup_title"));
                if (title != null) {
                    ExampleActivity.print("popup over " + top.getClass().getSimpleName() + ": " + title.getText());
                }
            }
        }
        for (String hit : server.hits()) {
            System.out.println("[server] " + hit);
        }
        server.stop();
    }

    /**
     * Does the system's part for the app's screens the SDK starts: opens each one and prints the
     * URL its web view loads (the user taps a landing page's download link); each one that finishes
     * is destroyed.
     */
    private static void openStartedScreens(List<ActivityController<? extends Activity>> opened) throws Exception {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("[system] start " + started);
            if (started.getComponent() == null
                    || !started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                continue;
            }
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            opened.add(Robolectric.buildActivity(screen, started).setup().windowFocusChanged(true));
            WebView web = TemplatePage.find(opened.get(opened.size() - 1).get().getWindow().getDecorView());
            if (web != null) {
                System.out.println("[launcher] " + screen.getSimpleName() + " loads " + shadowOf(web).getLastLoadedUrl());
                String download = DeviceStandIn.tapPageDownload(web);
                if (download != null) {
                    ExampleActivity.print("tap the page's download " + download);
                }
            }
        }
    }

    private static boolean tap(String text, ActivityController<ExampleActivity> example) {
        if ("home".equals(text)) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            example.pause();
            return true;
        }
        View view = shown(text);
        return view != null && view.performClick();
    }

    /**
     * The view showing text (or text that begins with it), in any window; null if none does.
     */
    public static View shown(String text) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = find(root, showing(text));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static Predicate<View> showing(String text) {
        return view -> view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text);
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps each view of the list whose time has come and drops it from the list. */
    private static void tapDue(List<String> taps, long elapsedMillis) throws Exception {
        for (Iterator<String> it = taps.iterator(); it.hasNext(); ) {
            String[] tap = it.next().split("@");
            if (tap.length != 2 || Double.parseDouble(tap[1]) * 1000 > elapsedMillis) {
                continue;
            }
            it.remove();
            int id = id(tap[0]);
            // The roots of all windows, the Activity's and the popups', in the order they were added.
            List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            View target = null;
            View root = null;
            for (int i = roots.size() - 1; i >= 0 && target == null; i--) {
                root = roots.get(i);
                if (tap[0].startsWith("scroll:")) {
                    target = find(root, view -> view instanceof ScrollView);
                } else {
                    target = id == 0 ? find(root, showing(tap[0])) : root.findViewById(id);
                }
                target = target != null && target.isShown() ? target : null;
            }
            if (target instanceof ScrollView) {
                // The user's finger scrolls the list to that offset.
                target.scrollTo(0, Integer.parseInt(tap[0].substring("scroll:".length())));
                System.out.println("[launcher] " + tap[0]);
                continue;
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

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
