/*
 * Stand-in for the AIDL interface of the system ad service's shared media cache
 * (com.miui.systemAdSolution), which is not on this machine: it copies cached files between the
 * service and an app. Without the system app nothing binds to it and the SDK's copy calls report -1.
 */
package com.miui.systemAdSolution.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IMsaDiskLruCacheService extends IInterface {
    /**
     * Hands the service's copy of the file to the app's listener; 0 on success.
     */
    int copyCacheFileToMimo(String packageName, String fileName, IMsaDiskLruCacheListener listener)
            throws RemoteException;

    /**
     * Stores the file read from the pipe in the service's cache; 0 on success.
     */
    int copyCacheFileFromMimo(String fileName, ParcelFileDescriptor fileDescriptor) throws RemoteException;

    abstract class Stub extends Binder implements IMsaDiskLruCacheService {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.cache.IMsaDiskLruCacheService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The in-process implementation behind the binder, or null: the service's wire format is
         * not known, so a binder from another process yields no interface and callers fall back.
         */
        public static IMsaDiskLruCacheService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMsaDiskLruCacheService ? (IMsaDiskLruCacheService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
