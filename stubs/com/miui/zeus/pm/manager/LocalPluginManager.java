/*
 * Stand-in for the plugin manager that downloads, updates, checks and loads the ad plugin's APK
 * (002_com's PluginManager, which stays out of the build) and for that APK (the maker's, not to be
 * had). The stand-in plugin's classes are in the app (package JoinerAPIConfig.PLUGIN_PACKAGE), so
 * loading the plugin means finding its entry class "Plugin" there on the app's class loader, which
 * is then the plugin's class loader; the plugin's version is the entry's VERSION. Without that
 * class there is no plugin (null). Each plugin name is loaded once.
 */
package com.miui.zeus.pm.manager;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.Version;
import com.xiaomi.ad.api.JoinerAPIConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalPluginManager implements IPluginManager {
    private static final LocalPluginManager INSTANCE = new LocalPluginManager();

    private final Map<String, IPlugin> mPlugins = new ConcurrentHashMap<>();

    private LocalPluginManager() {
    }

    public static LocalPluginManager getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized IPlugin loadPluginBlocked(PluginUpdaterInfo info) throws Exception {
        if (info == null || TextUtils.isEmpty(info.getPluginName())) {
            return null;
        }
        IPlugin plugin = mPlugins.get(info.getPluginName());
        if (plugin == null) {
            final ClassLoader classLoader = LocalPluginManager.class.getClassLoader();
            Class<?> entry;
            try {
                entry = classLoader.loadClass(JoinerAPIConfig.PLUGIN_PACKAGE + ".Plugin");
            } catch (ClassNotFoundException e) {
                return null;
            }
            final Version version = new Version((String) entry.getField("VERSION").get(null));
            plugin = new IPlugin() {
                @Override
                public ClassLoader getClassLoader() {
                    return classLoader;
                }

                @Override
                public Version getVersion() {
                    return version;
                }
            };
            mPlugins.put(info.getPluginName(), plugin);
        }
        return plugin;
    }
}
