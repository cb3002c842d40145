package com.miui.zeus.mimo.sdk;

/**
 * One touch gesture on an ad view, in px: where it went down and up (view coordinates), the view's
 * size and the view's position on screen. The views fill it; the trackers read it.
 */
public class TouchInfo {
    public int downX;
    public int downY;
    public int upX;
    public int upY;
    public int width;
    public int height;
    public int adX;
    public int adY;

    public TouchInfo() {
    }
}
