/*
 * Stand-in for the ad plugin's activity interface (the maker's plugin contract, not to be had):
 * the plugin's screen that ProxyActivity hosts. JoinerAPIConfig tells how Joiner finds the
 * plugin's class.
 */
package com.xiaomi.ad.api;

import android.app.Activity;
import android.os.Bundle;

public interface IPluginActivityProxy {
    /**
     * The plugin's activity for the data ProxyActivity was started with; RemoteActivityWrapper
     * forwards ProxyActivity's callbacks to it.
     */
    Activity getRemoteActivity(Bundle data) throws Exception;

    final class Joiner {
        private Joiner() {
        }

        public static IPluginActivityProxy join(ClassLoader classLoader) throws Exception {
            return JoinerAPIConfig.join(classLoader, IPluginActivityProxy.class);
        }
    }
}
