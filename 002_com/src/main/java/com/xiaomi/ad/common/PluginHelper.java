/*
 * Loads the ad plugin lazily, once per process, and hands out its class loader and proxies built
 * from it. loadPlugin runs under a lock on the singleton and asks the plugin manager for a
 * blocking load with AdSdkConfig's updater info. On success it stores the plugin and pushes debug,
 * staging, key/token and version values into the plugin's config proxy. A failed load leaves
 * mLoadSucceeded false, so the next getPluginClassLoader or createNativeAd call tries again. The
 * forwarding setters do nothing before a successful load, and each proxy call catches and logs its
 * own exceptions.
 */
package com.xiaomi.ad.common;

import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.pm.manager.IPlugin;
import com.miui.zeus.pm.manager.PluginFactory;
import com.miui.zeus.mimo.sdk.ExecutorHolder;
import com.miui.zeus.mimo.sdk.SafeRunnable;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoPluginConfig;

public final class PluginHelper {
    /**
     * Written only in initPluginConfig, inside the lock, but read without the lock by the
     * forwarding setters, which skip their work while it is null.
     */
    private IPluginMimoPluginConfig pluginConfig;
    private volatile IPlugin plugin;
    private volatile boolean mLoadSucceeded;

    private static volatile PluginHelper instance = null;

    private PluginHelper() {}

    public static PluginHelper getInstance() {
        if (instance == null) {
            synchronized (PluginHelper.class) {
                if (instance == null) {
                    instance = new PluginHelper();
                }
            }
        }
        return instance;
    }

    public void loadPluginAsync() {
        // If this load is still running, a later getPluginClassLoader call waits on the same lock
        // and then finds the load finished.
        ExecutorHolder.EXECUTOR.execute(new SafeRunnable("PluginHelper", "asyncLoadPlugin exception") {

            @Override
            protected void execute() throws Exception {
                loadPlugin();
            }
        });
    }

    private void loadPlugin() {
        SystemInfoUtils.checkNotMainThread();
        // Serializes loads: a second caller waits here and then sees mLoadSucceeded already true.
        synchronized (instance) {
            if (!mLoadSucceeded) {
                IPlugin localPlugin = null;
                try {
                    localPlugin =
                            PluginFactory.getPluginManager().loadPluginBlocked(
                                    AdSdkConfig.createUpdaterInfo());
                } catch (Exception exp) {
                    Logger.error("PluginHelper", "loadPluginBlocked exception", exp);
                }

                if (localPlugin == null) {
                    Logger.error("PluginHelper", "Load plugin failed!");
                } else {
                    Logger.d("PluginHelper", "Load plugin succeeded");
                    // The flag and plugin are set before initPluginConfig because that method
                    // reaches getPluginClassLoader, which re-enters loadPlugin on this thread. The
                    // lock is reentrant, and the flag makes that call return at once instead of
                    // loading again.
                    mLoadSucceeded = true;
                    plugin = localPlugin;
                    initPluginConfig();
                }
            }
        }
    }

    public boolean isLoadSucceeded() {
        return mLoadSucceeded;
    }

    private IPlugin getPlugin() {
        // Every call goes through the main-thread check and the lock, even after a successful
        // load.
        loadPlugin();
        return plugin;
    }

    public IPluginMimoNativeAd createNativeAd() {
        ClassLoader classLoader = getPluginClassLoader();
        if (classLoader == null) {
            return null;
        }
        try {
            // Builds a proxy from the plugin's class loader; having no plugin, a null loader or an
            // exception all yield null.
            return IPluginMimoNativeAd.Joiner.join(classLoader);
        } catch (Exception exp) {
            Logger.error("PluginHelper", "createPluginMimoNativeAdProxyBlocked exception", exp);
        }
        return null;
    }

    public void setDebugOn(boolean debugOn) {
        if (pluginConfig != null) {
            try {
                Logger.d("PluginHelper", "Debug " + debugOn);
                pluginConfig.setDebugOn(debugOn);
            } catch (Exception exp) {
                Logger.error("PluginHelper", "setPluginDebugOn exception", exp);
            }
        }
    }

    public void setStagingOn(boolean stagingOn) {
        if (pluginConfig != null) {
            try {
                Logger.d("PluginHelper", "Staging " + stagingOn);
                pluginConfig.setStagingOn(stagingOn);
            } catch (Exception exp) {
                Logger.error("PluginHelper", "setPluginStagingOn exception", exp);
            }
        }
    }

    public ClassLoader getPluginClassLoader() {
        IPlugin plugin = getPlugin();
        try {
            return plugin != null ? plugin.getClassLoader() : null;
        } catch (Exception exp) {
            Logger.error("PluginHelper", "getPluginClassLoaderBlocked exception", exp);
        }
        return null;
    }

    private IPluginMimoPluginConfig createPluginConfig() {
        ClassLoader classLoader = getPluginClassLoader();
        if (classLoader == null) {
            return null;
        }
        try {
            return IPluginMimoPluginConfig.Joiner.join(classLoader);
        } catch (Exception exp) {
            Logger.error("PluginHelper", "createPluginMimoPluginConfigProxy exception", exp);
        }
        return null;
    }

    private void initPluginConfig() {
        pluginConfig = createPluginConfig();
        // Switches made before the load reached only SdkGlobals, because pluginConfig was null
        // then, so they are replayed here from SdkGlobals.
        setDebugOn(SdkGlobals.isDebugOn());
        setStagingOn(SdkGlobals.isTestMode());
        applyValidatePair();
        // plugin is non-null here, because loadPlugin calls this only after storing a loaded
        // plugin.
        setVersion(plugin.getVersion().toString());
        setSdkVersion(AdSdkConfig.getSdkVersion());
    }

    private void applyValidatePair() {
        if (pluginConfig != null) {
            try {
                Logger.d("PluginHelper", "VP set");
                pluginConfig.setValidatePair(AdSdkConfig.getAppKey(), AdSdkConfig.getAppToken());
            } catch (Exception exp) {
                Logger.error("PluginHelper", "setValidatePair exception", exp);
            }
        }
    }

    private void setVersion(String version) {
        if (pluginConfig != null) {
            try {
                Logger.d("PluginHelper", "setVersion:" + version);
                pluginConfig.setVersion(version);
            } catch (Exception exp) {
                Logger.error("PluginHelper", "setVersionCode exception", exp);
            }
        }
    }

    private void setSdkVersion(String version) {
        if (pluginConfig != null) {
            try {
                Logger.d("PluginHelper", "setSdkVersion:" + version);
                pluginConfig.setSdkVersion(version);
            } catch (Exception exp) {
                Logger.error("PluginHelper", "setSdkVersion exception", exp);
            }
        }
    }
}
