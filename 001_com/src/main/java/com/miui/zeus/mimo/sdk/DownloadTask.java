/*
 * Downloads one APK through the system DownloadManager and reports its progress to registered
 * listeners. start first looks for a file of the same name under the directory from
 * ApkPathResolver.resolveDir and, if one exists, reports success at once. Otherwise it enqueues a
 * request and registers a DownloadObserver on the downloads content URI. Each change makes the
 * observer query the download by id on the main thread, and the status it reads drives the running
 * flag, the listener callbacks and the public status field. cancel removes an enqueued download
 * and unregisters the observer, and install acts only once filePath names an existing file.
 */
package com.miui.zeus.mimo.sdk;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One APK download through the system DownloadManager into ApkPathResolver.resolveDir, watched by
 * a ContentObserver; listeners hear start, pause, progress, success and failure.
 */
public class DownloadTask {
    private static final String TAG = "DownloadTask";

    /**
     * Value 8, the same as DownloadManager.STATUS_SUCCESSFUL, so it can be compared with status.
     */
    public static final int STATUS_SUCCESSFUL = 0x00000008;

    /**
     * Holds the last status the observer read from DownloadManager; it stays pending until the
     * first query.
     */
    public int status = DownloadManager.STATUS_PENDING;

    /**
     * A copy-on-write list, so a listener added while a notify loop runs does not break that loop,
     * which iterates over a snapshot.
     */
    private List<AppDownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper and handed to the observer, so onChange, and with it every
     * observer-driven listener callback, runs on the main thread.
     */
    private Handler handler;

    private DownloadManager downloadManager;

    public String filePath;

    public File downloadFile;

    /**
     * Set on the first RUNNING status so onDownloadStart fires only once; later RUNNING statuses
     * report progress instead. Success and failure clear it.
     */
    public boolean running;

    /**
     * Set by every start call, even one that fails or finds a cached file.
     */
    public boolean started;

    /**
     * Zero means nothing is enqueued, and cancel then skips the remove call.
     */
    private long downloadId;

    private DownloadObserver observer;

    private Context context;

