package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * Sets the package of the app that would handle the intent by default; leaves the intent as it
     * is when nothing or only the system chooser ("android") resolves it.
     */
    public static void applyDefaultPackage(Intent intent, Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
            intent.setPackage(info.activityInfo.packageName);
        }
    }
}
