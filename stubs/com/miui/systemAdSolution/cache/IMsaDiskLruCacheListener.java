/*
 * Stand-in for the AIDL interface of the system ad service's shared media cache
 * (com.miui.systemAdSolution), which is not on this machine: the service calls it back with a pipe
 * to read a cached file from. Written as the AIDL tool writes a Binder interface.
 */
package com.miui.systemAdSolution.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IMsaDiskLruCacheListener extends IInterface {
    /**
     * Reads the file from the given pipe; 0 on success, -1 on failure.
     */
    int onCopyInput(ParcelFileDescriptor fileDescriptor) throws RemoteException;

    abstract class Stub extends Binder implements IMsaDiskLruCacheListener {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.cache.IMsaDiskLruCacheListener";
        static final int TRANSACTION_onCopyInput = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMsaDiskLruCacheListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMsaDiskLruCacheListener) {
                return (IMsaDiskLruCacheListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onCopyInput) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = onCopyInput(data.readTypedObject(ParcelFileDescriptor.CREATOR));
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IMsaDiskLruCacheListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int onCopyInput(ParcelFileDescriptor fileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(fileDescriptor, 0);
                    mRemote.transact(TRANSACTION_onCopyInput, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
