package com.miui.zeus.mimo.sdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.FileNameUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.StorageUtils;
import com.miui.zeus.mimo.sdk.utils.android.ApkInstaller;
import com.miui.zeus.mimo.sdk.utils.io.FileUtils;

public class DownloadTask implements DownloadListener2 {
    private static final String TAG = "DownloadTask";

    public static final int STATUS_SUCCESSFUL = 0x00000008;

    public int status = DownloadManager.STATUS_PENDING;

    private DownloadCallback listener;

    private Handler handler;

    private DownloadManager downloadManager;

    public String apkPath;

    public boolean downloading;

    private long downloadId;

    private Context context;

    public DownloadTask(Context context) {
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloading = false;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void cancel() {
        if (downloadId != 0) {
            downloadManager.remove(downloadId);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public void setListener(DownloadCallback downloadListener) {
        listener = downloadListener;
    }

    public void startDownload(String packageUrl, String title) {
        String mimoDir = StorageUtils.getDownloadDir(context);
        if (mimoDir == null || TextUtils.isEmpty(packageUrl)) {
            if (listener != null) {
                listener.onDownloadFailed(this);
            }
            return;
        }

        if (hasCachedFile(packageUrl)) {
            return;
        }

        Uri uri = Uri.parse(packageUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        if (TextUtils.isEmpty(title)) {
            title = String.valueOf(System.currentTimeMillis());
        }
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalPublicDir("mimoDownload", FileNameUtils.getFileName(packageUrl) + ".apk");

        downloadId = downloadManager.enqueue(request);
        // 监听下载进度与状态变化
        DownloadObserver observer = new DownloadObserver(downloadId, FileNameUtils.getFileName(packageUrl) + ".apk");
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, observer);
    }

    private boolean hasCachedFile(String packageUrl) {
        String fileName = FileNameUtils.getFileName(packageUrl) + ".apk";
        String mimoDir = StorageUtils.getDownloadDir(context);
        if (mimoDir != null) {
            String file = mimoDir + "/" + fileName;
            if (FileUtils.exists(file)) {
                notifySuccess(file);
                return true;
            }
        }
        return false;
    }

    public void installApk() {
        if (FileUtils.exists(apkPath)) {
            ApkInstaller.install(context, apkPath);
        }
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onDownloadStarted(this);
        }
    }

    private void notifyPaused() {
        if (listener != null) {
            listener.onDownloadPaused(this);
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onDownloadProgress(this, progress);
        }
    }

    private void notifySuccess(String path) {
        if (listener != null) {
            listener.onDownloadSuccess(this, path);
        }
    }

    private void notifyFailed() {
        if (listener != null) {
            listener.onDownloadFailed(this);
        }
    }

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
                            if (downloading) {
                                // 防止多次发送STATUS_RUNNING状态
                                Logger.debug(TAG, "downloadedBytes: ", downloadedBytes,
                                        " totalBytes: ", totalBytes);
                                if (totalBytes > 0) {
                                    notifyProgress((int) (downloadedBytes * 100 / totalBytes));
                                }
                            } else {
                                downloading = true;
                                notifyStarted();
                            }
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloading = false;
                            downloadId = 0;
                            Logger.warn(TAG, "STATUS_SUCCESSFUL in");
                            String mimoDir = StorageUtils.getDownloadDir(context);
                            if (mimoDir != null) {
                                apkPath = mimoDir + "/" + fileName;
                                notifySuccess(apkPath);
                            }

                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloading = false;
                            downloadId = 0;
                            notifyFailed();
                            context.getContentResolver().unregisterContentObserver(this);
                            break;
                    }
                    status = downloadStatus;
                }

            } catch (Exception e) {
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
