/*
 * Key-value store over a DiskLruCache with one file per entry, where CacheKeyUtils hashes each URL
 * into the cache key. A write takes two steps. First getSecureString opens an editor, remembers it
 * under the URL and returns the file path to write. Then getBoolean commits or aborts that editor
 * and flushes. getEncryptedString returns the path of a committed entry, and getString builds the
 * entry's file name without touching the cache.
 */
package com.miui.zeus.mimo.sdk;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class DiskCacheWrapper implements KeyValueStore{
    public static final String TAG = "d2";
    private String cacheDir;
    private DiskLruCache diskLruCache;
    /**
     * Pending editors are keyed by the raw URL, not the hashed key, so a write and its commit must
     * use the same URL string.
     */
    private ConcurrentHashMap<String, DiskLruCache.Editor> editors;

    private DiskCacheWrapper() {
        editors = new ConcurrentHashMap<>();
    }

    /**
     * The cache is opened with version 1 and one value per entry. Any failure to open the
     * directory is logged and gives null instead of a wrapper.
     */
    public static DiskCacheWrapper open(String cacheDir, long maxSize) {
        try {
            DiskCacheWrapper proxy = new DiskCacheWrapper();
            proxy.cacheDir = cacheDir;
            proxy.diskLruCache = DiskLruCache.open(new File(cacheDir), 1, 1, maxSize);
            return proxy;
        } catch (Exception e) {
            Logger.error(TAG, "Failed to open DiskLruCache", e);
        }
        return null;
    }

    private String hashKey(String url) {
        return CacheKeyUtils.generateKey(url);
    }

    @Override
    public String getSecureString(String url) {
        try {
            if (diskLruCache == null) {
                return null;
            }

            String key =hashKey(url);
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor == null) {
                return null;
            }

            // A second request for a URL that already has an editor recorded gets null, which
            // leaves the first write to finish.
            DiskLruCache.Editor editorNew = editors.putIfAbsent(url, editor);
            if (editorNew != null) {
                return null;
            }
            return editor.getFile(0).getAbsolutePath();
        } catch (Exception e) {
            Logger.error(TAG, "Failed to get edit filename", e);
        }

        return null;
    }

    @Override
    public boolean getBoolean(String url, boolean saveResult) {
        // Returns true for a URL with no pending editor. false comes only from a missing cache or
        // from a failed commit, abort or flush.
        DiskLruCache.Editor editor = editors.get(url);
        editors.remove(url);
        if (editor != null) {
            try {
                if (saveResult) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                if (diskLruCache != null) {
                    diskLruCache.flush();
                } else {
                    return false;
                }
            } catch (Exception e) {
                Logger.error(TAG, "Fail to commit file cache", e);
                return false;
            }
        }
        return true;
    }

    @Override
    public String getEncryptedString(String url) {
        String filePath = null;
        try {
            if (diskLruCache == null) {
                return null;
            }
            String key = hashKey(url);
            DiskLruCache.Value value = diskLruCache.get(key);
            // A miss or an exception yields null.
            if (value != null) {
                filePath = value.getFile(0).getAbsolutePath();
                diskLruCache.flush();
            }
        } catch (Exception e) {
            Logger.error(TAG, "getReadFileName IOException:", e);
        }
        return filePath;
    }

    @Override
    public String getString(String url) {
        // A hashed key "k" gives "k.0", the name of value index 0.
        return hashKey(url) + '.' + 0;
    }

    public String getCacheFilePath(String url){
        return cacheDir + getString(url);
    }

}
