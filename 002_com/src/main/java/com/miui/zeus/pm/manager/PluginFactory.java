package com.miui.zeus.pm.manager;

/**
 * Hands out the plugin manager. PluginManager stays out of the build (see README), so this is the
 * stand-in manager of stubs/.
 */
public final class PluginFactory {
    private PluginFactory() {
    }

    public static IPluginManager getPluginManager() {
        return LocalPluginManager.getInstance();
    }
}
