/*
 * Entry point that sets up shared SDK state. init passes the context and app id to AppUtils, then
 * sets up the cache and the startup hook in that order. The debug and staging switches simply read
 * or write AppUtils flags.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.server.cache.CacheManager;
import com.miui.zeus.mimo.sdk.utils.AppUtils;
import com.miui.zeus.mimo.sdk.utils.StartupHelper;

public class MimoSdk {

    public static void init(Context context, String appId) {
        AppUtils.init(context, appId);
        CacheManager.init(context);
        StartupHelper.onInit();
    }
    public static void setDebugOn(boolean enable) {
        AppUtils.setDebugOn(enable);
    }

    public static void setStagingOn(boolean enable) { AppUtils.setStagingOn(enable); }

    public static boolean isDebugOn() {
        return AppUtils.isDebugOn();
    }

    public static boolean isStagingOn() { return AppUtils.isStagingOn(); }
}
