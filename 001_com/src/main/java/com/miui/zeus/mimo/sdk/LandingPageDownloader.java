/*
 * Binds to the system ad service through an explicit action and package, waits briefly for the
 * connection, and forwards one request per bind. The three public operations are download, cancel
 * and deeplink handling. Each operation takes the lock, waits for the binder, makes the remote
 * call and then unbinds in its finally block, so the next call binds again. The service connection
 * callbacks publish or clear the binder under the same lock, and the waiting thread is woken by
 * notifyAll. Any failure (service absent, bind timeout, remote exception) turns into a false
 * result instead of an exception.
 */
package com.miui.zeus.mimo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;
import com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2;

import java.util.List;

/**
 * 与扣除Msa组件通信，发起拉起接口
 */
public class LandingPageDownloader {
    public static final String TAG = "LandingPageDownloader";

    private static final String LANDING_PAGE_ACTION = "miui.intent.action.ad.LANDING_PAGE_SERVICEV2";
    private static final String AD_SERVICE_PACKAGE = "com.miui.systemAdSolution";
    /**
     * Upper bound for the single wait in waitForService; if the connection callback has not
     * arrived within one second, the operation returns false.
     */
    private static final long BIND_TIMEOUT_MS = 1000;

    private Context context;
    /**
     * Monitor shared by the connection callbacks and the public operations; waitForService calls
     * wait on it, so it must only run while this monitor is held.
     */
    private Object lock = new Object();
    private ILandingPageServiceV2 service;
    /**
     * Whether bindService reported success; the finally blocks unbind only when it is true, so a
     * failed bind is never unbound.
     */
    private boolean bound;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "onServiceDisconnected");
            synchronized (lock) {
                // Clearing the binder makes isServiceBound false, so the next waitForService call
                // binds again.
                service = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                synchronized (lock) {
                    service = ILandingPageServiceV2.Stub.asInterface(binder);
                    // Wakes a thread parked in waitForService; the waiter reacquires the lock and
                    // sees the new binder.
                    lock.notifyAll();
                }
            } catch (Exception e) {
                Logger.error(TAG, "onServiceConnected", e);
            }
        }
    };

    public LandingPageDownloader(Context context) {
        this.context = context;
    }

    public void bindService() {
        // When no matching service resolves, nothing is bound and bound stays unchanged.
        if (!isAdServiceAvailable(context)) {
            return;
        }
        try {
            Intent intent = buildServiceIntent();
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives later on the
            // connection callback, not from this call.
            boolean isSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            bound = isSuccess;
            Logger.debug(TAG, String.valueOf(isSuccess));
        } catch (Exception e) {
            Logger.error(TAG, "could not bind the service.", e);
        }
    }

    public boolean downloadViaMsa(IDownloadListener listener, String downloadUrl, String fileName,
                                  String packageName, int downFlag, String thirdPartyId) {
        try {
            synchronized (lock) {
                if (!waitForService()) {
                    return false;
                }
                Logger.debug(TAG, "ready to download via Msa");
                // The remote result is returned as is; the finally block still unbinds afterwards,
                // so the binder is used for exactly this one call.
                return service.downloadViaMsa(listener, downloadUrl, fileName, packageName, downFlag,
                        thirdPartyId);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "downloadViaMiMarket e : ", e);
        } finally {
            // Runs on success, failure and early return alike. Dropping the binder here means each
            // operation pays for a fresh bind.
            if (bound) {
                context.unbindService(connection);
                bound = false;
                service = null;
            }
        }
        return false;
    }

    public boolean cancelDownload(String url) {
        try {
            synchronized (lock) {
                if (!waitForService()) {
                    return false;
                }
                Logger.debug(TAG, "cancel download via Msa");
                return service.cancelDownload(url);
            }
        } catch (Exception e) {
            Logger.error(TAG, "cancel e : ", e);
        } finally {
            if (bound) {
                context.unbindService(connection);
                bound = false;
                service = null;
            }
        }
        return false;
    }

    /**
     * True when the system ad service opened the deeplink (or the app) itself; false when there is
     * no such service or it declined, and the caller opens it.
     */
    public boolean isSupported(String thirdPartyId, String pkgName, String deeplink) {
        try {
            synchronized (lock) {
                if (!waitForService()) {
                    return false;
                }
                Logger.debug(TAG, "ready to launch", pkgName, "via msa");
                return service.handleDeeplinkViaMsa(thirdPartyId, pkgName, deeplink);
            }
        } catch (Exception e) {
            Logger.error(TAG, "remote handle e : ", e);
        } finally {
            if (bound) {
                context.unbindService(connection);
                bound = false;
                service = null;
            }
        }
        return false;
    }

    /**
     * Resolves the same explicit intent used for binding; a non-empty resolve list means the
     * package exposes the action. A null context, a null package manager or an exception all give
     * false.
     */
    private boolean isAdServiceAvailable(Context context) {
        try {
            Intent intent = buildServiceIntent();
            if (context != null && context.getPackageManager() != null) {
                List<ResolveInfo> resolveInfoList = context.getPackageManager()
                        .queryIntentServices(intent, 0);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    Logger.debug(TAG, "find the ad service in systemAdSolution.");
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "some exceptions occur when judge if there is the system ad app.", e);
        }
        Logger.error(TAG, "there is no a systemAdSolution app.");
        return false;
    }

    private Intent buildServiceIntent() {
        Intent intent = new Intent();
        intent.setAction(LANDING_PAGE_ACTION);
        // An explicit package is required because the platform rejects implicit intents for
        // bindService from Android 5.0 onwards.
        intent.setPackage(AD_SERVICE_PACKAGE);
        return intent;
    }

    private void ensureBound() {
        if (service != null) {
            return;
        }
        bindService();
    }

    private boolean isServiceBound() {
        // Rechecks package resolution on every call as well as the binder, so an uninstalled
        // service reads as unbound even with a stale binder.
        return isAdServiceAvailable(context) && (service != null);
    }

    /**
     * Binds if needed, then returns at once when already connected. Otherwise it waits up to
     * BIND_TIMEOUT_MS; lock.wait releases the monitor so onServiceConnected can take it and
     * publish the binder. It checks once more after waking.
     */
    private boolean waitForService() throws InterruptedException {
        ensureBound();
        if (isServiceBound()) {
            return true;
        }
        lock.wait(BIND_TIMEOUT_MS);
        return isServiceBound();
    }
}
