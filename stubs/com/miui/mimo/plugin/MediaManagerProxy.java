/*
 * Stand-in for the ad plugin's media manager (the maker's plugin, not to be had): it plays and
 * pauses the video of the ad last loaded for a tag id by reporting the video events to that ad's
 * listener (3 started, 4 paused); there is no player behind it. An ad without a video, or a tag id
 * with none loaded, can't play (false). release ends the tag id's playback.
 */
package com.miui.mimo.plugin;

import com.xiaomi.ad.api.IMediaManagerProxy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaManagerProxy implements IMediaManagerProxy {
    private static final Set<String> PLAYING = ConcurrentHashMap.newKeySet();

    @Override
    public boolean play(String tagId) {
        PluginMimoNativeAd ad = tagId == null ? null : Plugin.ADS.get(tagId);
        if (ad == null || !ad.hasVideo()) {
            return false;
        }
        PLAYING.add(tagId);
        ad.reportVideoEvent(PluginMimoNativeAd.EVENT_VIDEO_START);
        return true;
    }

    @Override
    public boolean pause(String tagId) {
        PluginMimoNativeAd ad = tagId == null ? null : Plugin.ADS.get(tagId);
        if (ad == null || !PLAYING.remove(tagId)) {
            return false;
        }
        ad.reportVideoEvent(PluginMimoNativeAd.EVENT_VIDEO_PAUSE);
        return true;
    }

    @Override
    public void release(String tagId) {
        if (tagId != null) {
            PLAYING.remove(tagId);
        }
    }
}
