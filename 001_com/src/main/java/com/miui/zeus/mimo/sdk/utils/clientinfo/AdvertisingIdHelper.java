/*
 * Looks up the device advertising ID and its limit-ad-tracking flag once per process and serves
 * them from a singleton. The first getAdvertisingId call starts a background thread and arms a 500
 * ms timer alongside it. The thread binds to the ad-ID service, reads both values through binder
 * transactions, stores them in the fields and in GoogleAdIdStore, then unbinds. Whichever of the
 * thread or the timer calls markFetched first wakes callers waiting on the shared lock. When no ID
 * was obtained, the value held by GoogleAdIdStore is returned instead.
 */
package com.miui.zeus.mimo.sdk.utils.clientinfo;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.BinderWaiter;
import com.miui.zeus.mimo.sdk.GoogleAdIdStore;
import com.miui.zeus.mimo.sdk.SafeRunnable;
import com.miui.zeus.mimo.sdk.SdkGlobals;
import com.miui.zeus.mimo.sdk.SystemInfoUtils;

public class AdvertisingIdHelper {
    private static final String TAG = "AdvertisingIdHelper";
    private static AdvertisingIdHelper instance;

    /**
     * idFetched turns true once the thread or the timer signals. fetchStarted keeps the fetch
     * thread to a single start. advertisingId stays empty and limitAdTracking false until a lookup
     * succeeds.
     */
    private boolean idFetched = false;
    private boolean fetchStarted = false;
    private String advertisingId = "";
    private boolean limitAdTracking = false;

    private AdvertisingIdHelper() {
    }

    public static synchronized AdvertisingIdHelper getInstance() {
        if (instance == null) {
            instance = new AdvertisingIdHelper();
        }
        return instance;
    }

    /**
     * getPackageInfo throws when the com.android.vending package is absent, and that case maps to
     * false, so no bind is attempted.
     */
    private static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when that package is missing, when bindService reports failure, or when binding
     * throws SecurityException. A non-null result is a live connection that the caller must unbind
     * later.
     */
    private static BinderWaiter connectAdService(Context context) {
        if (!isPlayStoreInstalled(context)) {
            return null;
        }
        try {
            BinderWaiter binderWaiter = new BinderWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (context.bindService(intent, binderWaiter, Context.BIND_AUTO_CREATE)) {
                return binderWaiter;
            }
        } catch (SecurityException e) {
        }
        return null;
    }

    /**
     * A binder from the same process may already implement the interface and is used directly.
     * Otherwise the remote binder is wrapped in AdvertisingIdProxy, which marshals the calls by
     * hand.
     */
    public static IInterface asInterface(IBinder service) {
        if (service == null) {
            return null;
        }
        IInterface iInterface = service.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (iInterface != null && (iInterface instanceof AdvertisingIdInterface)) {
            return iInterface;
        }
        return new AdvertisingIdProxy(service);
    }

    // releases waiting callers if the lookup takes too long
    private void scheduleTimeout() {
        // The 500 ms delay caps how long a background caller blocks. The fetch thread may still
        // finish after the timer fires, and it then updates the fields later.
        SdkGlobals.getMainHandler().postDelayed(new SafeRunnable("AdvertisingIdHelper", "startTimer") {
            @Override
            public void execute() throws Exception {
                AdvertisingIdHelper.signalFetchDone(AdvertisingIdHelper.this);
            }
        }, 500L);
    }

    private void markFetched() {
        // The flag is set and notifyAll is called under the same lock that getAdvertisingId checks
        // and waits on, so a waiter cannot miss the wake-up between its check and its wait.
        synchronized ("AdvertisingIdHelper") {
            try {
                idFetched = true;
                "AdvertisingIdHelper".notifyAll();
            } catch (Exception e) {
            }
        }
    }

    private void fetchAdvertisingId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = SdkGlobals.getAppContext();
                BinderWaiter conn = connectAdService(context);
                // Without a connection there is nothing to wait for, so waiters are released at
                // once.
                if (conn == null) {
                    AdvertisingIdHelper.signalFetchDone(AdvertisingIdHelper.this);
                    return;
                }

                String advertisingId = null;
                boolean isLimitAdTracking = false;
                try {
                    IBinder binder = conn.takeBinder();
                    AdvertisingIdInterface service = (AdvertisingIdInterface) asInterface(binder);
                    advertisingId = service.getId();
                    isLimitAdTracking = service.isLimitAdTrackingEnabled(false);
                } catch (Exception e) {
                } finally {
                    // Unbinding in finally releases the service even when a call fails. The
                    // IllegalArgumentException thrown for a connection that is no longer
                    // registered is ignored.
                    try {
                        context.unbindService(conn);
                    } catch (IllegalArgumentException e) {
                    }
                }

                // Only a non-empty ID overwrites the fields, so a failed lookup leaves the empty
                // default and a false tracking flag.
                if (!TextUtils.isEmpty(advertisingId)) {
                    AdvertisingIdHelper.setAdvertisingId(AdvertisingIdHelper.this, advertisingId);
                    AdvertisingIdHelper.setLimitAdTracking(AdvertisingIdHelper.this, isLimitAdTracking);
                    GoogleAdIdStore.setGoogleAdId(advertisingId);
                }
                AdvertisingIdHelper.signalFetchDone(AdvertisingIdHelper.this);
            }
        }).start();
    }

    public static void signalFetchDone(AdvertisingIdHelper that) {
        that.markFetched();
    }

    public static BinderWaiter bindAdService(Context context) {
        return connectAdService(context);
    }

    public static String setAdvertisingId(AdvertisingIdHelper helper, String Id) {
        helper.advertisingId = Id;
        return Id;
    }

    public static boolean setLimitAdTracking(AdvertisingIdHelper helper, boolean Tracking) {
        helper.limitAdTracking = Tracking;
        return Tracking;
    }

    public String getAdvertisingId() {
        if (!idFetched) {
            synchronized ("AdvertisingIdHelper") {
                if (!idFetched) {
                    // Only the first caller starts the fetch and the timer. Later callers during
                    // the fetch only wait.
                    if (!fetchStarted) {
                        fetchStarted = true;
                        fetchAdvertisingId();
                        scheduleTimeout();
                    }
                    // Main-thread callers never block and get whatever value is present now, often
                    // the store fallback on the first call. Other threads wait until markFetched
                    // runs, which the timer triggers after 500 ms unless the fetch finished first.
                    if (!SystemInfoUtils.isMainThread()) {
                        try {
                            "AdvertisingIdHelper".wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Each call that still finds an empty ID asks GoogleAdIdStore again and keeps whatever it
        // returns in advertisingId.
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = GoogleAdIdStore.getGoogleAdId();
        }
        return advertisingId;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    /**
     * Each call writes the service interface token, sends a fixed transaction code and reads the
     * reply, recycling both parcels in finally.
     */
    public static class AdvertisingIdProxy implements AdvertisingIdInterface {
        private IBinder remote;

        public AdvertisingIdProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return this.remote;
        }

        @Override
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Sends the flag as int 1 or 0 on transaction 2. Any nonzero reply means tracking is
         * limited, and any failure, including a remote exception, yields false.
         */
        @Override
        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            boolean z = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int i = 0;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(paramBoolean ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                i = reply.readInt();
                if (i != 0) {
                    z = true;
                }
                return z;
            } catch (Exception e) {
                return z;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
