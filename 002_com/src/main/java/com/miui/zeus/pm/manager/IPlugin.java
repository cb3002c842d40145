package com.miui.zeus.pm.manager;

import com.miui.zeus.mimo.sdk.Version;

/**
 * A loaded plugin: the class loader its classes come from and its version.
 */
public interface IPlugin {
    ClassLoader getClassLoader() throws Exception;

    Version getVersion();
}
