/*
 * Stand-in for the AIDL interface of the system ad service's shared media cache
 * (com.miui.systemAdSolution), which is not on this machine: the service calls it back with a pipe
 * to read a cached file from.
 */
package com.miui.systemAdSolution.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IMsaDiskLruCacheListener extends IInterface {
    /**
     * Reads the file from the given pipe; 0 on success, -1 on failure.
     */
    int onCopyInput(ParcelFileDescriptor fileDescriptor) throws RemoteException;

    abstract class Stub extends Binder implements IMsaDiskLruCacheListener {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.cache.IMsaDiskLruCacheListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
