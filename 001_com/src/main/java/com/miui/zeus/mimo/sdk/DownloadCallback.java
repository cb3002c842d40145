package com.miui.zeus.mimo.sdk;

/**
 * Receives the result of one resource download from a DownloadCallback2.
 */
public interface DownloadCallback {
    /**
     * The file is fully written; save asks for a copy into the system ad service's shared cache.
     */
    void onDownloadSuccess(String url, boolean save);

    void onDownloadFailed(String url, int code);
}
