package com.miui.zeus.mimo.sdk;

/**
 * Callbacks across an app download and its install. Cancel, install start and install success
 * carry no task.
 */
public interface AppDownloadListener {
    void onCancel();

    void onDownloadStart(DownloadTask downloadTask);

    void onDownloadFinish(DownloadTask downloadTask);

    void onDownloadProgress(DownloadTask downloadTask, int i);

    void onDownloadFailed(DownloadTask downloadTask, String str);

    void onStatusChanged(int i);

    void onInstallStart();

    void onInstallSuccess();

    void onInstallFailed(DownloadTask downloadTask, int i);
}
