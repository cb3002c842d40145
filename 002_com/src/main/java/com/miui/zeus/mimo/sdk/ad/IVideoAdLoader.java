package com.miui.zeus.mimo.sdk.ad;

/**
 * A loader of video ads, as BaseVideoAd implements it.
 */
public interface IVideoAdLoader {
    boolean isReady() throws Exception;

    int getVideoStatus();

    void recycle() throws Exception;
}
