/*
 * Forwards tracking calls to a tracker implementation class that is found at run time and called
 * by reflection. Each call loads the class, either from a plugin class loader when
 * AdSdkConfig.IS_SDK is set or from the app's own classes otherwise. It then gets the instance
 * through a static getInstance and invokes the method of the same name. Any failure, including a
 * missing class or plugin, is logged and swallowed.
 */
package com.xiaomi.ad.diagnostics;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.pm.manager.IPlugin;
import com.miui.zeus.pm.manager.PluginFactory;
import com.xiaomi.ad.common.ITracker;
import com.xiaomi.ad.common.AdSdkConfig;

public class TrackerProxy implements ITracker {
    private static final String TAG = "Tracker";
    private static final String TRACKER_IMPL_CLASS = "com.miui.mimo.plugin.utils.TrackerImpl";
    private static final TrackerProxy INSTANCE = new TrackerProxy();

    private TrackerProxy() {
    }

    public static TrackerProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the plugin manager gives no plugin; the callers then fail on the null
     * class and log it. Nothing is cached, so the lookup repeats on every call.
     */
    private Class<?> loadTrackerClass(Context context) throws Exception {
        Class<?> trackerClass = null;

        if (AdSdkConfig.IS_SDK) {
            IPlugin plugin = null;
            plugin = PluginFactory.getPluginManager().loadPluginBlocked(AdSdkConfig.createUpdaterInfo());
            if (plugin != null) {
                trackerClass = plugin.getClassLoader().loadClass(TRACKER_IMPL_CLASS);
            }
        } else {
            trackerClass = Class.forName(TRACKER_IMPL_CLASS);
        }

        return trackerClass;
    }

    @Override
    public void trackMessage(Context context, String tag, String message) {
        try {
            Class<?> trackerClass = loadTrackerClass(context);
            Object trackerObject = trackerClass.getMethod("getInstance").invoke(null);
            // The parameter types must match the implementation's signature exactly, or getMethod
            // throws NoSuchMethodException.
            trackerClass.getMethod("trackMessage", new Class[]{Context.class, String.class,
                    String.class}).invoke(trackerObject, context, tag, message);
        } catch (Throwable e) {
            Logger.e(TAG, String.format("trackMessage exception, tag:%s, message:%s", tag, message), e);
        }
    }

    @Override
    public void trackException(Context context, String tag, String message, Throwable throwable) {
        try {
            Class<?> trackerClass = loadTrackerClass(context);
            Object trackerObject = trackerClass.getMethod("getInstance").invoke(null);
            trackerClass.getMethod("trackException", new Class[]{Context.class, String.class,
                    String.class, Throwable.class}).invoke(trackerObject, context, tag, message, throwable);
        } catch (Throwable e) {
            Logger.e(TAG, String.format("trackException exception, tag: %s, message: %s, exception: %s",
                    tag, message, Log.getStackTraceString(throwable)), e);
        }
    }
}
