/*
 * Forwards play, pause and release for one tag id to the plugin's media manager. Each call catches
 * and logs its exceptions, so a playback failure never reaches the caller.
 */
package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.Logger;
import com.xiaomi.ad.api.IMediaManagerProxy;

public class VideoController {
    private String mTagId;
    private IMediaManagerProxy mMediaManager;
    private static final String TAG = "VideoController";

    public VideoController(String tagId, IMediaManagerProxy mediaManager) {
        mTagId = tagId;
        mMediaManager = mediaManager;
    }

    public void start() {
        try {
            // A null media manager throws NullPointerException here; the catch logs it, and start
            // returns normally.
            mMediaManager.play(mTagId);
        } catch (Exception ex) {
            Logger.error(TAG, "start play exception", ex);
        }
    }

    public void pause() {
        try {
            mMediaManager.pause(mTagId);
        } catch (Exception ex) {
            Logger.error(TAG, "pause play exception", ex);
        }
    }

    public void release() {
        try {
            mMediaManager.release(mTagId);
        } catch (Exception ex) {
            Logger.error(TAG, "release exception", ex);
        }
    }
}
