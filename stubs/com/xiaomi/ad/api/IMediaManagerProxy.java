/*
 * Stand-in for the ad plugin's video interface (the maker's plugin contract, not to be had): play,
 * pause and release the video of the ad loaded for a tag id. JoinerAPIConfig tells how Joiner
 * finds the plugin's class.
 */
package com.xiaomi.ad.api;

public interface IMediaManagerProxy {
    /**
     * False when no video of that tag id can play.
     */
    boolean play(String tagId) throws Exception;

    boolean pause(String tagId) throws Exception;

    void release(String tagId) throws Exception;

    final class Joiner {
        private Joiner() {
        }

        public static IMediaManagerProxy join(ClassLoader classLoader) throws Exception {
            return JoinerAPIConfig.join(classLoader, IMediaManagerProxy.class);
        }
    }
}
