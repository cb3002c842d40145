/*
 * Stand-in for the AIDL interface of the system ad service's shared media cache
 * (com.miui.systemAdSolution), which is not on this machine: it copies cached files between the
 * service and an app. Written as the AIDL tool writes a Binder interface; without the system app
 * nothing binds to it and the SDK's copy calls report -1.
 */
package com.miui.systemAdSolution.cache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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
        static final int TRANSACTION_copyCacheFileToMimo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_copyCacheFileFromMimo = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMsaDiskLruCacheService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMsaDiskLruCacheService) {
                return (IMsaDiskLruCacheService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result;
            if (code == TRANSACTION_copyCacheFileToMimo) {
                data.enforceInterface(DESCRIPTOR);
                result = copyCacheFileToMimo(data.readString(), data.readString(),
                        IMsaDiskLruCacheListener.Stub.asInterface(data.readStrongBinder()));
            } else if (code == TRANSACTION_copyCacheFileFromMimo) {
                data.enforceInterface(DESCRIPTOR);
                result = copyCacheFileFromMimo(data.readString(), data.readTypedObject(ParcelFileDescriptor.CREATOR));
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IMsaDiskLruCacheService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int copyCacheFileToMimo(String packageName, String fileName, IMsaDiskLruCacheListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(packageName);
                data.writeString(fileName);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return call(TRANSACTION_copyCacheFileToMimo, data);
            }

            @Override
            public int copyCacheFileFromMimo(String fileName, ParcelFileDescriptor fileDescriptor)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(fileName);
                data.writeTypedObject(fileDescriptor, 0);
                return call(TRANSACTION_copyCacheFileFromMimo, data);
            }

            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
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
