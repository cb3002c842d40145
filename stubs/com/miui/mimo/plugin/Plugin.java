/*
 * Stand-in for the ad plugin APK's entry (the maker's plugin, not to be had): its version, which
 * LocalPluginManager reads when it loads the plugin, and what the plugin's parts share: the native
 * ads live per tag id (for the media manager), the main thread the plugin reports on, and the
 * thread it does its network work on.
 */
package com.miui.mimo.plugin;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Plugin {
    public static final String VERSION = "1.0.0";

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final ExecutorService WORKER = Executors.newCachedThreadPool();
    /** The native ad last bound to each tag id. */
    static final Map<String, PluginMimoNativeAd> ADS = new ConcurrentHashMap<>();

    private Plugin() {
    }
}
