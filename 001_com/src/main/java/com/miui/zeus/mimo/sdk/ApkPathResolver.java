package com.miui.zeus.mimo.sdk;

import android.content.Context;

import java.io.File;

/**
 * The directories the SDK keeps its files in, all under the app's private files directory.
 */
public final class ApkPathResolver {
    private ApkPathResolver() {
    }

    /**
     * The SDK's base directory, where downloaded APKs are kept; no trailing separator.
     */
    public static String resolveDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The named sub directory of the base directory, created when missing; ends with a separator.
     */
    public static String resolveDir(Context context, String sub) {
        File dir = new File(resolveDir(context), sub);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getSubDirectory(Context context, String sub) {
        return resolveDir(context, sub);
    }
}
