/*
 * Stand-in for the ad plugin's settings interface (the maker's plugin contract, not to be had),
 * with the setters the SDK calls. JoinerAPIConfig tells how Joiner finds the plugin's class.
 */
package com.xiaomi.ad.api;

public interface IPluginMimoPluginConfig {
    void setDebugOn(boolean debugOn) throws Exception;

    void setStagingOn(boolean stagingOn) throws Exception;

    void setValidatePair(String appKey, String appToken) throws Exception;

    void setVersion(String version) throws Exception;

    void setSdkVersion(String version) throws Exception;

    final class Joiner {
        private Joiner() {
        }

        public static IPluginMimoPluginConfig join(ClassLoader classLoader) throws Exception {
            return JoinerAPIConfig.join(classLoader, IPluginMimoPluginConfig.class);
        }
    }
}
