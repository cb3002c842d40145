package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.miui.zeus.mimo.example.DeviceStandIn;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Each branch of AdClickHandler, taken by a click on a splash ad of the stand-in server's click_*
 * units, on a device (DeviceStandIn) with an installed app, the market app, a browser and the
 * package installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ClickTest extends SplashClickHarness {

    @Test
    public void installedAppOpensItsDeepLinkAndAMissingOneFallsBackToTheLandingPage() throws Exception {
        Intent deepLink = click("click_deeplink");
        assertEquals("standin://open?ad=9101", deepLink.getDataString());
        assertEquals(DeviceStandIn.INSTALLED_APP, deepLink.getPackage());
        hit("\"e\":\"APP_LAUNCH_SUCCESS_DEEPLINK\",\"ex\":\"passback-9101\"");

        // No app takes the web ad's deep link, so its landing page opens in the SDK's web screen.
        Intent page = click("click_deeplink_missing");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        hit("\"e\":\"APP_H5_LAUNCH_START\",\"ex\":\"passback-9102\"");
        assertFalse(server.hits().toString().contains("APP_LAUNCH_SUCCESS_DEEPLINK\",\"ex\":\"passback-9102"));
    }

    @Test
    public void browserAdOpensTheBrowserAndMarketAdTheMarketWhoseResultReachesTheListener() throws Exception {
        Intent browser = click("click_browser");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getUrl("/media/landing.html"), browser.getDataString());
        assertEquals(DeviceStandIn.BROWSER, browser.getPackage());

        Intent market = click("click_market");
        assertEquals("market://details?id=com.example.standin.market", market.getDataString());
        assertEquals(DeviceStandIn.MARKET, market.getPackage());
        // A result for another package is not this ad's; a failed one is tracked as install failure.
        device.sendMarketResult("com.example.other", 5);
        device.sendMarketResult("com.example.standin.market", 5);
        hit("\"e\":\"APP_INSTALL_FAIL\",\"ex\":\"passback-9104\"");
        assertEquals(1, server.hits().stream().filter(h -> h.contains("APP_INSTALL_FAIL")).count());
    }

    @Test
    public void apkAdDownloadsIntoTheApkFolderAndStartsItsInstall() throws Exception {
        Intent install = click("click_apk");
        String apk = ApkPathResolver.resolveDir(RuntimeEnvironment.getApplication()) + "/"
                + CacheKeyUtils.encode(server.getUrl("/media/app.apk")) + ".apk";
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/app.apk").toPath()), Files.readAllBytes(new File(apk).toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.miui.zeus.mimo.sdk.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        for (String event : new String[]{"APP_START_DOWNLOAD", "APP_DOWNLOAD_SUCCESS", "APP_INSTALL_START"}) {
            hit("\"e\":\"" + event + "\",\"ex\":\"passback-9105\"");
        }
        hit("GET /monitor/startDownload?ad=9105");
        hit("GET /monitor/finishDownload?ad=9105");
        hit("GET /monitor/startInstall?ad=9105");

        device.install("com.example.standin.app");
        hit("\"e\":\"APP_INSTALL_SUCCESS\",\"ex\":\"passback-9105\"");
        hit("GET /monitor/finishInstall?ad=9105");
        // Once installed, the APK is deleted.
        waitFor("apk deleted", () -> !new File(apk).exists());
    }

    @Test
    public void landingPageDownloadKeepsTheAdForThePopup() throws Exception {
        Intent page = click("click_download_page");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ViewGroup container = web.findViewById(ResourceUtils.getViewId("mimo_webView_container"));
        AdWebView webView = (AdWebView) container.getChildAt(0);
        assertNull(PopupActivateManager.getInstance().removeAdInfo("com.example.standin.page"));

        assertEquals(server.getUrl("/media/app.apk"), DeviceStandIn.tapPageDownload(webView));
        // The page's download goes to the browser, and the ad is kept with its start time.
        assertEquals(server.getUrl("/media/app.apk"), started().getDataString());
        BaseAdInfo kept = PopupActivateManager.getInstance().removeAdInfo("com.example.standin.page");
        assertNotNull(kept);
        assertEquals(9106, kept.getId());
        assertTrue(kept.getDownloadStartTime() > 0);

        // A download the page starts without the bridge goes to the default browser.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.getUrl("/media/app.apk"), "", "", "", 22);
        assertEquals(DeviceStandIn.BROWSER, started().getComponent().getPackageName());
    }
}
