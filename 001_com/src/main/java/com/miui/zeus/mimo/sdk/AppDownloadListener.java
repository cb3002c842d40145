/*
 * Callbacks for an app download and install flow: start, pause, progress, success and failure of a
 * DownloadTask, then install start, success or failure, plus cancellation.
 */
package com.miui.zeus.mimo.sdk;

public interface AppDownloadListener {
    void onCancel();

    void onDownloadStart(DownloadTask downloadTask);

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadProgress(DownloadTask downloadTask, int progress);

    void onDownloadSuccess(DownloadTask downloadTask, String filePath);

    void onInstallFailed(int code);

    void onInstallStart();

    void onInstallSuccess();

    void onDownloadFailed(DownloadTask downloadTask, int code);
}
