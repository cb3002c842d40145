/*
 * Keeps one download task per ad in a process-wide map and starts that task the first time it is
 * requested. getOrCreateTask looks up or creates the task, wraps the caller's listener in a
 * logging listener, and starts the download from the ad's action URL and package name. getTask
 * only reads the map. cancelTask deletes the task's file and drops its entry on a background
 * thread. getInstance creates the single instance lazily.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadTaskManager<T extends BaseAdInfo> {
    private static final String TAG = "g1";

    /**
     * Keyed by the ad info object, so lookup relies on its equals and hashCode; the synchronized
     * wrapper makes each single get, put or remove lock the map.
     */
    private Map<T, DownloadTask> downloadTasks = Collections.synchronizedMap(new HashMap<T, DownloadTask>());

    private DownloadTaskManager() {
    }

    /**
     * Returns the live map itself, so changes made through it affect this manager's tasks.
     */
    public static Map getDownloadTasks(DownloadTaskManager manager) {
        return manager.downloadTasks;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The wrapped listener is added only when the task is created in this call; for a task already
     * in the map it is not attached. Any task whose started flag is still false is started on each
     * call.
     */
    public DownloadTask getOrCreateTask(Context context, T info, AppDownloadListener listener) {
        AppDownloadListener loggingPropertyListener = null;
        if (listener != null) {
            loggingPropertyListener = new LoggingDownloadListener(listener);
        }

        DownloadTask downloadTask = downloadTasks.get(info);
        if (downloadTask == null) {
            downloadTask = new DownloadTask(context);
            if (loggingPropertyListener != null) {
                downloadTask.addListener(loggingPropertyListener);
            }

            downloadTasks.put(info, downloadTask);
        }

        if (!downloadTask.started) {
            downloadTask.start(info.getActionUrl(), info.getPackageName());
        }

        return downloadTask;
    }

    public void cancelTask(final T adInfo) {
        if (adInfo == null) {
            return;
        }

        // Deletion and removal run on the background executor, so the entry may still be in the
        // map when cancelTask returns.
        ExecutorHolder.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DownloadTask downloadTask = downloadTasks.get(adInfo);
                if (downloadTask != null) {
                    // The file is cleared before the entry is removed, so a getTask call in
                    // between still returns the task.
                    FileUtils.deleteContents(downloadTask.downloadFile);

                    downloadTasks.remove(adInfo);
                }
            }
        });
    }

    public DownloadTask getTask(T adInfo) {
        return downloadTasks.get(adInfo);
    }

    /**
     * Logs each event before delegating. The install events and onCancel are only
     * logged and never forwarded.
     */
    public static class LoggingDownloadListener implements AppDownloadListener {
        private AppDownloadListener delegate;

        public LoggingDownloadListener(AppDownloadListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDownloadStart(DownloadTask task) {
            Logger.debug(getTag(), "onDownloadStarted");
            delegate.onDownloadStart(task);
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            Logger.debug(getTag(), "onDownloadPaused");
            delegate.onDownloadPaused(task);
        }

        @Override
        public void onDownloadProgress(DownloadTask task, int progress) {
            Logger.debug(getTag(), "onDownloadProgressUpdated progress=", progress);
            delegate.onDownloadProgress(task, progress);
        }

        @Override
        public void onDownloadSuccess(DownloadTask task, String filePath) {
            Logger.debug(getTag(), "onDownloadFinished filePath=", filePath);
            delegate.onDownloadSuccess(task, filePath);
        }

        @Override
        public void onDownloadFailed(DownloadTask task, int code) {
            Logger.debug(getTag(), "onDownloadFailed code=", code);
            delegate.onDownloadFailed(task, code);
        }

        @Override
        public void onInstallFailed(int status) {
            Logger.error(getTag(), "onInstallFailed code=" + status);
        }

        @Override
        public void onInstallStart() {
            Logger.debug(getTag(), "onInstallStart");
        }

        @Override
        public void onInstallSuccess() {
            Logger.debug(getTag(), "onInstallSuccess");
        }

        @Override
        public void onCancel() {
            Logger.debug(getTag(), "onCancelDownload");
        }
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile DownloadTaskManager instance;

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager();
                }
            }
        }

        return instance;
    }
}
