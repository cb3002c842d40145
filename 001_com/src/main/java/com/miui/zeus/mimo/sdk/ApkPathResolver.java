package com.miui.zeus.mimo.sdk;

import android.content.Context;

import java.io.File;

/**
 * The directories the SDK keeps its files in, all private to the app.
 */
public final class ApkPathResolver {
    private ApkPathResolver() {
    }

    /**
     * Where downloaded APKs are kept: the app's external files directory, the one place private to
     * the app that the system DownloadManager writes to; no trailing separator, null when the
     * storage is not available.
     */
    public static String resolveDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The named sub directory of the private files directory, created when missing; ends with a
     * separator.
     */
    public static String resolveDir(Context context, String sub) {
        File dir = new File(context.getFilesDir(), sub);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getSubDirectory(Context context, String sub) {
        return resolveDir(context, sub);
    }
}
