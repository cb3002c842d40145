package com.miui.zeus.mimo.sdk;

/**
 * Turns URLs into file and cache keys: the lower-case hex MD5 of the URL, which fits the disk
 * cache's key rule [a-z0-9_-]{1,120}.
 */
public final class CacheKeyUtils {
    private CacheKeyUtils() {
    }

    public static String generateKey(String url) {
        return Md5Utils.md5(url);
    }

    public static String encode(String url) {
        return generateKey(url);
    }
}
