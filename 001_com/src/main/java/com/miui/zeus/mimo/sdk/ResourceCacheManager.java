/*
 * Holds one process-wide resource cache: init builds it from a DiskCacheWrapper store opened on
 * the mimo_res directory plus a ResourceDownloader, and getInstance returns it, or null before
 * init has run.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public class ResourceCacheManager extends ResourceDownloadManager {
    private static volatile ResourceCacheManager instance;

    public static void init(Context context) {
        // Double-checked locking on the volatile field: concurrent first calls build one instance,
        // later calls skip the lock.
        if (instance == null) {
            synchronized (ResourceCacheManager.class) {
                if (instance == null) {
                    KeyValueStore cache = DiskCacheWrapper.open(ApkPathResolver.resolveDir(context, "mimo_res"), 200 * 1024 * 1024L);
                    DownloadCallback2 downloader = new ResourceDownloader(context);
                    instance = new ResourceCacheManager(cache, downloader);
                }
            }
        }

    }

    public static ResourceCacheManager getInstance() {
        return instance;
    }

    private ResourceCacheManager(KeyValueStore cache, DownloadCallback2 downloader) {
        super(cache, downloader);
    }
}
