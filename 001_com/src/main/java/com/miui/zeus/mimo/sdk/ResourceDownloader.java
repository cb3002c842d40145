/*
 * Fetches each requested URL with DefaultHttpExecutor and writes the response body to the given
 * file path. Results are reported through the notifyDownloadFailed and notifyDownloadFinished
 * methods inherited from DownloadCallback2. startDownload runs its checks on the caller's thread
 * and records the URL before it hands a DownloadTask to the executor. The task clears that record
 * on every exit path, so the same URL can be requested again. Every failure is reported with code
 * -1.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads URLs to files on a fixed pool of 4 threads. A URL already in downloadingUrls is
 * reported failed until its task removes it.
 */
public class ResourceDownloader extends DownloadCallback2 {
    private static final String TAG = "b2";

    /**
     * Timeout passed to DefaultHttpExecutor.execute for each download, set to three times
     * TimeUtils.MILLIS_PER_MINUTE.
     */
    public static final int TIMEOUT = TimeUtils.MILLIS_PER_MINUTE * 3;
    private Set<String> downloadingUrls;
    private ExecutorService executor;
    private Context context;

    public ResourceDownloader(Context context) {
        this.executor = Executors.newFixedThreadPool(4);
        // Added here and removed on the download threads.
        this.downloadingUrls = ConcurrentHashMap.newKeySet();
        this.context = context.getApplicationContext();
    }

    @Override
    public void startDownload(String url, String filePath, boolean isUseMSADiskCache,
                              boolean isOnlyWifiCanDown) {
        // Duplicate URLs, wifi-only requests without wifi, and empty file paths (a write already
        // open) are reported failed, so the URL does not stay pending.
        if (downloadingUrls.contains(url)) {
            notifyDownloadFailed(url, -1);
            return;
        }

        if (isOnlyWifiCanDown && !NetworkUtils.isWifiConnected(context)) {
            notifyDownloadFailed(url, -1);
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            notifyDownloadFailed(url, -1);
            return;
        }

        // The URL is recorded before the task is queued, so a second call for the same URL is
        // rejected even while the first task is still waiting in the pool.
        downloadingUrls.add(url);
        executor.execute(new DownloadTask(url, filePath, isUseMSADiskCache));
    }

    /**
     * Carries one download; cacheable is the isUseMSADiskCache flag from startDownload and is
     * passed unchanged to notifyDownloadFinished.
     */
    public class DownloadTask implements Runnable {
        private String url;
        private String filePath;
        private boolean cacheable;

        public DownloadTask(String url, String filePath, boolean cacheable) {
            this.url = url;
            this.filePath = filePath;
            this.cacheable = cacheable;
        }

        @Override
        public void run() {
            DefaultHttpExecutor downloader = new DefaultHttpExecutor();
            final NetworkResponse response;
            response =
                    downloader.execute(HttpRequest.create(url), TIMEOUT);
            // A null response and an unsuccessful one are handled the same way; the log line
            // differs only in whether a status message is present.
            if (response == null || !response.isSuccessful()) {
                if (response == null) {
                    Logger.e(getTag(), " Failed to download because of response is null");
                } else if (TextUtils.isEmpty(response.getStatusMessage())) {
                    Logger.e(getTag(),
                            "Failed to download because of invalid response, statusCode = "
                                    + response.getStatusCode() + ", url = " + url);
                } else {
                    Logger.e(getTag(),
                            "Failed to download because of invalid response, statusCode = "
                                    + response.getStatusCode()
                                    + ", statusMessage = "
                                    + response.getStatusMessage()
                                    + ", url = "
                                    + url);
                }
                // The URL is removed before notifying, so a listener that retries it from its
                // failure callback is not turned away as a duplicate by startDownload.
                downloadingUrls.remove(url);
                notifyDownloadFailed(url, -1);
                return;
            }

            InputStream is = response.getStream();
            if (is == null) {
                Logger.e(getTag(), "Failed to download because of stream is null, url = " + url);
                downloadingUrls.remove(url);
                notifyDownloadFailed(url, -1);
                return;
            }

            if (is != null) {
                FileOutputStream fos = null;

                try {
                    // On API 26 and above, Files.copy writes the stream and overwrites any file
                    // already at filePath. Older releases copy by hand through a FileOutputStream,
                    // which also truncates an existing file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.copy(is, Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        byte[] buffer = new byte[8192];
                        int size = 0;
                        fos = new FileOutputStream(filePath);
                        while ((size = is.read(buffer, 0, 1024)) != -1) {
                            fos.write(buffer, 0, size);
                        }
                    }
                } catch (Exception e) {
                    // The return here still runs the finally block, so the streams are closed and
                    // the URL is released even when the write fails.
                    Logger.e(getTag(), "Failed to download because of " + e.getMessage() + ", url = " + url);
                    notifyDownloadFailed(url, -1);
                    return;
                } finally {
                    IoUtils.closeQuietly(fos);
                    IoUtils.closeQuietly(is);

                    if (downloadingUrls != null && !downloadingUrls.isEmpty()) {
                        downloadingUrls.remove(url);
                    }
                }
            }

            // This is reached only after a complete copy, and by then the finally block has
            // already removed the URL.
            notifyDownloadFinished(url, cacheable);
        }
    }

    public static String getTag() {
        return TAG;
    }
}
