/*
 * Stand-in for the ad plugin's contract (com.xiaomi.ad.api, the maker's, not to be had): the
 * version of the contract, and how each interface's Joiner reaches the plugin. The plugin
 * implements interface IName in class PLUGIN_PACKAGE.Name; a Joiner loads that class through the
 * plugin's class loader and makes one with its no-argument constructor. A loader without the
 * class gives null: there is no plugin.
 */
package com.xiaomi.ad.api;

import com.miui.zeus.mimo.sdk.Version;

public final class JoinerAPIConfig {
    public static final Version API_VERSION = new Version(1, 0, 0);
    public static final String PLUGIN_PACKAGE = "com.miui.mimo.plugin";

    private JoinerAPIConfig() {
    }

    static <T> T join(ClassLoader classLoader, Class<T> api) throws Exception {
        String name = PLUGIN_PACKAGE + "." + api.getSimpleName().substring(1);
        Class<?> impl;
        try {
            impl = classLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
        return api.cast(impl.getConstructor().newInstance());
    }
}
