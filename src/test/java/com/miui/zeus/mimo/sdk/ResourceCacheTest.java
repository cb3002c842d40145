/*
 * Tests the media cache. Each test starts an AdServerStub serving stubs/media, resets the
 * ResourceCacheManager singleton, reopens it for the Robolectric app, and registers one listener
 * that queues "ok url" or "failed url". next takes results in order, waiting up to ten seconds.
 * Tests cover download and read-back by URL, retrying a missing file, the Wi-Fi-only flag, and a
 * store whose entry is already open.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miui.zeus.mimo.sdk.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A blocking queue, so callbacks from download threads and the polling test thread share it;
     * each callback adds one line.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final ResourceDownloadManager.DownloadListener2 listener = new ResourceDownloadManager.DownloadListener2() {
        @Override
        public void onDownloadSuccess(String url) {
            results.add("ok " + url);
        }

        @Override
        public void onDownloadFailure(String url) {
            results.add("failed " + url);
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServerStub server;
    private ResourceCacheManager cache;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStub(new File("stubs/ads.json"), new File("stubs/media"));
        server.start();
        // The cache is a process-wide singleton: open it afresh in this test's app directory.
        Field instance = ResourceCacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        new ResourceCacheInitializer().initialize(app);
        cache = ResourceCacheManager.getInstance();
        cache.addListener(listener);
    }

    @After
    public void tearDown() {
        cache.removeListener(listener);
        server.stop();
    }

    /**
     * Returns null after ten seconds without a result, which fails the assertion that follows
     * instead of blocking the run.
     */
    private String next() throws InterruptedException {
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void mediaAreDownloadedIntoTheCacheAndReadBackByUrl() throws Exception {
        String image = server.getUrl("/media/image.png");
        String video = server.getUrl("/media/video.mp4");
        // A miss: without the system ad service its shared cache has nothing either.
        assertNull(cache.getResource(image, true));
        cache.requestDownload(image, true);
        cache.requestDownload(video, false);
        // The two downloads run independently, so the results may arrive in either order, and both
        // orders are accepted.
        String first = next();
        String second = next();
        assertTrue(first + " " + second, (first + second).equals("ok " + image + "ok " + video)
                || (first + second).equals("ok " + video + "ok " + image));

        String path = cache.getResource(image, true);
        // The cached file must sit under the directory resolveDir gives for "mimo_res" in this
        // app, and its bytes must equal the served file's.
        assertTrue(path, path.startsWith(ApkPathResolver.resolveDir(app, "mimo_res")));
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/image.png").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/media/video.mp4").toPath()),
                Files.readAllBytes(new File(cache.getResource(video, false)).toPath()));
    }

    @Test
    public void missingMediaFailAndCanBeRequestedAgain() throws Exception {
        String url = server.getUrl("/media/absent.png");
        cache.requestDownload(url, false);
        // A missing file reports failure and leaves no cache entry behind.
        assertEquals("failed " + url, next());
        assertNull(cache.getResource(url, false));
        // The failed URL used to stay marked as downloading, so this request got no answer.
        cache.requestDownload(url, false);
        assertEquals("failed " + url, next());
    }

    @Test
    public void wifiOnlyWithoutWifiIsReportedFailed() throws Exception {
        // Robolectric's active network is mobile.
        String url = server.getUrl("/media/icon.png");
        // Started with the last flag set, the download fails on the mobile network; a plain
        // request for the same URL then succeeds.
        cache.startDownload(url, false, true);
        assertEquals("failed " + url, next());
        cache.requestDownload(url, false);
        assertEquals("ok " + url, next());
    }

    @Test
    public void aWriteAlreadyOpenIsReportedFailedAndReleased() throws Exception {
        // A separate store in the temporary folder, with a capacity argument of 1 << 20 (1048576),
        // lets the test touch an entry before the manager sees it.
        DiskCacheWrapper store = DiskCacheWrapper.open(tmp.getRoot() + File.separator, 1 << 20);
        String url = server.getUrl("/media/icon.png");
        // getSecureString is called on the URL before any download and must return non-null. After
        // it, the first request fails and the second succeeds, leaving an encrypted entry.
        assertNotNull(store.getSecureString(url));
        ResourceDownloadManager manager = new ResourceDownloadManager(store, new ResourceDownloader(app));
        manager.addListener(listener);
        manager.requestDownload(url, false);
        assertEquals("failed " + url, next());
        manager.requestDownload(url, false);
        assertEquals("ok " + url, next());
        assertNotNull(store.getEncryptedString(url));
    }
}
