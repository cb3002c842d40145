package com.miui.zeus.safe.sdk;

import android.os.Build;

import java.io.File;

/**
 * Decides once, when built, whether the device looks rooted: a test-keys build or an su binary
 * in one of the usual places. RootConfig keeps the one instance.
 */
public class RootChecker {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"};

    public static volatile RootChecker instance;

    public boolean rooted;

    public RootChecker() {
        rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
        for (String path : SU_PATHS) {
            if (rooted) {
                break;
            }
            rooted = new File(path).exists();
        }
    }
}
