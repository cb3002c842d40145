package com.miui.zeus.mimo.sdk.ad;

/**
 * Lifecycle of an ad worker. Implementations may throw UnsupportedOperationException for
 * operations they do not support.
 */
public interface IAdWorker {
    public void loadAndShow(String upId) throws Exception;
    public void load(String upId) throws Exception;
    public void show() throws Exception;
    public boolean isReady() throws Exception;
    public void recycle() throws Exception;
}
