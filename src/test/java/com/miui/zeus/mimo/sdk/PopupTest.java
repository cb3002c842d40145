/*
 * Checks the activate popup through a harness that clicks ads, installs packages via a device
 * helper, and exposes the host Activity and the latest PopupWindow. popup waits for a showing
 * window, view looks up its children by resource id, and diagnosis waits for a POPUP_WINDOW
 * request carrying a given reason. One test goes from an apk ad click to install, style A and the
 * launch intent. The other queues two ads in PopupActivateManager and checks that only matching
 * packages pop up, in order, at least a second apart after a cancel.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.activate.view.ActivatePopupStyleViewA;
import com.miui.zeus.mimo.sdk.activate.view.ActivatePopupStyleViewB;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The activate popup: an app ad whose download started is kept, and when its package is installed
 * a popup of the ad's style offers to open the app over the current Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PopupTest extends SplashClickHarness {

    private PopupWindow popup() throws Exception {
        // Polls until a popup exists and is showing, so a window that was built but already
        // dismissed does not count.
        waitFor("popup", () -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        return app.getLatestPopupWindow();
    }

    private View view(PopupWindow popup, String id) {
        return popup.getContentView().findViewById(ResourceUtils.getViewId(id));
    }

    private void diagnosis(String reason) throws Exception {
        // Matches raw request text: a hit must hold both the "e":"POPUP_WINDOW" field and an "r"
        // field equal to reason, e.g. "r":"view_a".
        waitFor(reason, () -> server.hits().stream().anyMatch(h -> h.contains("\"e\":\"POPUP_WINDOW\"") && h.contains("\"r\":\"" + reason + "\"")));
    }

    @Test
    public void installedApkAdShowsPopupAWhoseOpenLaunchesTheApp() throws Exception {
        click("click_apk");
        device.install("com.example.standin.app");
        PopupWindow popup = popup();
        assertTrue(view(popup, "mimo_active_popup_title").getParent() instanceof ActivatePopupStyleViewA);
        assertEquals("Stand-in App", ((TextView) view(popup, "mimo_active_popup_title")).getText().toString());
        // The popup must be attached to the host Activity's window, so it shows over the current
        // screen.
        assertEquals(host.getWindow().getDecorView().getWindowToken(), popup.getContentView().getApplicationWindowToken());
        diagnosis("view_a");

        view(popup, "mimo_active_popup_open").performClick();
        assertFalse(popup.isShowing());
        diagnosis("open");
        // The open button must have started the app's launcher entry, so the intent names the
        // package and carries the LAUNCHER category.
        Intent launch = started();
        assertEquals("com.example.standin.app", launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Builds a kept ad from JSON. popStyle "a" or "b" picks the layout class checked below, brand
     * supplies the title text, and the download start time is set to now.
     */
    private BaseAdInfo ad(long id, String packageName, String style) {
        BaseAdInfo ad = GsonHolder.getGson().fromJson("{\"id\":" + id + ",\"upId\":\"popup\",\"packageName\":\"" + packageName
                + "\",\"brand\":\"App " + id + "\",\"parameters\":{\"popStyle\":\"" + style
                + "\",\"popScene\":\"1\",\"popExposedIntervalTime\":\"1\"}}", BaseAdInfo.class);
        ad.setIconUrl(server.getUrl("/media/icon.png"));
        ad.setDownloadStartTime(System.currentTimeMillis());
        return ad;
    }

    @Test
    public void cancelLetsTheNextQueuedPopupFollowAfterItsSpacing() throws Exception {
        // A fresh Activity with window focus replaces the harness host, giving the popup a focused
        // screen to show over.
        host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        PopupActivateManager.getInstance().putAdInfo(ad(1, "com.example.a", "a"));
        PopupActivateManager.getInstance().putAdInfo(ad(2, "com.example.b", "b"));
        // A package that no kept ad names shows nothing.
        device.install("com.example.other");
        // 600 ms gives a popup for the unrelated package time to appear before checking that none
        // did.
        Thread.sleep(600);
        assertNull(app.getLatestPopupWindow());

        device.install("com.example.a");
        device.install("com.example.b");
        PopupWindow first = popup();
        assertEquals("App 1", ((TextView) view(first, "mimo_active_popup_title")).getText().toString());
        view(first, "mimo_active_popup_cancel").performClick();
        assertFalse(first.isShowing());
        long dismissed = System.currentTimeMillis();

        // The second popup must be a new window; the time since the cancel is then checked against
        // the one-second spacing.
        waitFor("second popup", () -> app.getLatestPopupWindow() != first);
        assertTrue(System.currentTimeMillis() - dismissed >= 1000);
        PopupWindow second = popup();
        assertTrue(view(second, "mimo_active_popup_title").getParent() instanceof ActivatePopupStyleViewB);
        // Style B wraps the brand "App 2" in a fixed sentence, where style A showed the name as
        // is.
        assertEquals("您已安装\"App 2\",现在要打开吗？", ((TextView) view(second, "mimo_active_popup_title")).getText().toString());
        assertNotNull(((ImageView) view(second, "mimo_active_popup_icon")).getDrawable());
        diagnosis("view_b");
        view(second, "mimo_active_popup_cancel").performClick();
        assertFalse(second.isShowing());
    }
}
