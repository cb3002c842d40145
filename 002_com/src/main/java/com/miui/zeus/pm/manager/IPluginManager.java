package com.miui.zeus.pm.manager;

/**
 * Loads the plugin an updater info names.
 */
public interface IPluginManager {
    /**
     * Blocks until the plugin is loaded; null when there is none.
     */
    IPlugin loadPluginBlocked(PluginUpdaterInfo info) throws Exception;
}