    public DownloadTask(Context context) {
        // The application context is used for the system service, the content resolver and the
        // install call.
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        running = false;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Safe to call at any time and more than once, because both steps are guarded; after a
     * successful download downloadId is zero, so the finished file is not removed.
     */
    public void cancel() {
        if (downloadId != 0) {
            downloadManager.remove(downloadId);
        }
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public void addListener(AppDownloadListener downloadListener) {
        listeners.add(downloadListener);
    }

    public void start(String packageUrl, String title) {
        started = true;
        String mimoDir = ApkPathResolver.resolveDir(context);
        // A missing directory or an empty URL reports failure without enqueuing anything.
        if (mimoDir == null || TextUtils.isEmpty(packageUrl)) {
            notifyFailed();
            return;
        }

        // hasCachedFile has already sent onDownloadSuccess, so no request or observer is created.
        if (hasCachedFile(packageUrl)) {
            return;
        }

        Uri uri = Uri.parse(packageUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // An empty title falls back to the current time in milliseconds, written as digits.
        if (TextUtils.isEmpty(title)) {
            title = String.valueOf(System.currentTimeMillis());
        }
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The file name is the encoded URL plus ".apk". hasCachedFile and the observer build the
        // same name, so a later start for the same URL finds the finished file.
        request.setDestinationInExternalFilesDir(context, null, CacheKeyUtils.encode(packageUrl) + ".apk");

        // The returned id is what the observer filters its query on and what cancel removes.
        downloadId = downloadManager.enqueue(request);
        // 监听下载进度与状态变化
        observer = new DownloadObserver(downloadId, CacheKeyUtils.encode(packageUrl) + ".apk");
        // notifyForDescendants is true, so changes to individual download rows under this URI also
        // reach onChange.
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, observer);
    }

    /**
     * Returns true and reports success with the full path when the file exists. It returns false
     * when the directory is null or the file is absent.
     */
    private boolean hasCachedFile(String packageUrl) {
        String fileName = CacheKeyUtils.encode(packageUrl) + ".apk";
        String mimoDir = ApkPathResolver.resolveDir(context);
        if (mimoDir != null) {
            String file = mimoDir + "/" + fileName;
            if (FileUtils.isPathExists(file)) {
                notifySuccess(file);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until notifySuccess has set filePath to an existing path.
     */
    public void install() {
        if (FileUtils.isPathExists(filePath)) {
            SystemInfoUtils.installApk(context, filePath);
        }
    }

    private void notifyStarted() {
        for (AppDownloadListener listener : listeners) {
            listener.onDownloadStart(this);
        }
    }

    private void notifyPaused() {
        for (AppDownloadListener listener : listeners) {
            listener.onDownloadPaused(this);
        }
    }

    private void notifyProgress(int progress) {
        for (AppDownloadListener listener : listeners) {
            listener.onDownloadProgress(this, progress);
        }
    }

    /**
     * The path and File are stored before the callbacks run, so a listener can read them or call
     * install from inside onDownloadSuccess.
     */
    private void notifySuccess(String path) {
        filePath = path;
        downloadFile = new File(path);
        for (AppDownloadListener listener : listeners) {
            listener.onDownloadSuccess(this, path);
        }
    }

    /**
     * The code passed to listeners is always DownloadManager.STATUS_FAILED, never a more specific
     * reason.
     */
    private void notifyFailed() {
        for (AppDownloadListener listener : listeners) {
            listener.onDownloadFailed(this, DownloadManager.STATUS_FAILED);
        }
    }

    /**
     * Keeps its own copy of the id and file name, so it always queries and reports the download it
     * was created for.
     */
    public class DownloadObserver extends ContentObserver {
        private long downloadId;
        private String fileName;

        public DownloadObserver(long downloadId, String fileName) {
            super(handler);
            this.downloadId = downloadId;
            this.fileName = fileName;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            updateStatus();
        }

        private void updateStatus() {
            Cursor cursor = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                cursor = downloadManager.query(query);
                // An empty cursor, for example after the download was removed, leaves every field
                // unchanged.
                if (cursor != null && cursor.moveToFirst()) {
                    // 下载的文件到目前为止已经接收的字节数
                    long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // 需要下载的总字节数
                    long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    Logger.debug(TAG, "downloadStatus: ", downloadStatus);
                    switch (downloadStatus) {
                        case DownloadManager.STATUS_PENDING: // 刚刚开始请求，等待响应
                            break;
                        case DownloadManager.STATUS_PAUSED: // 中断或者等待网络重连
                            notifyPaused();
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            Logger.debug(TAG, "STATUS_RUNNING");
                            // Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 /
                            // 10,000,000 = 25 percent. A total of zero or below skips the call,
                            // which also avoids dividing by zero.
                            if (running) {
                                // 防止多次发送STATUS_RUNNING状态
                                Logger.debug(TAG, "downloadedBytes: ", downloadedBytes,
                                        " totalBytes: ", totalBytes);
                                if (totalBytes > 0) {
                                    notifyProgress((int) (downloadedBytes * 100 / totalBytes));
                                }
                            } else {
                                running = true;
                                notifyStarted();
                            }
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            running = false;
                            // Resets the task's id, so a later cancel does not remove the finished
                            // file.
                            DownloadTask.this.downloadId = 0;
                            Logger.warn(TAG, "STATUS_SUCCESSFUL in");
                            // The path is rebuilt from the directory and the stored name. If the
                            // directory is null now, no success is sent, but the observer is still
                            // unregistered.
                            String mimoDir = ApkPathResolver.resolveDir(context);
                            if (mimoDir != null) {
                                filePath = mimoDir + "/" + fileName;
                                notifySuccess(filePath);
                            }

                            // Terminal statuses unregister this observer, so no further queries
                            // run for this download.
                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            running = false;
                            downloadId = 0;
                            notifyFailed();
                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                    }
                    // Recorded for every row read, including pending and statuses the switch
                    // ignores.
                    status = downloadStatus;
                }

            } catch (Exception e) {
                // Errors such as a missing column are logged and swallowed; the cursor is still
                // closed in finally.
                Logger.warn(TAG, "updateDownloadStatus e : ", e);
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    Logger.warn(TAG, "updateDownloadStatus close exception e : ", ex);
                }
            }
        }
    }
}
