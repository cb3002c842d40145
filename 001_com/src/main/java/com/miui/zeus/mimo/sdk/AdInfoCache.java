/*
 * Keeps a small process-wide list of ad infos keyed by string, with the newest entry last.
 * addEntry replaces any entry with the same key by appending a fresh one at the end, and trims the
 * list once it grows. getAdInfo and addEntry both find entries through findIndex, which is a
 * linear scan of the shared static list.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdInfoCache {
    public static List<CacheEntry> cacheEntries = new ArrayList();
    private static final int CACHE_SIZE = 20;
    private static final int CACHE_TRIM_TO = 10;

    public static class CacheEntry {
        public BaseAdInfo adInfo;

        public String key;

        public CacheEntry(String key, BaseAdInfo adInfo) {
            this.key = key;
            this.adInfo = adInfo;
        }

        public String getKey() {
            return this.key;
        }

        public BaseAdInfo getAdInfo() {
            return this.adInfo;
        }
    }

    public static void addEntry(String key, BaseAdInfo adInfo) {
        // Removing a matching entry before appending means a key never appears twice, and a
        // re-added key counts as the newest entry for trimming.
        int entryIdx = findIndex(key);
        if (entryIdx >= 0) {
            cacheEntries.remove(entryIdx);
        }
        cacheEntries.add(new CacheEntry(key, adInfo));
        // At 20 entries, only the newest 10 (indices 10 to 19) are kept. The older entries are
        // removed from the list in place.
        if (cacheEntries.size() >= CACHE_SIZE) {
            cacheEntries.subList(0, cacheEntries.size() - CACHE_TRIM_TO).clear();
        }

    }

    public static BaseAdInfo getAdInfo(String key) {
        int entryIdx = findIndex(key);
        // A missing key gives null, so callers cannot tell an absent key from an entry stored with
        // a null adInfo.
        if (entryIdx < 0) {
            return null;
        } else {
            return ((CacheEntry) cacheEntries.get(entryIdx)).getAdInfo();
        }
    }

    private static int findIndex(String key) {
        int idx = -1;

        for (int i = 0; i < cacheEntries.size(); ++i) {
            CacheEntry entry = (CacheEntry) cacheEntries.get(i);
            // TextUtils.equals treats two nulls as equal, so a null key matches an entry stored
            // under a null key; null entries are skipped.
            if (entry != null && TextUtils.equals(entry.key, key)) {
                idx = i;
                break;
            }
        }
        return idx;
    }
}
