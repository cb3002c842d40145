/*
 * Copies a named file between the app's "mimo_res" directory and a disk cache service in another
 * package, reached over a bound Binder interface. Each copy method takes the lock, binds if no
 * interface is held, and waits up to one second for onServiceConnected to set the service field
 * and notify. It then makes one remote call, and in finally unbinds and clears the field, so every
 * copy runs its own bind cycle. copyToMimo hands the service a listener that reads a supplied
 * descriptor into a local temp file, while copyFromMimo streams a local file into a pipe whose
 * read end goes to the service.
 */
package com.miui.zeus.mimo.sdk.server.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.miui.systemAdSolution.cache.IMsaDiskLruCacheListener;
import com.miui.systemAdSolution.cache.IMsaDiskLruCacheService;
import com.miui.zeus.mimo.sdk.ApkPathResolver;
import com.miui.zeus.mimo.sdk.IoUtils;
import com.miui.zeus.mimo.sdk.Logger;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;
import com.miui.zeus.mimo.sdk.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class MsaDiskLruCacheProxyService {
    public static final String TAG = "MsaDiskLruCacheProxyService";
    /**
     * Monitor guarding the service field; waitForConnection waits on it and onServiceConnected
     * notifies it.
     */
    private final Object lock = new Object();
    private final Context context;
    /**
     * Null until onServiceConnected runs; reset to null on disconnect and at the end of every copy
     * call.
     */
    private IMsaDiskLruCacheService service;

    private static final String PACKAGE = "com.miui.systemAdSolution";
    private static final String ACTION = "miui.intent.action.ad.PARCEL_MSA_CACHE_SERVICE";

    private static final long BIND_TIMEOUT_MS = 1000;

    public MsaDiskLruCacheProxyService(Context context) {
        this.context = context;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log(TAG, "service disconnected");
            synchronized (lock) {
                // Clearing under the lock means the next copy sees no interface and binds again.
                service = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder adService) {
            try {
                synchronized (lock) {
                    service = IMsaDiskLruCacheService.Stub.asInterface(adService);
                    // Wakes a copy call blocked in lock.wait inside waitForConnection.
                    lock.notifyAll();
                    Logger.log(TAG, "service connect success");
                }
            } catch (Exception e) {
                Logger.log(TAG, "service connect exception", e);
            }
        }
    };

    /**
     * True only when at least one service resolves the intent; a null context or package manager,
     * a null list or any exception all give false.
     */
    private boolean hasService(Context context) {
        try {
            Intent intent = createServiceIntent();
            if (context == null || context.getPackageManager() == null)
                return false;
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services == null)
                return false;
            return services.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private Intent createServiceIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        // Setting the package makes the intent explicit, which bindService requires on current
        // Android versions.
        intent.setPackage(PACKAGE);
        return intent;
    }

    private void ensureBound() {
        if (service == null)
            bindService();
    }

    private boolean isConnected() {
        return (hasService(context) && service != null);
    }

    // Must be called while holding the lock; waits up to the timeout for the binding to complete.
    private boolean waitForConnection() throws Exception {
        ensureBound();
        // lock.wait releases the monitor so onServiceConnected can enter it; after a single wait
        // the answer comes from a fresh check, so a bind that completes after 1000 ms leaves this
        // returning false. The connection callback is delivered on the main thread, so a caller
        // waiting on that thread cannot see it arrive here.
        if (!isConnected()) {
            lock.wait(BIND_TIMEOUT_MS);
            return isConnected();
        } else
            return true;
    }

    /**
     * BIND_AUTO_CREATE starts the remote service if it is not running; a failed bind is only
     * logged, and callers learn of it through the connection check.
     */
    public void bindService() {
        if (hasService(context)) {
            Logger.log(TAG, "find the ad service in systemAdSolution.");
            try {
                Intent intent = createServiceIntent();
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Logger.log(TAG, "could not bind the service.", e);
            }
        } else {
            Logger.log(TAG, "there is no a systemAdSolution app.");
        }
    }

    /**
     * Returns the service's result code, or -1 when no connection is made within the timeout or
     * any exception occurs.
     */
    public int copyToMimo(String fileName) {
        try {
            synchronized (lock) {
                if (waitForConnection()) {
                    Logger.log(TAG, "Ready copyCacheFileToMimo");
                    return service.copyCacheFileToMimo(SystemInfoUtils.getPackageName(context), fileName, new IMsaDiskLruCacheListener.Stub() {
                        @Override
                        public int onCopyInput(ParcelFileDescriptor fileDescriptor) throws RemoteException {
                            // Called back with a descriptor to read from; every return path closes
                            // that descriptor, either directly or through the input stream
                            // wrapping it.
                            File imgFile = new File(ApkPathResolver.getSubDirectory(context.getApplicationContext(), "mimo_res"), fileName);
                            // A file already present under the target name is treated as success
                            // and nothing is read.
                            if (imgFile.exists() && imgFile.isFile()) {
                                // 成功存在，直接返回
                                IoUtils.closeQuietly(fileDescriptor);
                                return 0;
                            } else {
                                // Data is written to the target name plus ".tmp" in the same
                                // directory, not to the target itself.
                                File tempFile = new File(imgFile.getAbsolutePath()+".tmp");
                                try {
                                    tempFile.createNewFile();
                                } catch (Exception e) {
                                    IoUtils.closeQuietly(fileDescriptor);
                                    return -1;
                                }
                                // Try-with-resources closes the stream, and with it the
                                // descriptor, plus the output file even when a read or write
                                // throws.
                                try (ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                                     FileOutputStream fos = new FileOutputStream(tempFile)) {
                                    byte[] buffer = new byte[1024];
                                    int len;
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                        fos.flush();
                                    }
                                    fos.close();
                                    inputStream.close();
                                } catch (Exception e) {
                                    if (tempFile.exists()) {
                                        // Removes the partial temp file so a failed copy leaves
                                        // nothing behind.
                                        tempFile.delete();
                                    }
                                    return -1;
                                }
                            }
                            return 0;
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "CopyCacheFileToMimo exception", e);
        } finally {
            // Runs after every path, including the early returns, so the binding is released and
            // the field cleared after each call; unbindService throws when nothing is bound, which
            // is ignored.
            synchronized (lock) {
                try {
                    context.unbindService(connection);
                } catch (Exception e) {
                    // not bound
                }
                service = null;
            }
        }
        return -1;
    }

    /**
     * Returns the service's result code, -2 when the local file is missing, and -1 when the pipe
     * cannot be created, no connection is made or an exception occurs.
     */
    public int copyFromMimo(String fileName) {
        try {
            synchronized (lock) {
                if (waitForConnection()) {
                    Logger.log(TAG, "Ready copyCacheFileFromMimo");

                    File imgFile = new File(ApkPathResolver.getSubDirectory(context.getApplicationContext(), "mimo_res"), fileName);
                    if (imgFile.exists() && imgFile.isFile()) {
                        ParcelFileDescriptor[] pipe = null;
                        try {
                            // createPipe returns the read end at index 0 and the write end at
                            // index 1.
                            pipe = ParcelFileDescriptor.createPipe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pipe == null)
                            return -1;
                        ParcelFileDescriptor.AutoCloseOutputStream autoOutStream = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
                        // The file is written from another thread because a pipe buffers only a
                        // limited amount; writing it all here before the remote call would block
                        // once the buffer filled, since nothing reads until the service starts.
                        ThreadUtils.cachedExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try (ParcelFileDescriptor.AutoCloseOutputStream out = autoOutStream;
                                     FileInputStream fis = new FileInputStream(imgFile)) {
                                    byte[] b = new byte[1024];
                                    int len;
                                    while ((len = fis.read(b)) != -1) {
                                        autoOutStream.write(b, 0, len);
                                    }
                                    // Closing the write end gives the reader end-of-file.
                                    autoOutStream.close();
                                    fis.close();
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        });
                        try {
                            // The descriptor sent over Binder is duplicated on the receiving side,
                            // so closing the local read end afterwards does not cut off the
                            // service.
                            return service.copyCacheFileFromMimo(fileName, pipe[0]);
                        } finally {
                            IoUtils.closeQuietly(pipe[0]);
                        }
                    } else {
                        // 失败，返回-2，不存在
                        return -2;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "CopyCacheFileFromMimo exception", e);
        } finally {
            synchronized (lock) {
                try {
                    context.unbindService(connection);
                } catch (Exception e) {
                    // not bound
                }
                service = null;
            }
        }
        return -1;
    }
}
