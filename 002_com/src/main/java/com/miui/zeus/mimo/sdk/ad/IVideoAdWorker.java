/*
 * Declares the video ad worker contract: loading, a readiness check, showing into a container,
 * play and pause, recycling, a status query and listener registration, plus the FLOW_VIDEO
 * constants valued 2 to 5.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoVideoListener;

public interface IVideoAdWorker {

    int FLOW_VIDEO_UNKNOWN = 2;
    int FLOW_VIDEO_START = 3;
    int FLOW_VIDEO_PAUSE = 4;
    int FLOW_VIDEO_COMPLETE = 5;

    void load() throws Exception;

    boolean isReady() throws Exception;

    void show(ViewGroup container) throws Exception;

    boolean play() throws Exception;

    boolean pause() throws Exception;

    void recycle() throws Exception;

    int getStatus();

    void setListener(MimoVideoListener listener);
}
