/*
 * Downloads resources into a disk key-value store and tells registered listeners each outcome.
 * startDownload skips URLs already pending, asks the store for a file path to write and hands both
 * to the downloader. The downloader's callback drops the URL from the pending list, commits or
 * aborts the store entry and notifies listeners. getResource returns a cached file path,
 * optionally first copying the file in from the MSA cache service. Successful downloads with
 * saveResult set are also copied out to that service on a background thread.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.cache.MsaDiskLruCacheProxyService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ResourceDownloadManager {
    public static final String TAG = "e2";

    private KeyValueStore diskCache;
    private List<String> pendingUrls;
    private CopyOnWriteArraySet<DownloadListener2> listeners;
    private DownloadCallback2 downloader;
    /**
     * The constructor installs this on the downloader, so every download started here reports back
     * through these two methods.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onDownloadSuccess(String url, boolean saveResult) {
            // The MSA copy is queued only when saveResult is set, but the entry is committed
            // either way. Listeners hear success only if that commit returns true.
            if (saveResult) {
                copyToMsa(url);
            }
            // The URL is removed before listeners are notified, so a listener can request the same
            // URL again straight away.
            pendingUrls.remove(url);
            if (diskCache.getBoolean(url, true)) {
                notifySuccess(url);
            } else {
                notifyFailure(url);
            }
        }

        @Override
        public void onDownloadFailed(String url, int errCode) {
            pendingUrls.remove(url);
            // Aborting the store's editor means no entry is committed for the failed URL.
            diskCache.getBoolean(url, false);
            notifyFailure(url);
        }
    };

    public ResourceDownloadManager(KeyValueStore diskCache, DownloadCallback2 downloader) {
        this.diskCache = diskCache;
        this.downloader = downloader;
        // Requests come from the main thread and results from the download threads.
        pendingUrls = Collections.synchronizedList(new ArrayList<String>());
        listeners = new CopyOnWriteArraySet<>();
        downloader.setDownloadListener(downloadCallback);
    }

    private void copyToMsa(final String url) {
        ThreadUtils.cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MsaDiskLruCacheProxyService dLCacheProxyService
                            = new MsaDiskLruCacheProxyService(SdkGlobals.getAppContext());
                    // The service is told the store's file name for the URL. A result of 0 means
                    // success, and any other code is only logged.
                    final int result = dLCacheProxyService.copyFromMimo(diskCache.getString(url));
                    if (result == 0) {
                        Logger.info(TAG, "Copy cache resource to msa success");
                    } else {
                        Logger.info(TAG, "Copy cache resource to msa fail, " + result);
                    }
                } catch (Throwable throwable) {
                    Logger.info(TAG, "Copy cache resource to msa fail, " + throwable.getMessage());
                }
            }
        });
    }

    /**
     * Because listeners sit in a copy-on-write set, a listener that removes itself inside its
     * callback does not break this loop.
     */
    private synchronized void notifySuccess(String url) {
        Logger.debug(TAG, "Download resource successful: ", url);
        for(DownloadListener2 downloadListener : listeners) {
            if (downloadListener != null) {
                downloadListener.onDownloadSuccess(url);
            }
        }
    }

    private synchronized void notifyFailure(String url) {
        Logger.error(TAG, "Download resource failed: " + url);
        for(DownloadListener2 downloadListener : listeners) {
            if (downloadListener != null) {
                downloadListener.onDownloadFailure(url);
            }
        }
    }

    public synchronized void addListener(DownloadListener2 downloadListener) {
        if (downloadListener != null) {
            listeners.add(downloadListener);
        }
    }

    public synchronized void removeListener(DownloadListener2 downloadListener) {
        if (downloadListener != null) {
            listeners.remove(downloadListener);
        }
    }

    public void requestDownload(String url, boolean attachExtraHeader) {
        startDownload(url, attachExtraHeader, false);
    }

    public void startDownload(String url, boolean attachExtraHeader, boolean overrideMode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only one download per URL runs at a time. A repeat request while one is pending is
        // dropped, and listeners still hear the first download's outcome for that URL.
        if (pendingUrls.contains(url)) {
            return;
        }

        pendingUrls.add(url);
        Logger.debug(TAG, "Start to download resource: ", url);
        // The path is null when the store could not open an editor; the downloader receives it as
        // it is.
        downloader.startDownload(url, diskCache.getSecureString(url), attachExtraHeader, overrideMode);
    }

    public String getResource(String url, boolean copyFromMsa) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String file = diskCache.getEncryptedString(url);
        if (file != null) {
            Logger.info(TAG, "Read local cache resource success");
            return file;
        }

        if (copyFromMsa) {
            try {
                MsaDiskLruCacheProxyService dLCacheProxyService
                        = new MsaDiskLruCacheProxyService(SdkGlobals.getAppContext());
                // After a successful copy, an edit is opened and committed on the key before the
                // final read below. That read still returns null if no entry exists.
                final int result = dLCacheProxyService.copyToMimo(diskCache.getString(url));
                if (result == 0) {
                    Logger.info(TAG, "Copy cache resource from msa success");
                    diskCache.getSecureString(url);
                    diskCache.getBoolean(url, true);
                } else {
                    Logger.info(TAG, "Copy cache resource from msa fail, " + result);
                }
            } catch (Throwable throwable) {
                Logger.info(TAG, "Copy cache resource from msa fail, " + throwable.getMessage());
            }
        }

        return diskCache.getEncryptedString(url);
    }

    public interface  DownloadListener2 {
        void onDownloadSuccess(String url);

        void onDownloadFailure(String url);
    }


}
