/*
 * Stand-in for the ad plugin's native ad interface (the maker's plugin contract, not to be had),
 * with the members the SDK calls. JoinerAPIConfig tells how Joiner finds the plugin's class.
 */
package com.xiaomi.ad.api;

import android.view.View;

public interface IPluginMimoNativeAd {
    /**
     * Binds the ad to its ad unit (tag id) and config key; results go to the listener.
     */
    void init(String tagId, String configKey, IPluginMimoNativeAdListener listener) throws Exception;

    /**
     * The request is the JSON of an UpdateRequest: {upId, adCount}.
     */
    void load(String request) throws Exception;

    /**
     * The view of the loaded ad at position. The SDK passes no bitmap creator (null).
     */
    View getView(View convertView, int position, Object bitmapCreator) throws Exception;

    int getCirculationMaxTime(String tagId) throws Exception;

    long getGlobalRefreshInterval() throws Exception;

    void destroy() throws Exception;

    final class Joiner {
        private Joiner() {
        }

        public static IPluginMimoNativeAd join(ClassLoader classLoader) throws Exception {
            return JoinerAPIConfig.join(classLoader, IPluginMimoNativeAd.class);
        }
    }
}
